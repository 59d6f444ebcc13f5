/*
 * Drives a set of questions held entirely in native code: the current index, answers, options,
 * completion and saved status are read and written through native methods. Events come back
 * through callback and are posted to a main-thread handler. Codes 1 and 2 reach the update
 * listener as progress and finish, and code 3 reaches the simple-result listener. SetListener
 * stores the listeners for this dispatch and also hands them to native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMQuestionhandler {
    private static final String TAG = "CMQuestionhandler-Java";

    /**
     * Dispatches on the main looper so listeners can touch views. Events for an unset listener are
     * dropped.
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
                    Log.e(TAG, "[ CMQuestionhandler handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    public CMQuestionhandler() {
        nativeConstructor(new WeakReference<CMQuestionhandler>(this));
    }

    protected CMQuestionhandler(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Reads the count from native code on every call rather than caching it, so it always matches
     * the current native list.
     */
    public int size() {
        return GetItemCount();
    }

    /**
     * Both steps are needed: the fields are what mHandler calls, while nativeSetListener gives the
     * same objects to the native side.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        nativeSetListener(listener1, listener2);
    }

    /**
     * Turns the weak reference back into the instance and posts the event to the main thread. A
     * collected instance only produces a log line.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMQuestionhandler obj = (CMQuestionhandler) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMQuestionhandler obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1, Object listener2);

    public native void Cancel();
    public native boolean IsRunning();
    private native int GetItemCount();
    public native int GetCurIndex();
    public native boolean SetCurIndex(int index);
    public native int GetDoneCount();
    /**
     * The caller supplies the TQuestionItem to be filled instead of receiving a new object;
     * GetItemOption works the same way with a TOption.
     */
    public native boolean GetQuestionItem(int index, TQuestionItem item);
    public native int GetItemOptionCount();
    public native boolean GetItemOption(int optionIndex, TOption option);
    public native boolean IsQuestionComplete(int index);
    /**
     * Two ways to answer: by option index with a checked flag, or by a whole answer string.
     */
    public native void SetAnswer(int optionIndex, boolean checked);
    public native void SetAnswer(String answer);
    public native void SetExerciseAnswer(boolean exerciseAnswer);
    public native void SetIsChecked(boolean checked);
    public native boolean SaveStatus();
    public native void setExamId(String examId);
    public native void setRight();
    public native boolean isFirst();
    public native boolean isLast();
}
