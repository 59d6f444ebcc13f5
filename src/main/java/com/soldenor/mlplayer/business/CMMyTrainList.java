/*
 * Mirrors a native train list in a Java ArrayList and relays native events to a listener on the
 * main thread. Native code calls the static callback with the weak reference given at
 * construction. callback turns each event into a Message on mHandler. Code 1 reports progress, and
 * code 2 pulls new items from native storage into mItems before reporting completion. Both
 * constructors build the same handler, but only the public one creates the native object, and it
 * does so last.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMMyTrainList {
    private static final String TAG = "CMMyTrainList-Java";
    /**
     * Bound to the main looper, so every listener call made from handleMessage runs on the main
     * thread.
     */
    private final Handler mHandler;
    protected int mNativeObj;
    private int mJniData;
    /**
     * Gets progress and finish calls from the handler. When it is null, events still update mItems
     * but nobody is told.
     */
    protected IMCommon.IMUpdateDataListener m_pListener1;
    /**
     * Cache of items copied from native code. The handler appends to it or rebuilds it, and size
     * and get read it.
     */
    private ArrayList<TMyTrainItem> mItems;

    private native boolean GetItem(int paramInt, TMyTrainItem paramTMyTrainItem);

    private native TMyTrainItem GetItem(int paramInt);

    private native int GetItemCount();

    private native void nativeConstructor(Object paramObject);

    private native void nativeDestructor();

    public native void Cancel();

    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean Refresh(TMyTrainItem paramTDownPathItem);

    public native void Remove(int paramInt);

    public native boolean RequestMore();

    public native boolean RequestTrainApplyList();

    public native void SetRequestType(int paramInt);

    public native boolean Update(TMyTrainItem paramTDownPathItem);

    public native void nativeSetListener(Object paramObject);

    public int size()
    {
        return this.mItems.size();
    }

    public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener)
    {
        this.m_pListener1 = paramIMUpdateDataListener;
        // The listener is set on both sides: the Java field drives main-thread dispatch, and the
        // native side gets the same object.
        nativeSetListener(paramIMUpdateDataListener);
    }

    public TMyTrainItem get(int index) {
        try {
            TMyTrainItem localTMyTrainItem = (TMyTrainItem)this.mItems.get(index);
            return localTMyTrainItem;
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            // Out-of-range indices, negative ones included, log the requested index and current
            // size and then return null.
            Log.w("CMMyTrainList-Java", "TMyTrainItem get error. " + index + " of " + size());
        }return null;
    }

    // Called from native code; forwards the event to the main thread.
    private static void callback(Object obj, int msgWhat, int arg1, int arg2)
    {
        // obj is the WeakReference passed to nativeConstructor. If this list has already been
        // garbage collected, the event is logged and dropped.
        CMMyTrainList myTrainListObj = (CMMyTrainList)((WeakReference)obj).get();
        if (myTrainListObj == null) {
            Log.e("CMMyTrainList-Java", "CMMyTrainList obj from callback is null");
            return;
        }

        Message m = myTrainListObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
        // sendMessage queues the event on the main looper, so handleMessage runs later on the main
        // thread, not on the thread that called in.
        myTrainListObj.mHandler.sendMessage(m);
    }

    // Builds the wrapper without creating a native object.
    protected CMMyTrainList(int paramInt)
    {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMMyTrainList-Java", "[ CMMyTrainList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMMyTrainList.this.m_pListener1 != null)
                            CMMyTrainList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // This handler follows the same loading rule as the one in the public
                        // constructor. A change to one handler has to be repeated in the other.
                        int i = CMMyTrainList.this.mItems.size();
                        int nCount = CMMyTrainList.this.GetItemCount();
                        if (CMMyTrainList.this.IsRefresh()) {
                            CMMyTrainList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            TMyTrainItem localTMyTrainItem = CMMyTrainList.this.GetItem(k);
                            CMMyTrainList.this.mItems.add(localTMyTrainItem);
                        }
                        if (msg.arg1 != 100 && CMMyTrainList.this.m_pListener1 != null)
                            CMMyTrainList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TMyTrainItem>();
    }

    public CMMyTrainList()
    {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMMyTrainList-Java", "[ CMMyTrainList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMMyTrainList.this.m_pListener1 != null)
                            CMMyTrainList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // Fetching starts at the current cache size: with 15 cached and a native
                        // count of 25, indices 15 to 24 are read. If IsRefresh() is true, the
                        // cache is cleared and all 25 are read again. Without a refresh, a native
                        // count at or below the cache size adds nothing.
                        int i = CMMyTrainList.this.mItems.size();
                        int nCount = CMMyTrainList.this.GetItemCount();
                        if (CMMyTrainList.this.IsRefresh()) {
                            CMMyTrainList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            // Each item object returned by native code is appended as it is, with
                            // no check on its value.
                            TMyTrainItem localTMyTrainItem = CMMyTrainList.this.GetItem(k);
                            CMMyTrainList.this.mItems.add(localTMyTrainItem);
                        }
                        // An argument of 100 suppresses OnUpdateDataFinish. Other values reach the
                        // listener when one is set.
                        if (msg.arg1 != 100 && CMMyTrainList.this.m_pListener1 != null)
                            CMMyTrainList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TMyTrainItem>();

        // Called after mHandler and mItems are assigned, so a native callback that arrives right
        // away finds both ready.
        nativeConstructor(new WeakReference(this));
    }
}
