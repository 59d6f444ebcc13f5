/*
 * Exposes native calls that take an account, a phone with a type and SMS code, a phone with a
 * verify code, or a phone alone, plus two string getters. Each instance carries its own listener,
 * stored before nativeConstructor runs. Events pass through callback to the main-thread handler,
 * and only code 3 reaches OnRequestFinish, with arg1.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMRetrievePass {
    private static final String TAG = "CMRetrievePass-Java";

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (null != m_pListener1) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;
                // Codes other than 3 are logged and ignored.
                default:
                    Log.e(TAG, "[ CMRetrievePass handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    public CMRetrievePass(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
        nativeConstructor(new WeakReference<CMRetrievePass>(this));
    }

    /**
     * Creates the object without a listener and without calling nativeConstructor.
     */
    protected CMRetrievePass(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * A cleared weak reference means the event is logged and dropped. Otherwise it is posted so
     * OnRequestFinish runs on the main thread.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMRetrievePass obj = (CMRetrievePass) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMRetrievePass obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native void Cancel();
    public native boolean Commit(String account);
    public native boolean CommitPhone(String phone, int type, String smsCode);
    public native boolean FindPWD(String phone, String verifyCode);
    public native boolean getCaptcha(String phone);
    public native String getPCaptcha();
    public native String getPMsg();
}
