/*
 * Holds the signed-in user's profile as one shared native-backed object. Java triggers fetches and
 * uploads through native calls, such as UpdateData, UpheadPhoto and UpdatePushInfo. Events from
 * callback are posted to a main-looper Handler, which forwards progress and finish to the update
 * listener and request results to the simple result listener. The profile fields are not cached in
 * Java, and each getter reads the native object directly.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMMyInfo {
    private static final String TAG = "CMMyInfo-Java";

    /**
     * Runs on the main thread. It forwards what 1 to 3 to the listeners without touching any Java
     * state, and logs any other value.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // update data progress
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                // The finish event is passed on for every arg1 value, including 100, because there
                // is no Java item list to sync here.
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
                    Log.e(TAG, "[ CMMyInfo handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    private native void nativeConstructor(Object mThis);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1, Object listener2);

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    // ------------- CPPThisPtr Singleton -------------
    private static CMMyInfo gCMMyInfo = null;

    /**
     * The instance is built on the first call and every later call returns it. The static field
     * keeps it strongly reachable, so the weak reference given to native code stays valid while
     * the class stays loaded.
     */
    public static CMMyInfo GetInstance() {
        if (null == gCMMyInfo) {
            gCMMyInfo = new CMMyInfo();
        }
        return gCMMyInfo;
    }

    protected CMMyInfo() {
        // Native code gets a WeakReference, so it cannot keep this object alive on its own.
        nativeConstructor(new WeakReference<CMMyInfo>(this));
    }

    /**
     * Does not call nativeConstructor, so no weak self reference is handed to native code.
     */
    protected CMMyInfo(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * 设置监听处理器
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        // The Java fields are what handleMessage reads. Passing null for one stops its events from
        // reaching any listener.
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        nativeSetListener(listener1, listener2);
    }

    /**
     * The casts throw if object_this is not a WeakReference to a CMMyInfo. An already collected
     * referent is logged and the event is skipped.
     */
    private static void callback(Object object_this, int what, int arg1, int arg2) {
        CMMyInfo obj = (CMMyInfo) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMyInfo obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native void Cancel();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();

    public native boolean Update(TDummyItem item); // update item to memory
    public native boolean Refresh(TDummyItem item); // update item to db, must update memory too.
    public native void Remove(int index);
    
    public native boolean UpdateData();

    public native boolean UpheadPhoto( String imagepath );
    public native boolean UpdatePushInfo(String pushToken, String pushAlias);

    public native boolean CompareTags();
    public native boolean CompareAlias();

    public native boolean ClearTagsAlias();
    public native boolean ClearAllTagsAlias();
    
    /**
     * Fills the caller's TDummyItem in place and returns whether that worked.
     */
    public native boolean GetItem(int index, TDummyItem item); // get item from memory
    public native int GetItemCount();

    /**
     * Each getter below crosses into native code on every call, because Java keeps no copy of
     * these values.
     */
    public native boolean isFetched();
    public native String GetFullName();
    public native String GetTitle();
    public native String GetDep();
    public native String GetPosition();
    public native String GetHeadimage();
    public native String GetSex();
    public native String GetTags();
    public native String GetBirthday();
    public native String GetMobileNumber();
    public native String GetJobnumber();
    public native String GetMailbox();
    public native String GetUid();
    public native String GetLecturerId();
    public native String GetOrg();

    public native boolean SetWrongQa(int uiValue);
    public native int GetWrongQa();

    public native int GetShowExcitation();
    public native int GetContributeValue();
    public native int GetNextvalue();
    public native int GetCurrentminvalue();
    public native int GetLevel();

    public native int GetStudyrecord();
    public native void SetStudyrecord(int uiValue);
    public native int GetIntegral();
    public native int GetAttentionCount();
    public native int GetFansCount();
    public native int GetCredit();
    public native int GetLikeCount();
    public native int GetUndoExam();
    public native int GetMedalCount();
    public native int GetGoldCoinCount();
    public native int GetBirthdaynotification();
    public native boolean GetIsProjectManager();

    public native int GetMyTaskCount();
    public native int GetPositionCourseCount();

    public native String GetDetailUrl(); 
    public native String GetRankUrl();

    public native String GetIntegralUrl();

    public native void SetMyTaskCount(int value);
    public native void SetPositionCourseCount(int value);
    public native int GetValue();
}
