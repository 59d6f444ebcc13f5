/*
 * Keeps a Java-side list of TFormBootCatchItem that mirrors a native list, and relays load
 * progress to a listener. Native code reports through the static callback, which posts each event
 * to a main-looper Handler. Type 1 forwards progress; type 2 copies new or refreshed items from
 * native storage into mItems and then reports completion. Callers start a load with RequestList or
 * RequestMore and read results through size and get, which see only the items copied by a type 2
 * event.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMFormBootList {
    private static final String TAG = "CMFormBootList-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    /**
     * Changed only by the type 2 handler on the main thread, so size and get return what native
     * storage held at the last finish event.
     */
    private ArrayList<TFormBootCatchItem> mItems = new ArrayList<TFormBootCatchItem>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update progress
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: { // update finished
                    // Copies only the tail that is not yet mirrored: with 20 cached items and a
                    // native count of 30, indexes 20 to 29 are fetched. When IsRefresh reports
                    // true, the cache is cleared first and every index is reloaded from 0.
                    int nCurrentCount = mItems.size();
                    int nTotalCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        nCurrentCount = 0;
                    }

                    for(int i = nCurrentCount; i < nTotalCount; i++) {
                        TFormBootCatchItem item = (TFormBootCatchItem) CMFormBootList.this.GetItem(i);
                        mItems.add(item);
                    }
                    // An arg1 of 100 updates the cache without notifying the listener; any other
                    // value is passed to OnUpdateDataFinish.
                    if (msg.arg1 != 100 && m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                }
                    break;
                default:
                    Log.e(TAG, "[ CMFormBootList handleMessage ] Unknown type: " + msg.what);
                    break;
            }

        }
    };

    /**
     * The weak reference lets native callbacks reach this object without keeping it alive.
     */
    public CMFormBootList() {
        nativeConstructor(new WeakReference<CMFormBootList>(this));
    }

    protected CMFormBootList(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Drops the event with a log if the instance has been collected; otherwise it queues the event
     * so the handler runs on the main thread.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFormBootList pThis = ((WeakReference<CMFormBootList>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFormBootList obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Returns null with a warning instead of throwing when nIndex is outside 0 to size() - 1.
     */
    public TFormBootCatchItem get(int nIndex) {
        try {
            TFormBootCatchItem item = mItems.get(nIndex);
            return item;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TFormBootCatchItem get error. " + nIndex + " of " + this.size());
            return null;
        }
    }

    public void SetListener(IMCommon.IMUpdateDataListener l1) {
        m_pListener1 = l1;
        nativeSetListener(l1);
    }

    //----------------------------- native method -----------------------------//

    private native void nativeConstructor(Object listener);

    private native void nativeDestructor();

    public native void nativeSetListener(Object l1);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native void    SetRequestType(int type);

    public native boolean RequestList(String keyword);

    public native boolean RequestMore();

    public native void    Cancel();

    private native int GetItemCount();

    private native boolean GetItem(int index, TFormBootCatchItem item);

    public native boolean Update(TFormBootCatchItem item);

    public native boolean Refresh(TFormBootCatchItem item);

    public native void    Remove(int index);

    private native TFormBootCatchItem GetItem(int index);
}
