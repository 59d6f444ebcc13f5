/*
 * Sends feedback text through native code and reports the outcome to the listener given at
 * construction. The listener is stored before nativeConstructor runs, so it is set before any
 * event can be dispatched. callback moves each event to the main thread, where only code 3 is
 * handled and its arg1 is passed to OnRequestFinish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMFeedback {
    private static final String TAG = "CMFeedback-Java";

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (null != m_pListener1) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;
                // Every code other than 3 is logged and not delivered.
                default:
                    Log.e(TAG, "[ CMFeedback handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    public CMFeedback(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
        nativeConstructor(new WeakReference<CMFeedback>(this));
    }

    /**
     * Neither stores a listener nor calls nativeConstructor.
     */
    protected CMFeedback(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * If the weak reference has been cleared, the event is logged and dropped; otherwise it is
     * queued on the main-thread handler.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMFeedback obj = (CMFeedback) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMFeedback obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native void Cancel();
    public native boolean CommitFeedback(String feedback, String extra);
}
