/*
 * Keeps one shared material-category list in step with a native object. A request is started
 * through native methods. Results arrive through callback, which posts them to a main-looper
 * Handler, and on an update-finish event new native items are copied into mItems for size() and
 * get(). Only update listeners are supported, and no request-finish event is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMaterialCategory {
    private static final String TAG = "CMMaterialCategory-Java";

    /**
     * Runs on the main thread. What 3 is not a case here, so a request-finish event would only be
     * logged as unknown.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update data progress
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: // update data finish
                    // With 0 cached and GetItemCount() at 12, indexes 0 to 11 are fetched. A later
                    // event with 12 cached and 18 native fetches only 12 to 17, unless IsRefresh()
                    // clears the cache and fetches all 18 again.
                    int oldItemCount = mItems.size();
                    int newItemCount = GetItemCount();

                    // For refresh
                    if (IsRefresh()) {
                        mItems.clear();
                        oldItemCount = 0;
                    }

                    for (int i=oldItemCount; i<newItemCount; i++)
                    {
                        mItems.add(GetItem(i));
                    }

                    // Items are still copied when arg1 is 100. Only the listener call is skipped.
                    if (msg.arg1 == 100) {
                        //当m_iProgress == 100时，回调CB_UPDATE_DATA_FINISH
                        break;
                    }
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMMaterialCategory handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0; 
    private native void nativeConstructor(Object mThis);

    private native void nativeDestructor();

    public native void nativeSetListener(Object listener1);

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    /**
     * Only handleMessage case 2 changes this list, so calls such as Remove leave it as it is until
     * the next what-2 message.
     */
    private ArrayList<CMItem> mItems = new ArrayList<CMItem>();

    // ------------- CPPThisPtr Singleton -------------
    private static CMMaterialCategory gCMMaterialCategory = null;

    /**
     * The instance is built on the first call and every later call returns it. The static field
     * holds it strongly, so callback's weak lookup finds it while the class stays loaded.
     */
    public static CMMaterialCategory GetInstance() {
        if (null == gCMMaterialCategory) {
            gCMMaterialCategory = new CMMaterialCategory();
        }
        return gCMMaterialCategory;
    }

    protected CMMaterialCategory() {
        nativeConstructor(new WeakReference<CMMaterialCategory>(this));
    }

    /**
     * Skips nativeConstructor, so no weak self reference reaches native code.
     */
    protected CMMaterialCategory(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size() {
        return mItems.size();
    }

    public CMItem get(int index) {
        try {
            return mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "CMItem get error. " + index + " of " + size());
            return null;
        }
    }

    /**
     * 设置监听处理器
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1) {
        m_pListener1 = listener1;
        nativeSetListener(listener1);
    }

    private static void callback(Object object_this, int what, int arg1, int arg2) {
        // Casts fail if object_this is not a WeakReference to a CMMaterialCategory. A collected
        // referent makes the event be logged and dropped.
        CMMaterialCategory obj = (CMMaterialCategory) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMaterialCategory obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean RequestCategoryList();
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native void Cancel();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();

    public native boolean Update(CMItem item); // update item to memory
    public native boolean Refresh(CMItem item); // update item to db, must update memory too.
    public native void Remove(int index);
    
    private native boolean GetItem(int index, CMItem item); // get item from memory
    private native CMItem GetItem(int index); // get item from memory
    private native int GetItemCount();
}
