/*
 * Mirrors a native plate content list in a Java ArrayList and relays native events to two
 * listeners on the main thread. Native code calls the static callback with the weak reference
 * given at construction, and callback posts each event to mHandler. Code 1 reports list progress.
 * Code 2 copies new items from native storage into mItems and then reports completion. Code 3
 * reports a single request result to the second listener. Image, form and plate operations are
 * native calls whose outcome arrives through these same events.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("JniMissingFunction")
public class CMPlateContentList {
    private static final String TAG = "CMPlateContentList-Java";
    /**
     * Main-looper handler. Every listener call, for both listeners, goes through it on the main
     * thread.
     */
    private final Handler mHandler;
    protected int mNativeObj;
    private int mJniData;
    protected IMCommon.IMUpdateDataListener m_pListener1;
    /**
     * Receives OnRequestFinish for message code 3. The list listener handles codes 1 and 2.
     */
    protected IMCommon.IMSimpleResultListener m_pListener2;
    /**
     * Java copy of native items. Only the code-2 handler changes it, and get and size read it.
     */
    private ArrayList<TPlateContentItem> mItems;

    private native boolean GetItem(int paramInt, TPlateContentItem paramTPlateContentItem);

    private native TPlateContentItem GetItem(int paramInt);

    private native int GetItemCount();

    private native void nativeConstructor(Object paramObject);

    private native void nativeDestructor();

    public native boolean AddImage(String paramString);

    public native boolean AddPic(String paramString);

    public native void Cancel();

    public native void ClearFormData();

    public native void ClearImgData();

    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean IsRunning();

    public native boolean Refresh(TPlateContentItem paramTPlateContentItem);

    public native void Remove(int paramInt);

    public native boolean RequestDetailById(String paramString1, String paramString2);

    public native boolean RequestList(String paramString1, String paramString2, String paramString3);

    public native boolean RequestMore();

    public native void SetRequestType(int paramInt);

    public native boolean Update(TPlateContentItem paramTPlateContentItem);

    public native boolean changeImg(String paramString1, String paramString2, String paramString3);

    public native boolean creatOrEditPlate(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7);

    public native boolean operatingPlate(String paramString1, String paramString2, String paramString3);

    public native void nativeSetListener(Object paramObject1, Object paramObject2);

    public int size()
    {
        return this.mItems.size();
    }

    public void SetListener(IMCommon.IMUpdateDataListener paramIMUpdateDataListener, IMCommon.IMSimpleResultListener paramIMSimpleResultListener)
    {
        this.m_pListener1 = paramIMUpdateDataListener;
        this.m_pListener2 = paramIMSimpleResultListener;
        // Both listeners are stored for main-thread dispatch and passed together to native code.
        nativeSetListener(paramIMUpdateDataListener, paramIMSimpleResultListener);
    }

    public TPlateContentItem get(int index) {
        try {
            TPlateContentItem localTPlateContentItem = (TPlateContentItem)this.mItems.get(index);
            return localTPlateContentItem;
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            // Out-of-range indices, negative ones included, log a warning with the index and the
            // current size and then return null.
            Log.w("CMPlateContentList-Java", "TPlateContentItem get error. " + index + " of " + size());
        }return null;
    }

    // Called from native code; forwards the event to the main thread.
    private static void callback(Object obj, int msgWhat, int arg1, int arg2)
    {
        // Unwraps the WeakReference given to nativeConstructor. If the list has been collected,
        // the event is logged and dropped.
        CMPlateContentList catchContentListObj = (CMPlateContentList)((WeakReference)obj).get();
        if (catchContentListObj == null) {
            Log.e("CMPlateContentList-Java", "CMPlateContentList obj from callback is null");
            return;
        }

        Message m = catchContentListObj.mHandler.obtainMessage(msgWhat, arg1, arg2, null);
        // Queuing on the main looper hands the event to handleMessage on the main thread,
        // whichever thread called in.
        catchContentListObj.mHandler.sendMessage(m);
    }

    public CMPlateContentList() {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMPlateContentList-Java", "[ CMPlateContentList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMPlateContentList.this.m_pListener1 != null)
                            CMPlateContentList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    // Code 3 passes its first argument to the result listener and leaves mItems as
                    // it is.
                    case 3:
                        if (CMPlateContentList.this.m_pListener2 != null)
                            CMPlateContentList.this.m_pListener2.OnRequestFinish(msg.arg1);
                        break;
                    case 2:
                        // Fetching starts at the cached count: with 8 cached and GetItemCount()
                        // returning 20, indices 8 to 19 are appended. If IsRefresh() is true, the
                        // cache is cleared and all 20 are read from 0. A native count at or below
                        // the cache size adds nothing without a refresh.
                        int i = CMPlateContentList.this.mItems.size();
                        int nCount = CMPlateContentList.this.GetItemCount();
                        if (CMPlateContentList.this.IsRefresh()) {
                            CMPlateContentList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            // Each returned object is appended as it is.
                            TPlateContentItem localTPlateContentItem = CMPlateContentList.this.GetItem(k);
                            CMPlateContentList.this.mItems.add(localTPlateContentItem);
                        }
                        // An argument of 100 suppresses OnUpdateDataFinish. Any other value
                        // reaches the list listener when one is set.
                        if (msg.arg1 != 100 && CMPlateContentList.this.m_pListener1 != null)
                            CMPlateContentList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.m_pListener2 = null;
        this.mItems = new ArrayList<TPlateContentItem>();
        // Called last, so the handler, both listener fields and the cache exist before native code
        // can call back.
        nativeConstructor(new WeakReference(this));
    }

    // Builds the wrapper without creating a native object.
    protected CMPlateContentList(int paramInt) {
        this.mNativeObj = 0;

        this.mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        Log.e("CMPlateContentList-Java", "[ CMPlateContentList handleMessage ] Unknown type: " + msg.what); break;
                    case 1:
                        if (CMPlateContentList.this.m_pListener1 != null)
                            CMPlateContentList.this.m_pListener1.OnUpdateDataProgress(msg.arg1);
                        break;
                    // This copy of the dispatch matches the public constructor's handler for codes
                    // 1, 2 and 3. Changes belong in both.
                    case 3:
                        if (CMPlateContentList.this.m_pListener2 != null)
                            CMPlateContentList.this.m_pListener2.OnRequestFinish(msg.arg1);
                        break;
                    case 2:
                        int i = CMPlateContentList.this.mItems.size();
                        int nCount = CMPlateContentList.this.GetItemCount();
                        if (CMPlateContentList.this.IsRefresh()) {
                            CMPlateContentList.this.mItems.clear();
                            i = 0;
                        }
                        for (int k = i; k < nCount; ++k) {
                            TPlateContentItem localTPlateContentItem = CMPlateContentList.this.GetItem(k);
                            CMPlateContentList.this.mItems.add(localTPlateContentItem);
                        }
                        if (msg.arg1 != 100 && CMPlateContentList.this.m_pListener1 != null)
                            CMPlateContentList.this.m_pListener1.OnUpdateDataFinish(msg.arg1); break;
                }
            }
        };
        this.m_pListener1 = null;
        this.m_pListener2 = null;
        this.mItems = new ArrayList<TPlateContentItem>();
    }
}
