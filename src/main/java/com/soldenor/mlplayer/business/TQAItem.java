/*
 * Wraps a native question-and-answer item and turns events into calls on Java listeners. The
 * static callback takes the WeakReference handed to nativeConstructor plus an event code and two
 * ints, then posts a Message to a Handler bound to the main looper. handleMessage picks the
 * listener by the code. The three listeners are set together through SetListener, and an event
 * that arrives while its listener is null is dropped when it is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TQAItem extends CMItem {
    private static final String TAG = "TQAItem-Java";

    /**
     * Bound to the main looper, so every listener method runs on the main thread whichever thread
     * called callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 and code 2 go to the update-data listener with arg1 only, code 6 goes to the
            // rating listener with arg1 and arg2, and code 3 goes to the simple-result listener
            // with arg1. For example, callback(ref, 6, 4, 5) ends in OnRating(4, 5).
            switch (msg.what) {
                case 1:
                    // When this listener is null, the event is dropped without a log entry.
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                case 6:
                    if (null != m_pListener2) {
                        m_pListener2.OnRating(msg.arg1, msg.arg2);
                    }
                    break;
                case 3:
                    if (null != m_pListener3) {
                        m_pListener3.OnRequestFinish(msg.arg1);
                    }
                    break;
                // Any other code, such as 4, is only logged and reaches no listener.
                default:
                    Log.e(TAG, "[ TQAItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0;
    /**
     * The listener fields are read when a message is handled, not when it is posted, so a listener
     * set between posting and handling still receives the event.
     */
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMRatingListener m_pListener2 = null;
    protected IMCommon.IMSimpleResultListener m_pListener3 = null;

    public TQAItem() {
        super(0);
        // A weak reference does not keep this wrapper reachable, so whoever holds it cannot stop
        // finalize and nativeDestructor from running.
        nativeConstructor(new WeakReference<TQAItem>(this));
    }

    protected TQAItem(int nativeObj) {
        super(0);
        // A zero handle skips both the assignment and nativeConstructor, so no WeakReference is
        // passed for this instance. A nonzero handle is stored first, so nativeConstructor runs
        // with it already in place.
        if (0 != nativeObj) {
            mNativeObj = nativeObj;
            nativeConstructor(new WeakReference<TQAItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Replaces all three listeners at once; pass null for any kind of event that should be
     * ignored.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMRatingListener listener2, IMCommon.IMSimpleResultListener listener3) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        m_pListener3 = listener3;
    }

    /**
     * weakThis must be the WeakReference<TQAItem> made in a constructor, and any other type fails
     * the casts with ClassCastException. If the wrapper has already been collected, the event is
     * logged and dropped.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        TQAItem obj = (TQAItem) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "TQAItem obj from callback is null");
            return;
        }
        // obtainMessage keeps what, arg1 and arg2 unchanged, and sendMessage queues the message
        // for handleMessage on the main thread.
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native String Get_sResult_Data();
    public native int GetAnswercount();
    public native boolean SetAnswercount(int answercount);
    public native boolean AnswerQuestion(String questionId, int anonymous, String answer, String picturePath);
    public native int GetAttention();
    public native boolean AttentionQuestion();
    public native void Cancel();
    public native boolean GetIsanonymity();
    public native boolean GetIsresolved();
    public native boolean SetIsresolved(boolean isresolved);
    public native boolean GetIsTop();
    public native String GetPic_url();
    public native String GetPubdate();
    public native int GetPV();
    public native String GetQcategorytitle();
    public native String GetQuestion();
    public native String GetQuestioner_fullname();
    public native String GetQuestioner_icon();
    public native String GetQuestioner_username();
    public native boolean Refresh();
    public native boolean RequestInfo();
    public native String GetThumburl();
    public native String GetTrainid();
    public native boolean Update();
    public native int GetValue();
}
