/*
 * Mirrors a lecturer list held by native code into a Java ArrayList and passes native events to
 * listeners on the main thread. The constructor gives native code a weak reference to this object.
 * Native code later calls the static callback with a message code and two ints, and the callback
 * posts them to the main-looper Handler. On code 2 the handler copies newly available items from
 * native storage into mItems, clearing the list first when the native side reports a refresh.
 * size() and get() read only that Java copy.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMLecturerList {
    private static final String TAG = "CMLecturerList-Java";
    /**
     * Bound to the main looper, so listener calls and changes to mItems run on the UI thread,
     * whatever thread the callback came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (null != m_pListener1) {
                m_pListener1.OnUpdateDataProgress(msg.arg1);
            }
            break;
        case 2:
            // Only indices from the current Java size up to the native count are fetched. With 20
            // cached items and a native count of 30, items 20 to 29 are appended. A refresh resets
            // the start to 0, so all 30 are fetched again.
            int ItemSize = mItems.size();
            int NewItemCount = GetItemCount();
            if (IsRefresh()) {
                ItemSize = 0;
                mItems.clear();
            }
            for (int i = ItemSize; i < NewItemCount; ++i) {
                mItems.add(GetItem(i));
            }
            // When arg1 is 100 the finish listener is skipped, but the items are still copied.
            if (msg.arg1 != 100) {
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            }
            break;
        case 3:
            if (null != m_pListener2) {
                m_pListener2.OnRequestFinish(msg.arg1);
            }
            break;
        case 6:
            if (null != m_pListener3) {
                m_pListener3.OnRating( msg.arg1, msg.arg2);
            }
            break;
        default:
            // Any code other than 1, 2, 3 or 6 is only logged.
            Log.e(TAG, "[ CMLecturerList handleMessage ] Unknown type: "
                + msg.what);
            break;
            }
        }
    };
    protected int mNativeObj = 0; // used by native code
    private int mJniData = 0; // used by native code

    private native void nativeConstructor(Object obj);

    /**
     * Skips nativeConstructor, so no native object is created for this instance.
     */
    protected CMLecturerList(int notused) {
    }

    public CMLecturerList() {
        // The weak reference lets native code reach this object without keeping it alive. Once the
        // object is collected, callback logs and drops events.
        nativeConstructor(new WeakReference<CMLecturerList>(this));
    }

    private native void nativeDestructor();

    /**
     * The native object is released only when the garbage collector finalizes this instance.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean RequestByCoursewareId(String coursewareid);
    public native boolean RequestByProjectID(String projectid);
    public native boolean RequestByFlag(String flag);
    public native boolean RequestByFlagAndType(String flag, String projecttype);
    public native boolean RequestByCourseId(String courseid, String flag);
    public native boolean RequestMore();

    public native void SetRequestType(int type);

    public native boolean LecturerLike(String userid);
    public native void SubmitIntroduction(String userid, String introduction);
    public native boolean UploadLecturerPhoto(String userid, String path);
    public native String GetCateNameList();
    public native String GetCateTypeList();
    public native boolean SetCateNameList(String CateNameList);
    public native boolean SetCateTypeList(String CateTypeList);
    public native boolean SearchAllUser(String keyword);
    public native boolean ApplyCoursewareLecturer(String filterType, String filterItem, String name);
    public native boolean SearchLecturer(String keyword);
    public int size() {
        return mItems.size();
    }

    /**
     * An out-of-range index logs a warning and returns null instead of throwing.
     */
    public TLecturerItem get(int index) {
        TLecturerItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException ex) {
            Log.w(TAG, "TLecturerItem get error. " + index + " of " + size());
        }
        return item;
    }


    /**
     * 是否正在更新数据。
     * 
     * @return true：正在更新，必须等到更新完成，才能操作 名录
     */
    public native boolean IsRunning();

    public native boolean Update(TLecturerItem item);

    public native boolean Refresh(TLecturerItem item);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native void Remove(int deleted);

    public native void Cancel();
    /***********************Construct listener*************************/
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    protected IMCommon.IMRatingListener  m_pListener3 = null;
    /**
     * Each listener may be null, because the handler checks each one before use. The listeners are
     * also passed to native code.
     */
    public void setListener(IMCommon.IMUpdateDataListener l1,IMCommon.IMSimpleResultListener l2, IMCommon.IMRatingListener l3) {
        m_pListener1 = l1;
        m_pListener2 = l2;
        m_pListener3 = l3;
        nativesetListener(l1,l2,l3);
    }

    public native void nativesetListener(Object l1, Object l2, Object l3);
    /***********************use for jni callback*************************/
    private static void callback(Object activity_ref, int message_what, int arg1, int arg2) {
        // The weak reference is the one handed over at construction. Posting a Message defers the
        // real work to handleMessage on the main thread.
        CMLecturerList myobj = (CMLecturerList)((WeakReference)activity_ref).get();
        if (null == myobj) {
            Log.e(TAG, "CMLecturerList obj from callback is null");
            return;
        }

        Message msg = myobj.mHandler.obtainMessage(message_what, arg1, arg2, null);
        myobj.mHandler.sendMessage(msg);
    }

    /***********************the data container*************************/
    private native int GetItemCount();

    private native boolean GetItem(int index, TLecturerItem item);

    /**
     * Returns a new item for the index; the handler uses it to fill mItems.
     */
    private native TLecturerItem GetItem(int index);

    /**
     * Read by size() and get(), and changed only inside handleMessage.
     */
    private ArrayList<TLecturerItem> mItems = new ArrayList<TLecturerItem>();
}
