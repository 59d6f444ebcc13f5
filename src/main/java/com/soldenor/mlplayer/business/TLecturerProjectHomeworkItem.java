/*
 * A native-backed CMItem that exposes read-only native getters and starts a native detail request.
 * RequestDetail takes both a project id and a work id directly, while SetProjectId is a separate
 * native setter. Results flow back through the static callback, which reposts them via the
 * WeakReference to a main-looper Handler that calls the one listener stored by SetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TLecturerProjectHomeworkItem extends CMItem {
    private static final String TAG = "TLecturerProjectHomeworkItem-Java";

    /**
     * Only code 3 reaches the listener, as OnRequestFinish(arg1) on the main thread. Any other
     * code is only logged, and arg2 is never read.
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
                    Log.e(TAG, "[ TLecturerProjectHomeworkItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0;
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    public TLecturerProjectHomeworkItem() {
        super(0);
        nativeConstructor(new WeakReference<TLecturerProjectHomeworkItem>(this));
    }

    /**
     * When nativeObj is 0, neither mNativeObj nor the native constructor is touched, so the
     * WeakReference handoff that callback depends on never happens.
     */
    protected TLecturerProjectHomeworkItem(int nativeObj) {
        super(0);
        if (0 != nativeObj) {
            mNativeObj = nativeObj;
            nativeConstructor(new WeakReference<TLecturerProjectHomeworkItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * A null argument silences later code-3 notifications instead of failing.
     */
    public void SetListener(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
    }

    /**
     * The reference is weak, so a collected item makes this log and return. For example, what=3,
     * arg1=1 becomes OnRequestFinish(1) on the main thread.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        TLecturerProjectHomeworkItem obj = (TLecturerProjectHomeworkItem) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "TLecturerProjectHomeworkItem obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native String GetContent();
    public native String GetDeadline();
    public native int GetNoSubmitCount();
    public native boolean SetProjectId(String projectId);
    public native boolean RequestDetail(String projectId, String workId);
    public native int GetStatus();
    public native int GetSubmitCount();
}
