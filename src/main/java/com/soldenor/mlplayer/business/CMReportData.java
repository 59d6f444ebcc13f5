/*
 * Reports courseware items through native code and passes completion to one simple-result
 * listener. The shared instance from GetInstance means SetListener overwrites any earlier caller's
 * listener. Events reach callback, are posted to the main thread, and only code 3 is delivered,
 * with arg1 as the result.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMReportData {
    private static final String TAG = "CMReportData-Java";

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
                    Log.e(TAG, "[ CMReportData handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    private static CMReportData gCMReportData = null;

    /**
     * The instance is created on the first call and held by the static field, which keeps the
     * weakly referenced object alive for callbacks.
     */
    public static CMReportData GetInstance() {
        if (null == gCMReportData) {
            gCMReportData = new CMReportData();
        }
        return gCMReportData;
    }

    protected CMReportData() {
        nativeConstructor(new WeakReference<CMReportData>(this));
    }

    protected CMReportData(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Passing null stops delivery, because the handler checks the listener before each call.
     */
    public void SetListener(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
    }

    /**
     * Queues the event on the main-thread handler of the referenced instance. If the instance has
     * been collected, the event is logged and dropped.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMReportData obj = (CMReportData) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMReportData obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native boolean IsRunning();
    public native boolean Report(TReportCoursewareItem item);
}
