/*
 * Uploads a picture and exposes its URLs through native calls. Completion comes back through
 * callback and is posted to a main-looper Handler, which passes the arg1 result to the single
 * IMSimpleResultListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMMessage {
    private static final String TAG = "CMMessage-Java";

    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This is the only event handled. Progress and update values of what are logged as
                // unknown.
                case 3: // request finish
                    if (null != m_pListener1) {
                        m_pListener1.OnRequestFinish(msg.arg1);
                    }
                    break;


                default:
                    Log.e(TAG, "[ CMMessage handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    private native void nativeConstructor(Object mThis);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener);

    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    public CMMessage() {
        nativeConstructor(new WeakReference<CMMessage>(this));
    }

    protected CMMessage(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * 设置监听处理器
     */
    public void SetListener(IMCommon.IMSimpleResultListener listener1) {
        m_pListener1 = listener1;
        nativeSetListener(listener1);
    }

    /**
     * A cleared WeakReference drops the event. Otherwise arguments are queued to the main-thread
     * Handler.
     */
    private static void callback(Object object_this, int what, int arg1, int arg2) {
        CMMessage obj = (CMMessage) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMessage obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean UploadPic(String filename);

    public native String GetUrl();

    public native String GetThumbUrl();

    public native boolean SetUrl(String value);

    public native boolean SetThumbUrl(String value);

}
