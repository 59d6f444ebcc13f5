/*
 * Keeps a Java-side copy of a list of project app items that native code loads in the background.
 * The constructor gives native code a weak reference to this object. Native code then calls the
 * static callback with an event type and two numbers, and the callback posts them to a Handler on
 * the main looper. There the event either reports progress or copies newly counted native items
 * into mItems and tells the listener, so size and get reflect only updates already handled on the
 * main thread.
 */
package com.soldenor.mlplayer.business;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMProjectAppList {
    private static final String TAG = "CMProjectAppList-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TProjectAppItem> mItems = new ArrayList<TProjectAppItem>();
    private native void nativeConstructor(Object Obj);

    private native void nativeDestructor();

    private native int GetItemCount();

    private native TProjectAppItem GetItem(int index);

    private native boolean GetItem(int index, TProjectAppItem rst);

    public native boolean Update(TProjectAppItem item);

    public native boolean Refresh(TProjectAppItem item);

    public native void Remove(int index);

    public native void Cancel();

    public native boolean IsRunning();

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean RequestMore();

    public native void SetRequestType(int type);

    public native boolean GetProjectAppList(String project_ID);
    /**
     * 回调函数，将多线程的数据访问，统一到UI线程。
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // list data updated
                case 2:
                {
                    // Copying resumes after the items already held: with 20 copied and a native
                    // count of 30, indices 20 to 29 are fetched. On a refresh the copy is cleared
                    // and all 30 are fetched from index 0.
                    int nSrcIndex = mItems.size();
                    int nDstIndex = GetItemCount();
                    if (IsRefresh())
                    {
                        mItems.clear();
                        nSrcIndex = 0;
                    }
                    for (int index = nSrcIndex; index < nDstIndex; index++)
                    {
                        mItems.add(GetItem(index));
                    }
                    // An arg1 of 100 still updates mItems but sends no finish notification.
                    if (msg.arg1 != 100)
                    {
                        if (m_pListener1 != null)
                        {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                }

                // progress report
                case 1:
                {
                    if (m_pListener1 != null)
                    {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                }

                default:
                    Log.e(TAG, "[ CMProjectAppList handleMessage ] Unknown type: " + msg.what);
            }
        }
    };
    public CMProjectAppList()
    {
        // The weak reference lets native code reach this list without keeping it alive.
        nativeConstructor(new WeakReference<>(this));
    }

    /**
     * Skips nativeConstructor, so no weak reference to this instance is handed to native code.
     */
    protected CMProjectAppList(int i)
    {
    }
    @Override
    protected void finalize() throws Throwable
    {
        // nativeDestructor is called only here, when the object is finalized.
        nativeDestructor();
    }

    public int size()
    {
        return mItems.size();
    }

    public TProjectAppItem get(int index)
    {
        TProjectAppItem item = null;
        try
        {
            // An out-of-range index is logged and yields null instead of throwing, so callers must
            // check the result.
            item = mItems.get(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.w(TAG, "TProjectAppItem get error. " + index + " of " + size());
        }
        return item;
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener)
    {
        m_pListener1 = pListener;
        // The listener is kept here for main-thread notifications and is also handed to native
        // code.
        nativeSetListener(m_pListener1);
    }

    public native void nativeSetListener(Object Listener);

    private static void callback(Object Obj, int type, int param1, int param2)
    {
        // Obj must be the WeakReference passed to nativeConstructor. It is empty once this list
        // has been collected, and the event is then dropped.
        CMProjectAppList ListObj = ((WeakReference<CMProjectAppList>) Obj).get();
        if (ListObj == null)
        {
            Log.e(TAG, "CMProjectAppList obj from callback is null");
            return;
        }

        // The event is posted instead of handled inline, so that mItems is only changed on the
        // main looper.
        Message msg = ListObj.mHandler.obtainMessage(type, param1, param2, null);
        ListObj.mHandler.sendMessage(msg);
    }}
