/*
 * Mirrors a native train sign-in list in a Java ArrayList and relays native events to two
 * listeners on the main thread. Native code calls the static callback with the weak reference
 * given at construction, and callback posts the event to mHandler. Code 1 reports list progress.
 * Code 2 copies new items from native storage into mItems and then reports completion. Code 3
 * reports the result of a single request to the second listener. Only the public constructor
 * creates the native object, and it does so after all fields are set.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMMyTrainSignList {
    private static final String TAG = "CMMyTrainSignList-Java";
    /**
     * Main-looper handler shared by all events. Because of it, both listeners are always called on
     * the main thread.
     */
    private final Handler mHandler;
    protected int mNativeObj;
    private int mJniData;
    protected IMCommon.IMUpdateDataListener m_pListener1;
    /**
     * Receives OnRequestFinish for message code 3. It is kept apart from the list listener, which
     * handles codes 1 and 2.
     */
    protected IMCommon.IMSimpleResultListener m_pListener2;
    /**
     * Java copy of the native items. The code-2 handler appends to it or rebuilds it, and get and
     * size read only this copy.
     */
    private ArrayList<CMItem> mItems;

    private native CMItem GetItem(int paramInt);

    private native boolean GetItem(int paramInt, CMItem paramCMItem);

    private native int GetItemCount();

    private native void nativeConstructor(Object paramObject);

    private native void nativeDestructor();

    public native void Cancel();

    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    public native int GetTotalCount();

    public native int GetTrainMemberCount();

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean Refresh(CMItem paramCMItem);

    public native void Remove(int paramInt);

    public native boolean RequestMore();

    public native void SetRequestType(int paramInt);

    public native boolean SetTrainMemberCount(int paramInt);

    public native boolean Update(CMItem paramCMItem);

    public native boolean GetTrainSignList(int paramInt, String paramString);

    public native String GetPushDuration(String paramString);

    public native boolean PushMemberSign(String paramString);

    public native void nativeSetListener(Object paramObject1, Object paramObject2);

    public int size()
    {
        return this.mItems.size();
    }

    public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener, IMCommon.IMSimpleResultListener paramIMSimpleResultListener)
    {
        this.m_pListener1 = paramIMUpdateDataListener;
        this.m_pListener2 = paramIMSimpleResultListener;
        // Both listeners go to native code in one call, in the same order they are stored in the
        // Java fields.
        nativeSetListener(paramIMUpdateDataListener, paramIMSimpleResultListener);
    }

    public CMItem get(int index) {
        try {
            CMItem localCMItem = (CMItem)this.mItems.get(index);
            return localCMItem;
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            // Indices below 0 or at size() and above end here, so callers get null and a logged
            // warning instead of an exception.
            Log.w("CMMyTrainSignList-Java", "CMItem get error. " + index + " of " + size());
        }return null;
    }

    // Called from native code; forwards the event to the main thread.
    private static void callback(Object obj, int msgWhat, int arg1, int arg2)
    {
        // Unwraps the WeakReference given to nativeConstructor. A cleared reference means the list
        // was collected, so the event is logged and dropped.
        CMMyTrainSignList myTrainSignListObj = (CMMyTrainSignList)((WeakReference)obj).get();
        if (myTrainSignListObj == null) {
            Log.e("CMMyTrainSignList-Java", "CMMyTrainSignList obj from callback is null");
            return;
        }

        Message m = myTrainSignListObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
        // Queuing on the main looper delivers the event to handleMessage later, on the main
        // thread.
        myTrainSignListObj.mHandler.sendMessage(m);
    }

    public CMMyTrainSignList()
    {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMMyTrainSignList-Java", "[ CMMyTrainSignList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMMyTrainSignList.this.m_pListener1 != null)
                            CMMyTrainSignList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    // Code 3 carries a single result value and leaves mItems untouched.
                    case 3:
                        if (CMMyTrainSignList.this.m_pListener2 != null)
                            CMMyTrainSignList.this.m_pListener2.OnRequestFinish(msg.arg1);
                        break;
                    case 2:
                        // Loading starts at the cached count: with 40 cached and GetItemCount()
                        // returning 50, indices 40 to 49 are appended. If IsRefresh() is true, the
                        // cache is cleared and all 50 are read from 0. A native count no larger
                        // than the cache adds nothing.
                        int i = CMMyTrainSignList.this.mItems.size();
                        int nCount = CMMyTrainSignList.this.GetItemCount();
                        if (CMMyTrainSignList.this.IsRefresh()) {
                            CMMyTrainSignList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            CMItem localCMItem = CMMyTrainSignList.this.GetItem(k);
                            // The native return value is appended as it is, with no check.
                            CMMyTrainSignList.this.mItems.add(localCMItem);
                        }
                        // An argument of 100 skips OnUpdateDataFinish. Any other value is passed
                        // on when a list listener is set.
                        if (msg.arg1 != 100 && CMMyTrainSignList.this.m_pListener1 != null)
                            CMMyTrainSignList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.m_pListener2 = null;
        this.mItems = new ArrayList<CMItem>();
        // Runs last, so mHandler, both listener fields and mItems already exist if native code
        // calls back at once.
        nativeConstructor(new WeakReference(this));
    }

    // Builds the wrapper without creating a native object.
    protected CMMyTrainSignList(int paramInt)
    {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMMyTrainSignList-Java", "[ CMMyTrainSignList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMMyTrainSignList.this.m_pListener1 != null)
                            CMMyTrainSignList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    // Same dispatch as the public constructor's handler. Edits to the code 1, 2 or
                    // 3 branches have to be made in both.
                    case 3:
                        if (CMMyTrainSignList.this.m_pListener2 != null)
                            CMMyTrainSignList.this.m_pListener2.OnRequestFinish(msg.arg1);
                        break;
                    case 2:
                        int i = CMMyTrainSignList.this.mItems.size();
                        int nCount = CMMyTrainSignList.this.GetItemCount();
                        if (CMMyTrainSignList.this.IsRefresh()) {
                            CMMyTrainSignList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            CMItem localCMItem = CMMyTrainSignList.this.GetItem(k);
                            CMMyTrainSignList.this.mItems.add(localCMItem);
                        }
                        if (msg.arg1 != 100 && CMMyTrainSignList.this.m_pListener1 != null)
                            CMMyTrainSignList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.m_pListener2 = null;
        this.mItems = new ArrayList<CMItem>();
    }
}
