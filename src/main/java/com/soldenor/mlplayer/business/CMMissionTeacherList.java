/*
 * Mirrors a native list of mission teacher categories. Requests start through native methods, and
 * events from callback are posted to a main-looper Handler. On what 2, the handler copies newly
 * counted native items into mItems for size() and get(). Progress and finish go to an update
 * listener, and request results go to a simple result listener. Edits such as SetChecked, Remove,
 * ReselectTutor and Commit go straight to native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMissionTeacherList {
    private static final String TAG = "CMMissionTeacherList-Java";

    /**
     * Runs on the main thread. It handles what 1, 2 and 3, and logs anything else.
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
                case 2: // update data finish
                    // With 5 cached and GetItemCount() at 8, indexes 5 to 7 are appended. When
                    // IsRefresh() is true, the cache is cleared and indexes 0 to 7 are fetched.
                    int oldItemCount = mItems.size();
                    int newItemCount = GetItemCount();

                    // For refresh
                    if (IsRefresh()) {
                        mItems.clear();
                        oldItemCount = 0;
                    }

                    for (int i=oldItemCount; i<newItemCount; i++)
                    {
                        mItems.add(GetItem(i));
                    }

                    // The copy has already happened, so only the listener call is skipped when
                    // arg1 is 100.
                    if (msg.arg1 == 100) {
                        //当m_iProgress == 100时，回调CB_UPDATE_DATA_FINISH
                        break;
                    }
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
                    Log.e(TAG, "[ CMMissionTeacherList handleMessage ] Unknown type: "+msg.what);
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0; 
    private native void nativeConstructor(Object mThis);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener1,Object listener2);

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    /**
     * Only case 2 above writes this list. Calls such as SetChecked or Remove change native state
     * only, and mItems keeps its old entries until the next what-2 message.
     */
    private ArrayList<TMissionTeacherCateItem> mItems = new ArrayList<TMissionTeacherCateItem>();

    public CMMissionTeacherList() {
        nativeConstructor(new WeakReference<CMMissionTeacherList>(this));
    }

    protected CMMissionTeacherList(int value) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Out-of-range indexes are logged and give null.
     */
    public TMissionTeacherCateItem get(int index) {
        try {
            return mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TMissionTeacherCateItem get error. " + index + " of " + size());
            return null;
        }
    }

    /**
     * 设置监听处理器
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
        m_pListener1 = listener1;
        m_pListener2 = listener2;
        nativeSetListener(listener1, listener2);
    }

    /**
     * Expects a WeakReference to a CMMissionTeacherList. If the object was collected, the event is
     * logged and dropped, and no Message is queued.
     */
    private static void callback(Object object_this, int what, int arg1, int arg2) {
        CMMissionTeacherList obj = (CMMissionTeacherList) ((WeakReference) object_this).get();
        if (null == obj) {
            Log.e(TAG, "CMMissionTeacherList obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    public native boolean RequestList(String mission_id, String teacher_id);
    public native boolean RequestListForType(String mission_id, String teacher_id);
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native void Cancel();
    public native boolean IsRunning();
    public native boolean IsRefresh();
    public native boolean IsEnd();

    public native boolean Update(TMissionTeacherCateItem item); // update item to memory
    public native boolean Refresh(TMissionTeacherCateItem item); // update item to db, must update memory too.
    public native void Remove(int index);
    public native void ReselectTutor(String mission_id, String merber_id, String select_tutor_id,String select_tutor_type );
    public native void Commit(String mission_id, String merber_id, String note);

    public native void SetChecked(int grop_pos,int pos,boolean checked);

    private native boolean GetItem(int index, TMissionTeacherCateItem item); // get item from memory
    private native TMissionTeacherCateItem GetItem(int index); // get item from memory
    private native int GetItemCount();

}
