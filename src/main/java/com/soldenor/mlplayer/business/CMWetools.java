/*
 * Wraps a native object reached through JNI. The public constructor stores an update listener and
 * gives native code a weak reference to this instance, and the getters read values held on the
 * native side. Native code reports progress through the static callback, which posts a message to
 * a Handler on the main looper, so listener calls run on the main thread. finalize releases the
 * native state.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMWetools {
	private static final String TAG = "CMWetools-Java";
	protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    protected CMWetools(int nativeObj) {

    }

    public CMWetools(IMCommon.IMUpdateDataListener pListener) {
        this.m_pListener1 = pListener;
    	// A weak reference does not keep this wrapper reachable, so it can still be collected and
    	// finalized while native code holds the reference.
    	nativeConstructor(new WeakReference(this));
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native void GetWetool();

    public native String GetWesize();

    public native String GetWeUrl();

    public native String GetWeversion();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update data progress
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;

                case 2: // update data finish
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    break;

                default:
                    Log.e(TAG, "[ CMWetools handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Entry point for native events. If the wrapper was already collected, the event is logged and
     * dropped. msgType becomes msg.what (1 is progress, 2 is finish) and msgParam1 becomes arg1.
     */
    private static void callback(Object obj_ref, int msgType, int msgParam1, int msgParam2) {
        CMWetools obj = (CMWetools) ((WeakReference) obj_ref).get();

        if (obj == null) {
            Log.e(TAG, "CMWetools obj from callback is null");
            return;
        }

        Message m = obj.mHandler.obtainMessage(msgType, msgParam1, msgParam2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
}
