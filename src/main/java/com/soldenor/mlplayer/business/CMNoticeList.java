/*
 * Mirrors a native notice list in a Java ArrayList and relays its events to one listener on the
 * main thread. GetInstance lazily creates a single shared instance through the protected
 * constructor, which hands native code a weak reference to it. Native events reach the static
 * callback, which posts them to mHandler. Code 1 reports progress, and code 2 copies new items
 * from native storage into mItems before reporting completion. get and size read only that Java
 * copy.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMNoticeList {
    private static final String TAG = "CMNoticeList-Java";
    /**
     * Holds the shared instance once it is created. This strong reference keeps it reachable, so
     * the weak reference held by native code does not clear while this field points at it.
     */
    private static CMNoticeList gCMNoticeList;
    private final Handler mHandler;
    protected int mNativeObj;
    private int mJniData;
    protected IMCommon.IMUpdateDataListener m_pListener1;
    /**
     * Java-side copy of native items. It is filled by the code-2 handler and read by get and size.
     */
    private ArrayList<TNoticeItem> mItems;

    public static CMNoticeList GetInstance()
    {
        // The instance is created on the first call, and later calls return the same object. All
        // callers therefore share one cache and one listener slot, and a later SetListener
        // replaces an earlier caller's listener.
        if (gCMNoticeList == null)
        {
            gCMNoticeList = new CMNoticeList();
        }
        return gCMNoticeList;
    }

    private native boolean GetItem(int paramInt, TNoticeItem paramTNoticeItem);

    private native TNoticeItem GetItem(int paramInt);

    private native int GetItemCount();

    private native void nativeConstructor(Object paramObject);

    private native void nativeDestructor();

    public native void Cancel();

    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    public native boolean GetNoticeList();

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean ReadNotice(String paramString);

    public native boolean Refresh(TNoticeItem paramTNoticeItem);

    public native void Remove(int paramInt);

    public native boolean RequestMore();

    public native void SetRequestType(int paramInt);

    public native boolean Update(TNoticeItem paramTNoticeItem);

    public native void nativeSetListener(Object paramObject);

    public int size()
    {
        return this.mItems.size();
    }

    public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener)
    {
        this.m_pListener1 = paramIMUpdateDataListener;
        // Stored for main-thread dispatch and also passed to native code. Because the instance is
        // shared, this overwrites any listener set before.
        nativeSetListener(paramIMUpdateDataListener);
    }

    public TNoticeItem get(int index) {
        try {
            TNoticeItem localTNoticeItem = (TNoticeItem)this.mItems.get(index);
            return localTNoticeItem;
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            // Reached for any index below 0 or at size() and above. It logs the index and the
            // current size and returns null.
            Log.w("CMNoticeList-Java", "TNoticeItem get error. " + index + " of " + size());
        }return null;
    }

    // Called from native code; forwards the event to the main thread.
    private static void callback(Object obj, int msgWhat, int arg1, int arg2)
    {
        // A cleared weak reference means the object was collected. The event is then logged and
        // ignored.
        CMNoticeList myNoticeListObj = (CMNoticeList)((WeakReference)obj).get();
        if (myNoticeListObj == null) {
            Log.e("CMNoticeList-Java", "CMNoticeList obj from callback is null");
            return;
        }

        Message m = myNoticeListObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
        // The message carries the native event code and both arguments to handleMessage on the
        // main thread.
        myNoticeListObj.mHandler.sendMessage(m);
    }

    protected CMNoticeList()
    {
        this.mNativeObj = 0;
        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMNoticeList-Java", "[ CMNoticeList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMNoticeList.this.m_pListener1 != null)
                            CMNoticeList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // Items are appended from the current cache size: with 10 cached and a
                        // native count of 18, indices 10 to 17 are read. If IsRefresh() is true,
                        // the cache is cleared and all 18 are read from 0.
                        int i = CMNoticeList.this.mItems.size();
                        int nCount = CMNoticeList.this.GetItemCount();
                        if (CMNoticeList.this.IsRefresh()) {
                            CMNoticeList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            // Whatever native code returns for the index is added as it is.
                            TNoticeItem localTNoticeItem = CMNoticeList.this.GetItem(k);
                            CMNoticeList.this.mItems.add(localTNoticeItem);
                        }
                        // An argument of 100 suppresses OnUpdateDataFinish. Other values are
                        // passed to the listener when one is set.
                        if (msg.arg1 != 100 && CMNoticeList.this.m_pListener1 != null)
                            CMNoticeList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TNoticeItem>();
        // Called after the handler and cache exist, so an immediate native callback finds them
        // ready.
        nativeConstructor(new WeakReference(this));
    }

    // Builds the wrapper without creating a native object.
    protected CMNoticeList(int paramInt)
    {
        this.mNativeObj = 0;
        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMNoticeList-Java", "[ CMNoticeList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMNoticeList.this.m_pListener1 != null)
                            CMNoticeList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // Same loading rule as the handler in the no-argument constructor. Changes
                        // must be made in both copies.
                        int i = CMNoticeList.this.mItems.size();
                        int nCount = CMNoticeList.this.GetItemCount();
                        if (CMNoticeList.this.IsRefresh()) {
                            CMNoticeList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            TNoticeItem localTNoticeItem = CMNoticeList.this.GetItem(k);
                            CMNoticeList.this.mItems.add(localTNoticeItem);
                        }
                        if (msg.arg1 != 100 && CMNoticeList.this.m_pListener1 != null)
                            CMNoticeList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TNoticeItem>();
    }
}
