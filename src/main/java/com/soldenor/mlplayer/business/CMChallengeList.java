/*
 * Java side of a native challenge list: requests, cancelling and item access go straight to native
 * methods, and results come back through the static callback. nativeConstructor receives a weak
 * reference to the new object. callback resolves a reference of that kind and posts the event code
 * and its two arguments as a Message to a Handler on the main looper. There, message 1 reports
 * progress, and message 2 copies newly available native items into mItems before telling the
 * listener. size and get read only that Java copy, so they change only after a message 2 has been
 * handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMChallengeList {

    private static final String TAG = "CMChallengeList-Java";

    /**
     * Because the Handler is bound to the main looper, listener calls and every change to mItems
     * run on the main thread, whatever thread invokes callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) { // 额，显式设置下mainlooper

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1 :
                    if ( null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;

                case 2 :
                    // Only native items beyond those already cached are appended. For example,
                    // with 20 cached and GetItemCount returning 30, indices 20 to 29 are fetched.
                    // During a refresh the cache is cleared and indices 0 to 29 are fetched
                    // instead.
                    int oldCount = mItems.size();
                    int newCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }

                    for (int i=oldCount; i<newCount; i++) {
                        mItems.add(GetItem(i));
                    }

                    // arg1 为 100 时不通知完成
                    if (100 != msg.arg1 && null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;

                default:
                    Log.e(TAG, "[ CMChallengeList handleMessage ] Unknown type: " + msg.what);
                    break;
            }

        }
    };

    // c++ data pointer
    protected int mNativeObj = 0;

    // JNI data
    private int mJniData = 0;

    private native void nativeConstructor(Object challengeListWeak);

    private native void nativeDestructor();

    @SuppressWarnings("unused")
    protected CMChallengeList(int obj) {
        // called by JNI pass in the obj reference to current java object
    }

    public CMChallengeList() {
        // A weak reference lets this object be collected while native code still holds the
        // reference; finalize then runs nativeDestructor.
        nativeConstructor(new WeakReference<CMChallengeList>(this));
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native void Cancel();
    public native boolean Refresh(TChallengeListItem item);
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void SetRequestType(int requestType);
    public native boolean RequestList();
    public native boolean RequestMore();
    public native void Remove(int idx);
    private native TChallengeListItem GetItem(int idx);
    private native boolean GetItem(int idx, TChallengeListItem item);
    private native int GetItemCount();
    public native boolean GetChallengeById(String cid);
    public native boolean Update(TChallengeListItem task);


    private ArrayList<TChallengeListItem>  mItems = new ArrayList<TChallengeListItem>();

    public int size() {
        return mItems.size();
    }

    /**
     * An index outside the cached list returns null instead of throwing, and the index and current
     * size are logged.
     */
    public TChallengeListItem get(int idx) {
        try{
            return mItems.get(idx);
        }catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "TChallengeListItem get error. " + idx + " of " + size());
            return null;
        }
    }

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    /**
     * The Java copy of the listener drives the handler's calls, and the native side receives the
     * same object through nativeSetListener.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener) {
        m_pListener1 = listener;
        nativeSetListener(listener);
    }
    public native void nativeSetListener(Object listener);

    // called by JNI
    @SuppressWarnings("unused")
    private static void callback(Object challengeListRef, int i, int arg1, int arg2) {

        WeakReference weakThiz = (WeakReference) challengeListRef;
        CMChallengeList challengeList = (CMChallengeList) weakThiz.get();
        if (null == challengeList) {
            Log.e(TAG, "CMChallengeList obj from callback is null");
            return;
        }

        Message message = challengeList.mHandler.obtainMessage(i, arg1, arg2, null);
        challengeList.mHandler.sendMessage(message);

    }

}
