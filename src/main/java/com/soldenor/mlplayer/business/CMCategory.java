/*
 * Keeps a Java list of category items in step with a native category list and forwards progress
 * and completion to one listener. Events enter through callback and are posted to a main-thread
 * handler. On completion the handler first copies new items from native code into mItems and only
 * then notifies the listener, so size and get already show the new data inside OnUpdateDataFinish.
 * GetInstance hands out one shared instance.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMCategory {
    private static final String TAG = "CMCategory-Java";

    /**
     * Code 1 forwards the progress value in arg1. Code 2 syncs the items and then forwards the
     * result code in arg1. Any other code is only logged.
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
                    int oldCount = mItems.size();
                    int newCount = GetItemCount();
                    // A refresh rebuilds the whole list; otherwise only the tail is appended.
                    // Example: with 10 cached items and 25 native items, a non-refresh adds
                    // indices 10 to 24. A refresh with 8 native items clears the list and adds 0
                    // to 7.
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for (int i = oldCount; i < newCount; i++) {
                        mItems.add(GetItem(i));
                    }
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMCategory handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<CMCategoryItem> mItems = new ArrayList<CMCategoryItem>();

    private static CMCategory gCMCategory = null;

    /**
     * The instance is created on the first call. The static field keeps it reachable, so the weak
     * reference it gave nativeConstructor stays resolvable.
     */
    public static CMCategory GetInstance() {
        if (null == gCMCategory) {
            gCMCategory = new CMCategory();
        }
        return gCMCategory;
    }

    protected CMCategory() {
        nativeConstructor(new WeakReference<CMCategory>(this));
    }

    /**
     * Does not call nativeConstructor, so no weak reference to this object is handed to native
     * code.
     */
    protected CMCategory(int nativeObj) {
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size() {
        return mItems.size();
    }

    /**
     * An out-of-range index logs a warning and returns null instead of throwing, so callers must
     * check for null.
     */
    public CMCategoryItem get(int index) {
        try {
            return mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "CMCategoryItem get error. " + index + " of " + size());
            return null;
        }
    }

    public void SetListener(IMCommon.IMUpdateDataListener listener1) {
        m_pListener1 = listener1;
    }

    /**
     * Resolves the weak reference back to the instance and posts the event as a Message, so
     * listener code runs on the main thread whichever thread calls this. If the instance was
     * collected, the event is logged and dropped.
     */
    private static void callback(Object weakThis, int what, int arg1, int arg2) {
        CMCategory obj = (CMCategory) ((WeakReference<?>) weakThis).get();
        if (null == obj) {
            Log.e(TAG, "CMCategory obj from callback is null");
            return;
        }
        Message m = obj.mHandler.obtainMessage(what, arg1, arg2, null);
        obj.mHandler.sendMessage(m);
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    private native CMCategoryItem GetItem(int index);
    private native int GetItemCount();
    private native boolean IsRefresh();
    public native boolean GetCacheData();
    public native void Cancel();
    public native boolean Refresh(CMCategoryItem item);
    public native boolean UpdateCategoryList();
    public native boolean UpdateCourseCategoryAndRecommendData();
}
