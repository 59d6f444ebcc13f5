/*
 * Reads version information through native code and reports to the listener given at construction.
 * Events come back through callback and are posted to the main-thread handler; codes 1 and 2 reach
 * the listener as progress and finish. The getters return a download url, a force flag and version
 * strings from the native side.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMVersionVerify {
    private static final String TAG = "CMVersionVerify-Java";

    /**
     * Runs on the main looper; a null listener silently drops progress and finish events.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMVersionVerify handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    /**
     * The listener is stored before nativeConstructor runs, so it is in place before any event can
     * arrive.
     */
    public CMVersionVerify(IMCommon.IMUpdateDataListener listener1) {
        m_pListener1 = listener1;
        nativeConstructor(new WeakReference<CMVersionVerify>(this));
    }

    protected CMVersionVerify(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Maps the weak reference back to this object and posts the event to the main thread. If the
     * object has been collected, the event is logged and dropped.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMVersionVerify obj = (CMVersionVerify) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMVersionVerify obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native String GetDownUrl();
    public native boolean GetForceUpdate();
    public native String GetVerCode();
    public native String GetVerNode();
    public native boolean GetVersionMsg();
}
