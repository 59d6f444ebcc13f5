/*
 * Wraps a shared native upload object, normally reached through GetInstance, and relays its events
 * to a Java listener. Native code reports events through the static callback, using the weak
 * reference made in the constructor. The callback posts them to a main-looper Handler, which
 * forwards only type 3 to OnRequestFinish. The native methods cover a request lifecycle (Start,
 * RequestMore, Cancel, Stop), item access through CMFileInfo objects, and string getters and
 * setters.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMFileUpload {
    private static final String TAG = "CMFileUpload-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMSimpleResultListener m_pListener1 = null;

    /**
     * Runs listener calls on the main thread and passes msg.arg1 through unchanged; other message
     * types are logged.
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
                    Log.e(TAG, "[ CMFileUpload handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };
    /**
     * Keeps the shared instance reachable, so it is not collected and finalize does not run while
     * this field holds it.
     */
    private static CMFileUpload gCMFileUpload = null;
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static CMFileUpload GetInstance() {
        if(gCMFileUpload == null) {
            gCMFileUpload = new CMFileUpload();
        }
        return gCMFileUpload;
    }
    /**
     * Because this constructor is protected, code outside the package and outside subclasses must
     * use GetInstance. The weak reference lets native code call back without keeping the object
     * alive.
     */
    protected CMFileUpload() {
        nativeConstructor(new WeakReference<CMFileUpload>(this));
    }

    /**
     * Skips nativeConstructor, so no native peer is requested.
     */
    protected CMFileUpload(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * If the instance behind the weak reference has been collected, the event is logged and
     * dropped; otherwise it is queued on the main-thread handler.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFileUpload pThis = ((WeakReference<CMFileUpload>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFileUpload obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    public void SetListener(IMCommon.IMSimpleResultListener l1) {
        m_pListener1 = l1;
        nativeSetListener(l1);
    }

    //----------------------------- native method -----------------------------//

    private native void nativeConstructor(Object listener);

    private native void nativeDestructor();

    public native void nativeSetListener(Object l1);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native void    SetRequestType(int type);

    public native boolean Start(int count);

    public native boolean RequestMore();

    public native void    Cancel();

    public native void    Stop();

    public native boolean GetItem(int index, CMFileInfo item);

    public native boolean Update(CMFileInfo item);

    public native boolean Refresh(CMFileInfo item);

    public native void    Remove(int index);

    public native int GetItemCount();

    public native int Append(CMFileInfo item);

    public native void Delete(int index);

    public native String GetMsgCode();

    public native String Getrl();

    public native String Gethumb_url();

    public native boolean SetMsgCode(String MsgCode);

    public native boolean Setrl(String rl);

    public native boolean Sethumb_url(String humb_url);

}
