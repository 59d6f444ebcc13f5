/*
 * Java mirror of a native paged agenda list: native methods issue requests, and the native layer
 * reports progress and new items through the static callback, which reposts them to a main-looper
 * Handler. On an item event the handler copies items from the native list into mItems. It either
 * appends just the new tail or, after a refresh, rebuilds from index zero, so size and get read
 * only this Java copy. The weak reference passed at construction lets the wrapper be collected,
 * after which finalize frees the native side.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 日程列表
 */

public class CMAgendaList {
    private final static String TAG = "CMAgendaList-Java";

    public CMAgendaList(){
        nativeConstructor(new WeakReference<CMAgendaList>(this));
    }

    // cppcheck-suppress noExplicitConstructor
    protected CMAgendaList(int nRes){
        // nothing
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    // 获取item数量
    public int size() {
        return mItems.size();
    }

    public TAgendaActivityItem get(int index) {
        TAgendaActivityItem iRet = null;
        try {
            // An out-of-range index logs a warning and yields null rather than throwing.
            iRet = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TAgendaActivityItem get error. " + index + " of " + size());
        }
        return iRet;
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener) {
        // Stored for the handler to call, and also handed to native code.
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    // 外部调用函数
    // 1.
    public native boolean RequestActivitytList(String strAction);
    // 2.
    public native boolean IsRunning();
    // 3.取消执行中的状态
    public native void Cancel();

    // cppcheck-suppress ConfigurationNotChecked
    public native boolean RequestMore();
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean IsEnd();
    // cppcheck-suppress ConfigurationNotChecked
    public native void SetRequestType(int nType);
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean Refresh(TAgendaActivityItem pItem);
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean Update(TAgendaActivityItem pItem);
    // cppcheck-suppress ConfigurationNotChecked
    private native int GetItemCount();
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean IsRefresh();
    // cppcheck-suppress ConfigurationNotChecked
    private native TAgendaActivityItem GetItem(int nIndex);
    // cppcheck-suppress ConfigurationNotChecked
    private native boolean GetItem(int nIndex, TAgendaActivityItem pCourseInfo);
    // cppcheck-suppress ConfigurationNotChecked
    public native void nativeSetListener(Object listener);
    // cppcheck-suppress ConfigurationNotChecked
    private native void nativeConstructor(Object weak_this);
    // cppcheck-suppress ConfigurationNotChecked
    private native void nativeDestructor();
    // cppcheck-suppress ConfigurationNotChecked
    public native void Remove(int nIndex);

    private static void callback(Object obj, int nType, int nParam1, int nParam2) {
        // A null referent means the wrapper has been collected, so the event is dropped.
        CMAgendaList pContenthandler = (CMAgendaList) ((WeakReference) obj).get();
        if (pContenthandler == null) {
            Log.e(TAG, "CMAgendaList obj from callback is null");
            return;
        }
        // 传递参数处理
        Message m = pContenthandler.mHandler.obtainMessage(nType, nParam1, nParam2, null);
        pContenthandler.mHandler.sendMessage(m);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
            case 1:     // 刷新进度
                if (m_pListener1 != null) {
                    // arg1 is forwarded unchanged as the progress value.
                    m_pListener1.OnUpdateDataProgress(m.arg1);
                }
                break;
            case 2:     // 返回item 
                // Assumes native items below the current local size were already copied. For
                // example, with 20 local and 30 native items, only indexes 20 to 29 are fetched.
                int iStart = mItems.size();                 // 本地列表起始index
                int iEnd   = GetItemCount();                // native内存列表结束
                // A refresh replaces the whole list, so every native item is copied again from
                // index 0.
                if (IsRefresh()) {                          // 判断是否刷新
                    mItems.clear();                         // 直接清除，内存中的添加
                    iStart = 0;                             // 从0开始添加
                } 
                // If the native count is not above iStart, the loop adds nothing.
                for(int i = iStart; i < iEnd; i++) {
                    TAgendaActivityItem pItem = GetItem(i);
                    mItems.add(pItem);
                }
                // When arg1 is 100, items are copied but no finish is reported; any other arg1 is
                // passed to the listener as the result.
                if (m.arg1 != 100 && 
                    m_pListener1 != null) {                 // 处理完成下载数据
                    m_pListener1.OnUpdateDataFinish(m.arg1);
                }
                break;
            default:
                Log.e(TAG, "[ CMAgendaList handleMessage ] Unknown type: " + m.what);
                break;
            }
        }
    };

    protected int mNativeObj = 0;   // 必须是int32型，存贮C++里面的对象指针
    // cppcheck-suppress unusedPrivateVariable
    private int mJniData = 0;       // 必须是int32型，存贮JNI层对象指针
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TAgendaActivityItem> mItems = new ArrayList<TAgendaActivityItem>();
}
