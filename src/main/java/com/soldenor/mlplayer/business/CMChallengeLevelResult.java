/*
 * Sends challenge-level check and commit requests to native code and reports back on the main
 * thread. Events enter through callback and are posted to mHandler. Codes 1 and 2 go to the update
 * listener as progress and finish, and code 3 goes to the simple-result listener with arg1.
 * Because one shared instance comes from GetInstance, each SetListener call replaces the listeners
 * an earlier caller set.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMChallengeLevelResult {
    private static final String TAG = "CMChallengeLevelResult-Java";

    /**
     * Runs on the main looper, so listeners may update views directly. An event whose listener is
     * null is dropped.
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
                case 3:
                    if (null != m_pListener2) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMChallengeLevelResult handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    private static CMChallengeLevelResult gCMChallengeLevelResult = null;

    /**
     * The instance is created on the first call. The static reference keeps alive the object the
     * weak reference points at.
     */
    public static CMChallengeLevelResult GetInstance() {
        if (null == gCMChallengeLevelResult) {
            gCMChallengeLevelResult = new CMChallengeLevelResult();
        }
        return gCMChallengeLevelResult;
    }

    protected CMChallengeLevelResult() {
        nativeConstructor(new WeakReference<CMChallengeLevelResult>(this));
    }

    /**
     * Skips nativeConstructor, so no weak reference to this object is handed to native code.
     */
    protected CMChallengeLevelResult(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Both listeners are replaced together; passing null for one stops delivery of its events.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
    }

    /**
     * Recovers the instance from the weak reference and queues the event on the main-thread
     * handler. If the instance is gone, the event is logged and discarded.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMChallengeLevelResult obj = (CMChallengeLevelResult) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMChallengeLevelResult obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native int GetAnswerMark();
    public native void Cancel();
    public native boolean CheckChallengeResult(String levelId, int type);
    public native boolean CommitChallengeCourse(String levelId);
    public native int GetIsEnd();
    public native boolean IsRunning();
    public native int GetMark();
    public native int GetPassMark();
    public native int GetResult();
    public native int GetTotleMark();
}
