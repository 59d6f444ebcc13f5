/*
 * Bridges a native object to a Java listener. The constructor gives native code a weak reference
 * to this instance, and native code reports events through the static callback. The callback posts
 * each event to a main-looper Handler, which calls OnRequestFinish for type 3. The native request
 * methods below report their outcomes through that same path.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMFileInfo {
    private static final String TAG = "CMFileInfo-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread native code
     * reports from; message types other than 3 are only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // request finished
                    if (m_pListener1 != null) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMFileInfo handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    public CMFileInfo() {
        // A weak reference lets native code reach this object without keeping it alive.
        nativeConstructor(new WeakReference<CMFileInfo>(this));
    }

    /**
     * Skips nativeConstructor, so no native peer is requested.
     */
    protected CMFileInfo(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Expects obj to be a WeakReference to a CMFileInfo. If that instance has been collected, the
     * event is logged and dropped; otherwise msgType, arg1 and arg2 become the Message's what,
     * arg1 and arg2.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFileInfo pThis = ((WeakReference<CMFileInfo>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFileInfo obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    /**
     * Stored on the Java side for the handler's dispatch and also passed to native code; with a
     * null listener, type 3 events are silent.
     */
    public  void SetListener(IMCommon.IMSimpleResultListener l1) {
        m_pListener1 = l1;
        nativeSetListener(l1);
    }

    //----------------------------- native method -----------------------------//

    private native void nativeConstructor(Object cmFileInfo);

    private native void nativeDestructor();

    public native void nativeSetListener(Object l1);

    public native CMFileInfo CopyFromCMFileInfo(CMFileInfo item);//赋值拷贝

    public native boolean AskQuestion(String formId, int formType, int questionType, String videoId, String title, String time);

    public native boolean AnswerQuestion(String questionId, int questionType, String videoId, String time);

    public native boolean UpheadPhoto(String path);//上传头像

    public native void CreateNewRoom(String roomName,String filData,String filName,int imageUrlType);

    public native boolean UpLoadGroupHeader(String groupId, String path);

    public native boolean UpLoadMessageWithPicture(String path);

    public native boolean UpLoadMessageWithPicture(String path, String content);

    public native boolean UploadImage(String path, int type);

}
