/*
 * Wraps a native group object. Unlike the CMItem subclasses, it stands alone and owns its
 * mNativeObj field. Its native methods read group fields or start operations, while the static
 * callback takes the WeakReference given to nativeConstructor plus (what, arg1, arg2) and reposts
 * them as a Message to a main-looper Handler. That Handler then dispatches to the listeners stored
 * by SetListener. Because the reference is weak, it does not keep the item alive.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TGroupInfoItem {
    private static final String TAG = "TGroupInfoItem-Java";

    /**
     * The Handler is bound to the main looper, so listener calls always run on the main thread,
     * whichever thread sent the message. Codes 1 and 2 go to the update-data listener and code 3
     * to the simple-result listener; arg2 is never read.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null listener means the message is dropped silently, so events handled
                    // before SetListener is called are lost rather than queued.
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
                    Log.e(TAG, "[ TGroupInfoItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Handle of the native object. It stays 0 when the protected constructor is given 0.
     */
    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    public TGroupInfoItem() {
        nativeConstructor(new WeakReference<TGroupInfoItem>(this));
    }

    /**
     * Adopts an existing handle. Given 0, it does nothing: mNativeObj stays 0 and
     * nativeConstructor is never called, so no WeakReference reaches native code.
     */
    protected TGroupInfoItem(int nativeObj) {
        if (0 != nativeObj) {
            mNativeObj = nativeObj;
            nativeConstructor(new WeakReference<TGroupInfoItem>(this));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Either argument may be null, and the handler then ignores that listener's messages. A
     * replacement affects only messages handled after it is stored.
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
    }

    /**
     * If the item has already been garbage-collected, this logs and returns. Otherwise it queues
     * the values, so for example what=1, arg1=40 later becomes OnUpdateDataProgress(40) on the
     * main thread.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        TGroupInfoItem obj = (TGroupInfoItem) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "TGroupInfoItem obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native boolean AcceptUserApply(String userId);
    public native boolean ApplyEnterGroup(String reason);
    public native void Cancel();
    public native String GetDescription();
    public native boolean DisbandGroup();
    public native boolean ExitGroup();
    public native int GetFlag();
    public native String GetIconUrl();
    public native String GetID();
    public native boolean SetID(String id);
    public native boolean InviteToGroup(String userIds);
    public native int GetIsOccupant();
    public native String GetJID();
    public native String GetName();
    public native String GetOwner();
    public native String GetPwd();
    public native boolean RefuseUserApply(String userId, String reason);
    public native boolean RequestDetailInfo();
    public native boolean RequestEnterGroup(String password);
    public native String GetRoomNumber();
    public native boolean updateGruopInfoWithDesc(String description);
    public native boolean updateGruopInfoWithName(String name);
    public native boolean updateGruopInfoWithPermis(String permission);
    public native boolean UploadHead(String imagePath);
    public native int GetUserCount();
}
