/*
 * Mirrors a native list of CMItem entries for a project into a Java ArrayList and passes native
 * progress events to a single listener on the main thread. The constructor gives native code a
 * weak reference to this object. Native code calls the static callback, which posts the code and
 * ints to a main-looper Handler. Code 1 reports progress, and code 2 copies new items from native
 * storage into mItems. size() and get() read only that copy.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMLecturerProjectApplyDetail {
    private static final String TAG = "CMLecturerProjectApplyDetail-Java";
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
                // Same incremental copy as the lecturer list. It starts from the cached size, or
                // from 0 with the list cleared when IsRefresh() is true, and runs up to
                // GetItemCount().
                int ItemSize = mItems.size();
                int NewItemCount = GetItemCount();
                if (IsRefresh()) {
                    ItemSize = 0;
                    mItems.clear();
                }
                for (int i = ItemSize; i < NewItemCount; ++i) {
                    mItems.add(GetItem(i));
                }
                // Finish is not reported when arg1 is 100, though the items are still copied.
                if (msg.arg1 != 100) {
                    if (null != m_pListener1) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                }
                break;
            // Any code other than 1 or 2 is only logged.
            default:
                Log.e(TAG,
                        "[ CMLecturerProjectApplyDetail handleMessage ] Unknown type: "
                                + msg.what);
                break;
            }
        }
    };
    protected int mNativeObj = 0; // used by native code
    private int mJniData = 0; // used by native code

    private native void nativeConstructor(Object obj);

    /**
     * This constructor creates no native object.
     */
    protected CMLecturerProjectApplyDetail(int notused) {
    }

    public CMLecturerProjectApplyDetail() {
        // A weak reference, so native code does not keep this object alive. After collection,
        // callback drops events.
        nativeConstructor(new WeakReference<CMLecturerProjectApplyDetail>(this));
    }

    private native void nativeDestructor();

    /**
     * The native object is released only through finalization.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean Request(String projectid);
    public native boolean Update(CMItem item);
    public native boolean Refresh(CMItem item);
    public native void Remove(int deleted);
    public native void SetRequestType(int type);
    public native boolean RequestMore();
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void Cancel();

    public int size() {
        return mItems.size();
    }

    /**
     * Out-of-range indices log a warning and return null.
     */
    public CMItem get(int index) {
        CMItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException ex) {
            Log.w(TAG,
                    "CMItem get error. " + index + " of " + size());
        }
        return item;
    }

    /***********************Construct listener*************************/
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    /**
     * Stores the listener for the handler and registers it with native code. Null is accepted,
     * since the handler checks it before use.
     */
    public void SetListener(IMCommon.IMUpdateDataListener l1) {
        m_pListener1 = l1;
        nativeSetListener(l1);
    }

    public native void nativeSetListener(Object l1);

    /*********************** use for jni callback *************************/
    private static void callback(Object activity_ref, int message_what, int arg1,
            int arg2) {
        // Recovers the object from the weak reference held by native code. Handling is deferred to
        // the main thread through the Handler.
        CMLecturerProjectApplyDetail myobj = (CMLecturerProjectApplyDetail) ((WeakReference) activity_ref)
                .get();
        if (null == myobj) {
            Log.e(TAG,
                    "CMLecturerProjectApplyDetail obj from callback is null");
            return;
        }

        Message msg = myobj.mHandler.obtainMessage(message_what, arg1, arg2, null);
        myobj.mHandler.sendMessage(msg);
    }

    /*********************** the data container *************************/
    private native int GetItemCount();

    private native boolean GetItem(int index, CMItem item);

    private native CMItem GetItem(int index);

    /**
     * Changed only in handleMessage on the main thread, so main-thread reads through size() and
     * get() see a list that is not being changed underneath them.
     */
    private ArrayList<CMItem> mItems = new ArrayList<CMItem>();

}
