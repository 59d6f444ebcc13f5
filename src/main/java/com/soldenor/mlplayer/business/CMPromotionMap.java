/*
 * Mirrors a native promotion map list as CMItem objects on the main thread. RequestMap and
 * RequestMore are native, and events reach callback, which posts them to mHandler on the main
 * looper. Type 1 forwards progress. Type 2 extends mItems from GetItemCount and GetItem, or
 * rebuilds it on refresh, and then calls OnUpdateDataFinish. One listener receives both kinds of
 * event.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMPromotionMap {
    protected int                        mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMPromotionMap-Java";
    protected IMCommon.IMUpdateDataListener       m_pListener1 = null;
    /**
     * Cached copy of the native items, changed only inside handleMessage; size and get report this
     * copy, not the live native count.
     */
    private ArrayList<CMItem>            mItems = new ArrayList<CMItem>();

    public CMPromotionMap(){
        // Registers a weak reference so native events can find this object without keeping it
        // alive; if the object has been collected, callback logs and returns.
        nativeConstructor(new WeakReference(this));
    }

    /**
     * Creates the object without any native registration; the argument is ignored.
     */
    protected CMPromotionMap(int mNativeObj){
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }

    /**
     * Out-of-range indexes log a warning and return null instead of throwing.
     */
    public CMItem get(int index){
        CMItem item = null;

        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "CMItem get error. " + index + " of " + this.size());
        }

        return item;
    }

    /**
     * The listener is kept for main-thread dispatch and handed to the native side; with null, the
     * handler makes no listener calls.
     */
    public void  SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native boolean RequestMap(String typeID, String filterID);
    public native boolean IsRunning();
    public native void Cancel();
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void Remove(int position);
    public native boolean Refresh(CMItem item);
    public native boolean Update(CMItem item);
    private native CMItem GetItem(int position);
    private native boolean GetItem(int position, CMItem helperItem);
    private native int GetItemCount();
    public native void nativeSetListener(Object pListenner);


    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMPromotionMap obj = (CMPromotionMap)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMPromotionMap obj from callback is null");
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
                    // Only positions from the cached size up to the native count are fetched. For
                    // example, 10 cached and 12 native fetches positions 10 and 11; IsRefresh
                    // clears the cache and restarts at 0.
                    int oldCount = mItems.size();
                    int count = GetItemCount();
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for(int i = oldCount; i < count; i++){
                        CMItem item = GetItem(i);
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
                            "[ CMPromotionMap handleMessage ] Unknown type: "
                                    + msg.what);

                    break;
            }
        }
    };


}
