/*
 * Mirrors a native list of TFormMissionBlockSettingUserItem and forwards native events to two
 * listeners. The static callback, given the weak reference made in the constructor, posts each
 * event to a main-looper Handler. Types 1 and 2 go to the update listener, with type 2 first
 * syncing mItems from native storage. Type 3 goes to the simple result listener. Besides loading
 * with RequestList and RequestMore, the native side offers per-index selection through SetSelect,
 * a Commit request and a block name.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMFormMissionBlockSettingUserList {
    private static final String TAG = "CMFormMissionBlockSettingUserList-Java";
    protected int mNativeObj = 0;
    private int mJniData = 0;

    /**
     * Handles types 1 and 2, while m_pListener2 handles type 3; a null listener makes its events
     * silent.
     */
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    /**
     * Only the type 2 branch changes it, so size and get reflect native storage as of the last
     * finish event.
     */
    private ArrayList<TFormMissionBlockSettingUserItem> mItems = new ArrayList<TFormMissionBlockSettingUserItem>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update progress
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: { // update finished
                    // Copies only the indexes not yet cached: with 8 cached and 15 in native
                    // storage, it fetches 8 to 14. A refresh clears the cache and fetches 0 to 14
                    // instead.
                    int nCurrentCount = mItems.size();
                    int nTotalCount = GetItemCount();

                    if (IsRefresh()) {
                        mItems.clear();
                        nCurrentCount = 0;
                    }

                    for(int i = nCurrentCount; i < nTotalCount; i++) {
                        TFormMissionBlockSettingUserItem item = (TFormMissionBlockSettingUserItem)GetItem(i);
                        mItems.add(item);
                    }
                    // An arg1 of 100 updates the cache without calling OnUpdateDataFinish.
                    if (msg.arg1 != 100 && m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                }
                    break;
                case 3: // request finished
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMFormMissionBlockSettingUserList handleMessage ] Unknown type: " + msg.what);
                    break;
            }

        }
    };

    public CMFormMissionBlockSettingUserList() {
        nativeConstructor(new WeakReference<CMFormMissionBlockSettingUserList>(this));
    }

    /**
     * Skips nativeConstructor, so no native peer is requested.
     */
    protected CMFormMissionBlockSettingUserList(int unused) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Drops the event with a log if the object has been collected; otherwise queues it for the
     * main thread.
     */
    private static void callback(Object obj, int msgType, int arg1, int arg2) {
        @SuppressWarnings("unchecked")
        CMFormMissionBlockSettingUserList pThis = ((WeakReference<CMFormMissionBlockSettingUserList>) obj).get();
        if (pThis == null) {
            Log.e(TAG, "CMFormMissionBlockSettingUserList obj from callback is null");
            return;
        }
        Message message = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
        pThis.mHandler.sendMessage(message);
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Returns null with a warning instead of throwing for an index outside the cache.
     */
    public TFormMissionBlockSettingUserItem get(int nIndex) {
        try {
            TFormMissionBlockSettingUserItem item = mItems.get(nIndex);
            return item;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TFormMissionBlockSettingUserItem get error. " + nIndex + " of " + this.size());
            return null;
        }
    }

    /**
     * Both listeners are set together on the Java and native sides, so changing one means passing
     * the other again.
     */
    public void SetListener(IMCommon.IMUpdateDataListener l1,IMCommon.IMSimpleResultListener l2) {
        m_pListener1 = l1;
        m_pListener2 = l2;
        nativeSetListener(l1,l2);
    }

    //----------------------------- native method -----------------------------//

    private native void nativeConstructor(Object listener);

    private native void nativeDestructor();

    public native void nativeSetListener(Object l1, Object l2);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native void    SetRequestType(int type);

    public native void    SetSelect(int index, boolean bSelect);

    public native boolean RequestList(String WorkSpaceId, String WorkSpaceName, String content, String type);

    public native boolean RequestMore();

    public native void    Cancel();

    private native int GetItemCount();

    private native boolean GetItem(int index, TFormMissionBlockSettingUserItem item);

    public native boolean Update(TFormMissionBlockSettingUserItem item);

    public native boolean Refresh(TFormMissionBlockSettingUserItem item);

    public native void    Remove(int index);

    private native TFormMissionBlockSettingUserItem GetItem(int index);

    public native void    Commit(String WorkSpaceId, String UserIdString, String comment);

    public native boolean SetBlockName(String blockName);

    public native String GetBlockName();
}
