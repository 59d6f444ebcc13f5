/*
 * Mirrors a native list of project tasks on the Java side. It also exposes summary values held
 * natively, the completed and total counts and the stage id and name, which are read and set
 * straight through native calls. A load is started with GetProjectTaskList or
 * GetProjectTaskListByStatus. Native code reports back through the static callback, which posts
 * each event to a Handler on the main looper. That handler forwards progress, or pulls new items
 * into mItems and notifies the listener, so size and get see items only after that step has run.
 */
package com.soldenor.mlplayer.business;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMProjectTaskList {
    private static final String TAG = "CMProjectTaskList-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0;
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TProjectTaskItem> mItems = new ArrayList<TProjectTaskItem>();
    private native void nativeConstructor(Object Obj);

    private native void nativeDestructor();

    private native int GetItemCount();

    private native TProjectTaskItem GetItem(int index);

    private native boolean GetItem(int index, TProjectTaskItem rst);

    public native boolean Update(TProjectTaskItem item);

    public native boolean Refresh(TProjectTaskItem item);

    public native void Remove(int index);

    public native void Cancel();

    public native boolean IsRunning();

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean RequestMore();

    public native void SetRequestType(int type);

    /**
     * 获取项目的任务列表信息
     *
     * @param projectId 项目id
     * @param type      类型
     */
    public native boolean GetProjectTaskList(String projectId, String type);

    /**
     * 改变任务状态
     *
     * @param existId 任务id
     * @param doWhat  状态
     */
    public native boolean EnterProjectTask(String existId, String doWhat, String mail);

    /**
     * 根据完成状态筛选任务列表
     * @param classId 项目id
     * @param type  类型
     * @param finished 完成状态
     */
    public native boolean GetProjectTaskListByStatus(String classId, String type, String finished);

    /**
     * These counts and stage values are not stored in mItems and the handler never touches them;
     * each getter and setter goes directly to native code.
     */
    public native int GetCompletedCount();

    public native boolean SetCompletedCount(int CompletedCount);

    public native int GetTotalCount();

    public native boolean SetTotalCount(int TotalCount);

    public native String GetStageId();

    public native boolean SetStageId(String StageId);

    public native String GetStageName();

    public native boolean SetStageName(String StageName);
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
                    // New items are appended from the current copy size up to the native count:
                    // with 5 held and a count of 12, indices 5 to 11 are added. If IsRefresh is
                    // true, the copy is cleared and indices 0 to 11 are fetched instead.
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
                    // When arg1 is 100, the items are still copied but the listener gets no finish
                    // call.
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
                    // Progress goes straight to the listener and leaves mItems unchanged.
                    if (m_pListener1 != null)
                    {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                }

                default:
                    Log.e(TAG, "[ CMProjectTaskList handleMessage ] Unknown type: " + msg.what);
            }
        }
    };
    public CMProjectTaskList()
    {
        // Native code receives only a weak reference, so pending callbacks do not prevent this
        // list from being collected.
        nativeConstructor(new WeakReference<>(this));
    }

    /**
     * This constructor does not call nativeConstructor, so native code gets no reference to this
     * instance.
     */
    protected CMProjectTaskList(int i)
    {
    }
    @Override
    protected void finalize() throws Throwable
    {
        // Finalization is the only place that calls nativeDestructor.
        nativeDestructor();
    }

    public int size()
    {
        return mItems.size();
    }

    public TProjectTaskItem get(int index)
    {
        TProjectTaskItem item = null;
        try
        {
            // Asking for an index outside the copy logs a warning and returns null rather than
            // throwing.
            item = mItems.get(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.w(TAG, "TProjectTaskItem get error. " + index + " of " + size());
        }
        return item;
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener)
    {
        m_pListener1 = pListener;
        // The same listener is stored for the main-thread handler and also passed to native code.
        nativeSetListener(m_pListener1);
    }

    public native void nativeSetListener(Object Listener);

    private static void callback(Object Obj, int type, int param1, int param2)
    {
        // The cast requires Obj to be the WeakReference passed to nativeConstructor. If the list
        // has already been collected, the reference is empty, and the event is logged and
        // discarded.
        CMProjectTaskList ListObj = ((WeakReference<CMProjectTaskList>) Obj).get();
        if (ListObj == null)
        {
            Log.e(TAG, "CMProjectTaskList obj from callback is null");
            return;
        }

        // The event is posted rather than processed on the calling thread, so every change to
        // mItems happens on the main looper.
        Message msg = ListObj.mHandler.obtainMessage(type, param1, param2, null);
        ListObj.mHandler.sendMessage(msg);
    }}
