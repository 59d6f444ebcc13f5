/*
 * Keeps a shared, main-thread list copy of native Q&A category data. GetInstance hands out the
 * single instance, and UpdateData, RequestMore and ClearTree are native calls. Their events reach
 * callback and are posted to mHandler. Type 2 copies native items into mItems, rebuilding it on
 * refresh, and then calls OnUpdateDataFinish; type 1 forwards progress.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * com/soldenor/mlplayer/business/CMQACategory.java
 */
public class CMQACategory {
    /**
     * Single shared instance, created lazily by GetInstance and kept for the life of the class.
     */
    private static       CMQACategory gCMQACategory = null;

    protected int                        mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMQACategory-Java";
    protected IMCommon.IMUpdateDataListener       m_pListener1 = null;
    private ArrayList<CMQACategoryItem>  mItems = new ArrayList<CMQACategoryItem>();

    /**
     * The first call constructs the instance and registers it natively; later calls return it
     * unchanged.
     */
    public static CMQACategory GetInstance() {
        if (gCMQACategory == null) {
            gCMQACategory = new CMQACategory();
        }

        return gCMQACategory;
    }

    /**
     * Passes a weak reference so pending native events do not keep this object alive; mHandler
     * already exists when this runs.
     */
    protected CMQACategory(){
        nativeConstructor(new WeakReference(this));
    }

    /**
     * Bypasses native registration; the int argument is not stored.
     */
    protected CMQACategory(int mNativeObj){
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }

    /**
     * Bad indexes, such as -1 or size(), log a warning and give null.
     */
    public CMQACategoryItem get(int index){
        CMQACategoryItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "CMQACategoryItem get error. " + index + " of " + this.size());
        }
        return item;
    }

    /**
     * Saved for main-thread dispatch and also given to the native side; with null, the handler
     * calls nothing.
     */
    public void  SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native boolean IsRunning();
    public native void Cancel();
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void Remove(int position);
    public native boolean Refresh(CMQACategoryItem item);
    public native boolean Update(CMQACategoryItem item);
    public native void ClearTree();
    // 更新所有数据
    public native boolean UpdateData();
    private native CMQACategoryItem GetItem(int position);
    private native boolean GetItem(int position, CMQACategoryItem helperItem);
    private native int GetItemCount();
    public native void nativeSetListener(Object pListenner);


    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMQACategory obj = (CMQACategory)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMQACategory obj from callback is null");
            return;
        }
        Message msg = obj.mHandler.obtainMessage(type, arg1, arg2, null);
        obj.mHandler.sendMessage(msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // The cache only grows from its current size up to GetItemCount. For example,
                    // 3 cached and 7 native fetches positions 3 to 6; a refresh clears the cache
                    // first, so all 7 are fetched.
                    int oldCount = mItems.size();
                    int count = GetItemCount();
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for(int i = oldCount; i < count; i++){
                        CMQACategoryItem item = GetItem(i);
                        mItems.add(item);
                    }

                    // an arg1 of 100 skips the finish callback
                    if(msg.arg1 != 100){
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                default:
                    Log.e(TAG,
                            "[ CMQACategory handleMessage ] Unknown type: "
                                    + msg.what);

                    break;
            }
        }
    };


}
