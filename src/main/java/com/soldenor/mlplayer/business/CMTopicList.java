/*
 * Wraps a native topic list whose items stay on the native side. Both listeners are fixed at
 * construction. callback posts each event to a main-looper handler, which calls them on the main
 * thread. Types 1 and 2 go to the update listener, and type 3 goes to the simple result listener.
 * Unlike list wrappers that cache items, this class keeps no Java copy. Callers read GetItemCount
 * and GetItem directly, which fill a caller-supplied TTopicItem.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMTopicList {
    private static final String TAG = "CMTopicList-Java";

    private IMCommon.IMUpdateDataListener m_pListener1 = null;
    private IMCommon.IMSimpleResultListener m_pListener2 = null;

    protected int mNativeObj = 0;
    private int mJniData = 0;

    /**
     * Creates a new instance.
     */
    public CMTopicList(IMCommon.IMUpdateDataListener p1, IMCommon.IMSimpleResultListener p2) {
        m_pListener1 = p1;
        m_pListener2 = p2;
        // The listeners are assigned before nativeConstructor, so an event arriving right after
        // construction already finds them set. Only a weak reference is handed over, so this
        // object can still be collected.
        nativeConstructor(new WeakReference<CMTopicList>(this));
    }

    /**
     * Leaves the listeners null and calls no nativeConstructor.
     */
    protected CMTopicList(int r) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    public native boolean Request(String status);
    public native boolean RequestMore();
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native void Cancel();

    public native boolean SendNewTopic(String title, String message, String status);
    public native void SetPaging(boolean bEnable);

    public native int GetItemCount();
    public native boolean GetItem(int nIndex, TTopicItem item);


    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;
                // The finish event goes straight to the listener with no Java-side item sync.
                case 2:
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    break;
                case 3:
                    if (m_pListener2 != null)
                        m_pListener2.OnRequestFinish(msg.arg1);
                    break;
                default:
                    Log.e(TAG, "[ CMTopicList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * An event whose object was already collected is logged and dropped; otherwise its type and
     * arguments are posted unchanged.
     */
    private static void callback(Object obj, int type, int arg1, int arg2) {
        CMTopicList clazz = ( (WeakReference<CMTopicList>) obj ).get();
        if (clazz == null) {
            Log.e(TAG, "CMTopicList obj from callback is null");
            return;
        }
        Message msg = clazz.mHandler.obtainMessage(type, arg1, arg2, null);
        clazz.mHandler.sendMessage(msg);
    }
        
    private native void nativeConstructor(Object objClass);
    private native void nativeDestructor();
}
