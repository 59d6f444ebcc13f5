/*
 * Java side of a native object that uploads experience posts: pictures are added or removed by
 * index, then a post is edited or published, all through native methods. The public constructor
 * hands the native layer a weak reference to this object. Native code reports back through the
 * static callback, which reposts each event to a main-looper Handler, so the listener runs on the
 * UI thread. finalize frees the native side, while the protected int constructor does no native
 * setup at all.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发表体验内容
 */

public class CMAddExperience {
    private final static String TAG = "CMAddExperience-Java";

    public CMAddExperience(){
        // The weak reference lets the garbage collector reclaim this wrapper even while native
        // code keeps the handle; callback then finds a null referent and drops the event.
        nativeConstructor(new WeakReference<CMAddExperience>(this));
    }

    // cppcheck-suppress noExplicitConstructor
    protected CMAddExperience(int nRes){
        // nothing
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs on the finalizer thread when the wrapper is collected, releasing the native
        // counterpart.
        nativeDestructor();
    }

    // 获取item数量
    public int size() {
        return mItems.size();
    }

    public TAddExperienceItem get(int index) {
        TAddExperienceItem iRet = null;
        // An out-of-range index is logged and null is returned instead of throwing, so callers
        // must check for null.
        try {
            iRet = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TAddExperienceItem get error. " + index + " of " + size());
        }
        return iRet;
    }

    public void SetListener(IMCommon.IMSimpleResultListener pListener) {
        // The listener is kept in Java for handleMessage to call and is also passed to native
        // code.
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    // 外部调用函数
    // 1.添加图片，绝对路径.
    public native boolean AddPic(String strPicPath);
    // 2.编辑帖子，帖子ID.
    public native boolean EditPost(String strPositionId, String strParam);
    // 3.发布帖子
    public native boolean PublishPost(String strPositionId, String strParam, String strPicPath);
    // 4.是否在执行中
    public native boolean IsRunning();
    // 5.取消执行中的状态
    public native void Cancel();
    // 6.清除formdata
    public native void ClearFormData();
    // 7.删除指定图片
    public native void Remove(int nIndex);

    // cppcheck-suppress ConfigurationNotChecked
    public native int getPostTotalCount();     // 获取帖子数
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean RequestMore();
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean IsEnd();
    // cppcheck-suppress ConfigurationNotChecked
    public native void SetRequestType(int nType);
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean Refresh(TAddExperienceItem pItem);
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean Update(TAddExperienceItem pItem);
    // cppcheck-suppress ConfigurationNotChecked
    private native int GetItemCount();
    // cppcheck-suppress ConfigurationNotChecked
    public native boolean IsRefresh();
    // cppcheck-suppress ConfigurationNotChecked
    private native TAddExperienceItem GetItem(int nIndex);
    // cppcheck-suppress ConfigurationNotChecked
    private native boolean GetItem(int nIndex, TAddExperienceItem csInfo);
    // cppcheck-suppress ConfigurationNotChecked
    public native void nativeSetListener(Object listener);
    // cppcheck-suppress ConfigurationNotChecked
    private native void nativeConstructor(Object weak_this);
    // cppcheck-suppress ConfigurationNotChecked
    private native void nativeDestructor();

    private static void callback(Object obj, int nType, int nParam1, int nParam2) {
        // obj is the WeakReference given to nativeConstructor; its referent is null once the
        // wrapper has been collected.
        CMAddExperience pContenthandler = (CMAddExperience) ((WeakReference) obj).get();
        if (pContenthandler == null) {
            Log.e(TAG, "CMAddExperience obj from callback is null");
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
            // This is the only handled type: arg1 is passed to the listener as the request's
            // result code. Every other type is only logged.
            case 3:     // 网络请求成功/失败
                if (m_pListener1 != null) {     // 发送添加体验内容返回码
                    m_pListener1.OnRequestFinish(m.arg1);
                }
                break;
            default:
                Log.e(TAG, "[ CMAddExperience handleMessage ] Unknown type: " + m.what);
                break;
            }
        }
    };

    protected int mNativeObj = 0;   // 必须是int32型，存贮C++里面的对象指针
    // cppcheck-suppress unusedPrivateVariable
    private int mJniData = 0;       // 必须是int32型，存贮JNI层对象指针
    protected IMCommon.IMSimpleResultListener m_pListener1 = null;
    private ArrayList<TAddExperienceItem> mItems = new ArrayList<TAddExperienceItem>();
}
