/*
 * Mirrors a native list of TFormDetailItem and relays progress and completion to a listener.
 * RequestFormDetail or RequestMore start native work, and native code reports back through the
 * static callback. A main-looper Handler treats type 1 as progress. For type 2, it copies newly
 * available items into mItems before calling OnUpdateDataFinish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMFormDetail {
    private static final String TAG = "CMFormDetail-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    /**
     * Changed only by the type 2 branch; size and get serve this cache, so they lag native storage
     * until the next finish event.
     */
    private ArrayList<TFormDetailItem> mItems = new ArrayList<TFormDetailItem>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update progress
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: { // update finished
                    // Appends native items from the current cache size up to GetItemCount: with 5
                    // cached and 12 native, items 5 to 11 are fetched. If IsRefresh returns true,
                    // the cache is cleared and all 12 are fetched from index 0.
                    int nCurrentCount = mItems.size();
                    int nTotalCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        nCurrentCount = 0;
                    }

                    for(int i = nCurrentCount; i < nTotalCount; i++) {
                        TFormDetailItem item = (TFormDetailItem) CMFormDetail.this.GetItem(i);
                        mItems.add(item);
                    }
                    // The listener is skipped when arg1 is 100, after the cache has already been
                    // updated.
                    if (msg.arg1 != 100 && m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                }
                default:
                    Log.e(TAG, "[ CMFormDetail handleMessage ] Unknown type: " + msg.what);
                    break;
            }

        }
    };

    /**
     * Passes a weak reference so native callbacks can find this object without keeping it from
     * being collected.
     */
    public CMFormDetail() {
        nativeConstructor(new WeakReference<CMFormDetail>(this));
    }

    /**
     * Skips nativeConstructor, so no native peer is requested.
     */
    protected CMFormDetail(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Logs and drops the event when the instance has been collected; otherwise the event's type
     * and arguments are handled on the main thread.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFormDetail pThis = ((WeakReference<CMFormDetail>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFormDetail obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Returns null and logs a warning for any index outside the cache.
     */
    public TFormDetailItem get(int nIndex) {
        try {
            TFormDetailItem item = mItems.get(nIndex);
            return item;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TFormDetailItem get error. " + nIndex + " of " + this.size());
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

    public native boolean RequestFormDetail(String FormId);

    public native boolean RequestMore();

    public native void    Cancel();

    private native int GetItemCount();

    private native boolean GetItem(int index, TFormDetailItem item);

    public native boolean Update(TFormDetailItem item);

    public native boolean Refresh(TFormDetailItem item);

    public native void    Remove(int index);

    private native TFormDetailItem GetItem(int index);
}
