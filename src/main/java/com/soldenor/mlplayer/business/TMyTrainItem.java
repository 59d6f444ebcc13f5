/*
 * A native-backed CMItem that combines many native getters with a request–callback cycle.
 * RequestInfo and Cancel are native. The static callback resolves the WeakReference given to
 * nativeConstructor and reposts (what, arg1, arg2) to a main-looper Handler. That Handler sends
 * codes 1 and 2 to the update-data listener and code 3 to the simple-result listener, both set
 * together by SetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TMyTrainItem extends CMItem {
    private static final String TAG = "TMyTrainItem-Java";

    /**
     * Bound to the main looper, so every listener call runs on the main thread. Example: a message
     * with what=2, arg1=0 becomes OnUpdateDataFinish(0), and arg2 is always ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null listener makes the message a silent no-op, so events handled before
                    // SetListener are lost.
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
                    Log.e(TAG, "[ TMyTrainItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    public TMyTrainItem() {
        super(0);
        nativeConstructor(new WeakReference<TMyTrainItem>(this));
    }

    /**
     * Given 0, this skips both the handle assignment and nativeConstructor, so mNativeObj keeps
     * whatever super(0) left and no WeakReference reaches native code.
     */
    protected TMyTrainItem(int nativeObj) {
        super(0);
        if (0 != nativeObj) {
            mNativeObj = nativeObj;
            nativeConstructor(new WeakReference<TMyTrainItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Both listeners are replaced at once; passing null for one silences only that listener's
     * message codes.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
    }

    /**
     * If the item has been collected, this logs and returns without posting. Otherwise, what=1,
     * arg1=75 for instance becomes OnUpdateDataProgress(75) on the main thread.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        TMyTrainItem obj = (TMyTrainItem) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "TMyTrainItem obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native String GetAddress();
    public native void Cancel();
    public native String GetClassTeacherName();
    public native boolean GetCompleted();
    public native String GetIcon();
    public native boolean RequestInfo();
    public native String GetRoomID();
    public native String GetRoomJID();
    public native String GetRoomPwd();
    public native int GetState();
    public native boolean GetSurveyShow();
    /**
     * Takes a boolean and returns the native call's boolean result; GetSurveyShow reads the value
     * back through native code.
     */
    public native boolean SetSurveyShow(boolean surveyShow);
    public native String GetTabList();
    public native String GetTrainNumber();
    public native String GetTrainTime();
    public native int GetUserCount();
}
