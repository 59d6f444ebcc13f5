/*
 * Mirrors a native one-to-one tutoring list in a Java ArrayList and relays native events to a
 * listener on the main thread. Native code calls the static callback with the weak reference given
 * at construction, and callback posts each event to mHandler. Code 1 reports progress, and code 2
 * copies new items from native storage into mItems before reporting completion. Form items are
 * read and written through native methods only and have no Java-side cache. Only the public
 * constructor creates the native object, as its last step.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMOneToOneTutoringList {
    private static final String TAG = "CMOneToOneTutoringList-Java";
    /**
     * Bound to the main looper, so listener calls made from it always run on the main thread.
     */
    private final Handler mHandler;
    protected int mNativeObj;
    private int mJniData;
    protected IMCommon.IMUpdateDataListener m_pListener1;
    /**
     * Java copy of the native list. The code-2 handler appends to it or rebuilds it, and get and
     * size read it.
     */
    private ArrayList<TOneToOneCatchItem> mItems;

    private native boolean GetItem(int paramInt, TOneToOneCatchItem paramTOneToOneCatchItem);

    private native TOneToOneCatchItem GetItem(int paramInt);

    private native int GetItemCount();

    private native void nativeConstructor(Object paramObject);

    private native void nativeDestructor();

    public native boolean AddOneItem();

    public native void Cancel();

    public native boolean ChangeUnCompleteItemSort();

    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    /**
     * Fills the caller's TFormPathItem from native state on each call. No Java field caches form
     * items, so repeated reads go to native code every time.
     */
    public native boolean GetFormItem(int paramInt1, int paramInt2, TFormPathItem paramTFormPathItem);

    public native int GetFromItemCount(int paramInt);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean Refresh(TOneToOneCatchItem paramTOneToOneCatchItem);

    public native void Remove(int paramInt);

    public native boolean RemoveFormItem(int paramInt1, int paramInt2);

    public native boolean RequestList(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

    public native boolean RequestMore();

    public native boolean SaveFormItem(int paramInt, TFormPathItem paramTFormPathItem);

    public native void SetRequestType(int paramInt);

    public native boolean Update(TOneToOneCatchItem paramTOneToOneCatchItem);

    public native void nativeSetListener(Object paramObject);

    public int size()
    {
        return this.mItems.size();
    }

    public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener)
    {
        this.m_pListener1 = paramIMUpdateDataListener;
        // The Java field drives main-thread dispatch, and native code gets the same listener
        // object.
        nativeSetListener(paramIMUpdateDataListener);
    }

    public TOneToOneCatchItem get(int index) {
        try {
            TOneToOneCatchItem localTOneToOneCatchItem = (TOneToOneCatchItem)this.mItems.get(index);
            return localTOneToOneCatchItem;
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            // Out-of-range indices, negative ones included, log the index and the current size and
            // then return null instead of throwing.
            Log.w("CMOneToOneTutoringList-Java", "TOneToOneCatchItem get error. " + index + " of " + size());
        }return null;
    }

    // Called from native code; forwards the event to the main thread.
    private static void callback(Object obj, int msgWhat, int arg1, int arg2)
    {
        // obj is the WeakReference given to nativeConstructor. If the list has been collected, the
        // event is logged and dropped.
        CMOneToOneTutoringList myOTOTListObj = (CMOneToOneTutoringList)((WeakReference)obj).get();
        if (myOTOTListObj == null) {
            Log.e("CMOneToOneTutoringList-Java", "CMOneToOneTutoringList obj from callback is null");
            return;
        }

        Message m = myOTOTListObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
        // The event is queued on the main looper, so listener calls never run directly on the
        // native calling thread.
        myOTOTListObj.mHandler.sendMessage(m);
    }

    public CMOneToOneTutoringList() {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMOneToOneTutoringList-Java", "[ CMOneToOneTutoringList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMOneToOneTutoringList.this.m_pListener1 != null)
                            CMOneToOneTutoringList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // Loading starts at the cache size: with 5 cached and GetItemCount()
                        // returning 12, indices 5 to 11 are appended. If IsRefresh() is true, the
                        // cache is cleared and all 12 are read from 0. Without a refresh, a count
                        // no larger than the cache adds nothing.
                        int i = CMOneToOneTutoringList.this.mItems.size();
                        int nCount = CMOneToOneTutoringList.this.GetItemCount();
                        if (CMOneToOneTutoringList.this.IsRefresh()) {
                            CMOneToOneTutoringList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            // The returned object is added as it is, with no check.
                            TOneToOneCatchItem localTOneToOneCatchItem = CMOneToOneTutoringList.this.GetItem(k);
                            CMOneToOneTutoringList.this.mItems.add(localTOneToOneCatchItem);
                        }
                        // An argument of 100 skips OnUpdateDataFinish. Other values reach the
                        // listener when one is set.
                        if (msg.arg1 != 100 && CMOneToOneTutoringList.this.m_pListener1 != null)
                            CMOneToOneTutoringList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TOneToOneCatchItem>();
        // Runs after mHandler, the listener field and mItems are assigned, so a callback arriving
        // right away finds them ready.
        nativeConstructor(new WeakReference(this));
    }

    // Builds the wrapper without creating a native object.
    protected CMOneToOneTutoringList(int paramInt) {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMOneToOneTutoringList-Java", "[ CMOneToOneTutoringList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMOneToOneTutoringList.this.m_pListener1 != null)
                            CMOneToOneTutoringList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    case 2:
                        // Same loading and dispatch rule as in the public constructor's handler.
                        // Both copies have to be kept in step.
                        int i = CMOneToOneTutoringList.this.mItems.size();
                        int nCount = CMOneToOneTutoringList.this.GetItemCount();
                        if (CMOneToOneTutoringList.this.IsRefresh()) {
                            CMOneToOneTutoringList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            TOneToOneCatchItem localTOneToOneCatchItem = CMOneToOneTutoringList.this.GetItem(k);
                            CMOneToOneTutoringList.this.mItems.add(localTOneToOneCatchItem);
                        }
                        if (msg.arg1 != 100 && CMOneToOneTutoringList.this.m_pListener1 != null)
                            CMOneToOneTutoringList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.mItems = new ArrayList<TOneToOneCatchItem>();
    }
}
