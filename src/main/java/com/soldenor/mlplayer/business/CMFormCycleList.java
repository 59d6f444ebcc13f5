/*
 * Mirrors a native list of TFormCycleItem in Java and relays native events to two listeners. The
 * static callback, invoked with the weak reference from the constructor, posts events to a
 * main-looper Handler. Type 1 reports progress to the update listener. Type 2 syncs mItems and
 * then reports completion to that same listener. Type 3 goes to the simple result listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMFormCycleList {
    private static final String TAG = "CMFormCycleList-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    /**
     * Receives types 1 and 2, while m_pListener2 receives type 3; either may be null, which
     * silences its events.
     */
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    /**
     * Extended or rebuilt only by the type 2 handler on the main thread; size and get read this
     * cache, never native storage directly.
     */
    private ArrayList<TFormCycleItem> mItems = new ArrayList<TFormCycleItem>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update progress
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: { // update finished
                    // Fetches indexes from the cached size up to the native count: with 10 cached
                    // and 25 native, items 10 to 24 are loaded. After a refresh, the cache is
                    // emptied and items 0 to 24 are loaded.
                    int nCurrentCount = mItems.size();
                    int nTotalCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        nCurrentCount = 0;
                    }

                    for(int i = nCurrentCount; i < nTotalCount; i++) {
                        TFormCycleItem item = (TFormCycleItem) CMFormCycleList.this.GetItem(i);
                        mItems.add(item);
                    }
                    // An arg1 of 100 updates the cache silently; other values reach
                    // OnUpdateDataFinish.
                    if (msg.arg1 != 100 && m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                }
                break;
                case 3: // request finished
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMFormCycleList handleMessage ] Unknown type: " + msg.what);
                    break;
            }

        }
    };

    public CMFormCycleList() {
        nativeConstructor(new WeakReference<CMFormCycleList>(this));
    }

    /**
     * Skips nativeConstructor, so no native peer is requested.
     */
    protected CMFormCycleList(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * If the object behind the weak reference is gone, the event is logged and dropped; otherwise
     * the Message is handled on the main thread.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFormCycleList pThis = ((WeakReference<CMFormCycleList>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFormCycleList obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Out-of-range indexes return null after a warning rather than throwing.
     */
    public TFormCycleItem get(int nIndex) {
        try {
            TFormCycleItem item = mItems.get(nIndex);
            return item;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TFormCycleItem get error. " + nIndex + " of " + this.size());
            return null;
        }
    }

    /**
     * Both listeners are stored for Java dispatch and passed together to native code, so replacing
     * one requires passing the other again.
     */
    public void SetListener(IMCommon.IMUpdateDataListener l1,IMCommon.IMSimpleResultListener l2) {
        m_pListener1 = l1;
        m_pListener2 = l2;
        nativeSetListener(l1,l2);
    }

    //----------------------------- native method -----------------------------//

    private native void nativeConstructor(Object listener1);

    private native void nativeDestructor();

    public native void nativeSetListener(Object l1,Object l2);

    public native boolean IsEnd();

    public native boolean ChangeFormCycleEnd(String FormCycleId);

    public native boolean ChangeFormCycleAdd(String FormCycleId);

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native void    SetRequestType(int type);

    public native boolean RequestFormCycleList(String FormCycleId);

    public native boolean RequestMore();

    public native void    Cancel();

    private native int GetItemCount();

    private native boolean GetItem(int index, TFormCycleItem item);

    public native boolean Update(TFormCycleItem item);

    public native boolean Refresh(TFormCycleItem item);

    public native void    Remove(int index);

    private native TFormCycleItem GetItem(int index);

    public native boolean SetIsOver(boolean bIsOver);

    public native boolean GetIsOver();

}
