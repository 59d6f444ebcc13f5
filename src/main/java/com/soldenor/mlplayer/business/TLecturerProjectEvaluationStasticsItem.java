/*
 * A native-backed CMItem that pairs plain native getters with an asynchronous request,
 * RequestDetail, plus Cancel and SetProjectId. The static callback resolves the WeakReference
 * handed to nativeConstructor and reposts its arguments to a main-looper Handler, which acts only
 * on code 3 by calling the single listener stored through SetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TLecturerProjectEvaluationStasticsItem extends CMItem {
    private static final String TAG = "TLecturerProjectEvaluationStasticsItem-Java";

    /**
     * Only code 3 is handled, calling OnRequestFinish(arg1) on the main thread. Codes 1 and 2,
     * which TMyTrainItem treats as progress and finish, fall to the default branch here and are
     * only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (null != m_pListener1) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ TLecturerProjectEvaluationStasticsItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0;
    /**
     * Read on the main thread by the Handler; when it is null, code-3 messages are dropped without
     * notice.
     */
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    public TLecturerProjectEvaluationStasticsItem() {
        super(0);
        nativeConstructor(new WeakReference<TLecturerProjectEvaluationStasticsItem>(this));
    }

    /**
     * With nativeObj 0, the native constructor is skipped and mNativeObj keeps whatever value
     * super(0) left, so no WeakReference reaches native code.
     */
    protected TLecturerProjectEvaluationStasticsItem(int nativeObj) {
        super(0);
        if (0 != nativeObj) {
            mNativeObj = nativeObj;
            nativeConstructor(new WeakReference<TLecturerProjectEvaluationStasticsItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Passing null stops later code-3 notifications; only messages handled after this call see the
     * new listener.
     */
    public void SetListener(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
    }

    /**
     * If the item has been garbage-collected, the event is logged and discarded. Example: what=3,
     * arg1=0 queues a message that later calls OnRequestFinish(0) on the main thread, provided a
     * listener is set.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        TLecturerProjectEvaluationStasticsItem obj = (TLecturerProjectEvaluationStasticsItem) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "TLecturerProjectEvaluationStasticsItem obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native int GetAttendCount();
    public native void Cancel();
    public native String GetCourseScore();
    public native int GetFinished();
    public native String GetLecturerScore();
    public native int GetNoAttendCount();
    public native String GetObject();
    public native boolean SetProjectId(String projectId);
    public native int GetQuestionCount();
    public native boolean RequestDetail();
    public native String GetScore();
    public native String GetTime();
}
