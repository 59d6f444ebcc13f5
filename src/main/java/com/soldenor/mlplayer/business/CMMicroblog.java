/*
 * Drives native microblog requests such as fetching feeds, sending, replying and deleting, with
 * paging through RequestMore. Events from callback are posted to a main-looper Handler that
 * forwards progress, finish and request results to the two listeners given at construction. No
 * items are cached in Java, so callers read them straight from native memory with GetItemCount and
 * GetItem.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMMicroblog {
    private static final String TAG = "CMMicroblog-Java";

    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update data progress
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                // Unlike the list classes, nothing is copied here. The finish event is forwarded
                // as is, including when arg1 is 100.
                case 2: // update data finish
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                case 3: // request finish
                    if (null != m_pListener2) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;

                default:
                    Log.e(TAG, "[ CMMicroblog handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    private native void nativeConstructor(Object mThis);
    private native void nativeDestructor();

    private IMCommon.IMUpdateDataListener m_pListener1 = null;
    private IMCommon.IMSimpleResultListener m_pListener2 = null;

    /**
     * Listeners are fixed here. There is no setter and no nativeSetListener, so they cannot be
     * swapped later, and a null listener silences its events.
     */
    public CMMicroblog(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        nativeConstructor(new WeakReference<CMMicroblog>(this));
    }

    protected CMMicroblog(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private static void callback(Object object_this, int what, int arg1, int arg2) {
        CMMicroblog obj = (CMMicroblog) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMicroblog obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean GetSelf();
    public native boolean GetPublic();
    public native boolean GetPrivate();
    public native boolean GetReply(String msg_id);
    public native boolean SendMsg(String text);
    public native boolean SendMsg(String text, String ids);
    public native boolean ReplyMsg(String resid, String text);
    public native boolean DeleteMsg(String resid);

    public native boolean RequestMore();

    public native void Cancel();

    public native boolean IsRunning();

    public native boolean IsEnd();

    /**
     * Fills the caller's TMessageItem in place rather than returning a new one. The boolean result
     * reports whether that succeeded.
     */
    public native boolean GetItem(int index, TMessageItem item); // get item from memory

    public native int GetItemCount();

    public native void SetPaging(boolean paging);
}
