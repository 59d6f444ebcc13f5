/*
 * Wraps a native goods list for the main thread. Java starts requests through native methods, and
 * events come back through the static callback, which posts them to a main-looper Handler. On an
 * update-finish event the handler copies the new native items into mItems, which size() and get()
 * then serve. Listeners are kept in Java fields, which the handler reads, and are also handed to
 * native code through nativeSetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMallGoodsList {
    private static final String TAG = "CMMallGoodsList-Java";

    /**
     * Because this Handler is bound to the main looper, handleMessage and every listener call it
     * makes run on the main thread, whichever thread ran callback. Values of what other than 1, 2
     * and 3 are only logged.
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
                    // Only native items past the cached size are appended. With 20 cached and
                    // GetItemCount() at 30, indexes 20 to 29 are fetched. If IsRefresh() is true,
                    // the cache is cleared first and all 30 are fetched from index 0. A count at
                    // or below the cached size adds nothing.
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

                    // The copy above runs before this check, so mItems stays current even when an
                    // arg1 of 100 skips OnUpdateDataFinish.
                    if (msg.arg1 == 100) {
                        //when m_iProgress == 100, then CB_UPDATE_DATA_FINISH
                        break;
                    }
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                case 3: // request finish
                    if (null != m_pListener2) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;


                default:
                    Log.e(TAG, "[ CMMallGoodsList handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0; 
    private native void nativeConstructor(Object mThis);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1, Object listener2);
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    private ArrayList<CMItem> mItems = new ArrayList<CMItem>();

    public CMMallGoodsList() {
        // Native code gets a WeakReference, not this, so holding it does not keep the object
        // alive.
        nativeConstructor(new WeakReference<CMMallGoodsList>(this));
    }

    protected CMMallGoodsList(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size() {
        return mItems.size();
    }

    /**
     * An index outside 0 to size()-1 is logged and returns null instead of throwing, so callers
     * must check for null.
     */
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
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        nativeSetListener(listener1, listener2);
    }

    /**
     * object_this must be a WeakReference to a CMMallGoodsList, or the casts throw. If the
     * referent is already collected, the event is logged and dropped. Otherwise it is queued as a
     * Message.
     */
    private static void callback(Object object_this, int what, int arg1, int arg2) {
        CMMallGoodsList obj = (CMMallGoodsList) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMallGoodsList obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean RequestList();
    public native boolean RequestInfo(String id);
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native void Cancel();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();

    public native boolean ExchangeGoods(String goods_id, String user_id, String record_id);

    public native boolean Update(CMItem item); // update item to memory
    public native boolean Refresh(CMItem item); // update item to db, must update memory too.
    public native void Remove(int index);
    
    private native boolean GetItem(int index, CMItem item); // get item from memory
    private native CMItem GetItem(int index); // get item from memory
    private native int GetItemCount();

    public native String GetIcon();
    public native String GetFullName();
    public native int GetGoldCount();
    public native String GetRecordID();

    public native boolean SetIcon(String icon);
    public native boolean SetFullName(String fullName);
    public native boolean SetGoldCount(int count);
    public native boolean SetRecordID(String id);

}
