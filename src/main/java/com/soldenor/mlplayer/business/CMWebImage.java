/*
 * Asks native code to fetch an image by type and url and tells one listener when done. GetFilePath
 * maps a url to a path as a string. Events pass through callback to the main-thread handler, where
 * only code 3 is handled; unlike the other wrappers, it passes both arg1 and arg2 to OnFinish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMWebImage {
    private static final String TAG = "CMWebImage-Java";

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (null != m_pListener1) {
                        m_pListener1.OnFinish(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMWebImage handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMGetImageListener m_pListener1 = null;

    /**
     * The listener is set before nativeConstructor so that it is ready for the first callback.
     */
    public CMWebImage(IMCommon.IMGetImageListener listener1) {
        m_pListener1 = listener1;
        nativeConstructor(new WeakReference<CMWebImage>(this));
    }

    protected CMWebImage(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Drops the event with a log line if the instance is gone; otherwise it is posted so OnFinish
     * runs on the main thread.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMWebImage obj = (CMWebImage) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMWebImage obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native String GetFilePath(String url);
    public native boolean GetFromUrl(int type, String url);
}
