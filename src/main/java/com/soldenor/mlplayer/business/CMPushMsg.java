/*
 * Holds a process-wide list of push messages, copied from native code into mItems on the main
 * thread. GetInstance returns the one shared object. LoadFromDB, LoadMore, RequestMore,
 * SetMsgRead, AddPushMsg, RemoveItem and ClearCache are native calls. Events arrive through
 * callback at mHandler: type 2 refreshes or extends mItems before OnUpdateDataFinish, and type 1
 * reports progress. Native changes show up in size and get only after a later type-2 event is
 * handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMPushMsg {
    /**
     * Shared instance, set on the first GetInstance call and never cleared by this class.
     */
    private static       CMPushMsg gCMPushMsg = null;

    protected int                        mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMPushMsg-Java";
    protected IMCommon.IMUpdateDataListener       m_pListener1 = null;
    private ArrayList<TPushItem>         mItems = new ArrayList<TPushItem>();

    /**
     * The first call builds the instance and registers it natively; later calls return the same
     * object.
     */
    public static CMPushMsg GetInstance() {
        if (gCMPushMsg == null) {
            gCMPushMsg = new CMPushMsg();
        }

        return gCMPushMsg;
    }

    /**
     * Protected, so classes outside this package that are not subclasses must go through
     * GetInstance. The weak reference lets callback skip events after the object is collected.
     */
    protected CMPushMsg(){
        nativeConstructor(new WeakReference(this));
    }

    /**
     * Makes an instance with no native registration; the argument is not kept.
     */
    protected CMPushMsg(int mNativeObj){
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }

    /**
     * Returns null, after a logged warning, for any index outside the cached range.
     */
    public TPushItem get(int index){
        TPushItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TPushItem get error. " + index + " of " + this.size());
        }
        return item;
    }

    public void  SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native boolean IsRunning();
    public native void Cancel();
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void Remove(int position);
    public native boolean Refresh(TPushItem item);
    public native boolean Update(TPushItem item);
    private native TPushItem GetItem(int position);
    private native int GetItemCount();
    public native boolean LoadFromDB();
    public native boolean LoadMore();
    public native int GetUnReadCount();
    public native boolean SetMsgRead(String msgID);
    public native boolean AddPushMsg(TPushItem item);
    public native boolean RemoveItem(int position);
    public native boolean ClearCache();
    private native boolean GetItem(int position, TPushItem helperItem);
    public native void nativeSetListener(Object pListenner);


    /**
     * Posts the event to the main-looper handler so mItems is only touched on the main thread; a
     * cleared weak reference means the event is logged and dropped.
     */
    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMPushMsg obj = (CMPushMsg)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMPushMsg obj from callback is null");
            return;
        }
        Message msg = obj.mHandler.obtainMessage(type, arg1, arg2, null);
        obj.mHandler.sendMessage(msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // Example: 5 cached messages and a native count of 8 appends positions 5 to 7;
                    // if IsRefresh is true, all 8 are fetched again from position 0.
                    int oldCount = mItems.size();
                    int count = GetItemCount();
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for(int i = oldCount; i < count; i++){
                        TPushItem item = GetItem(i);
                        mItems.add(item);
                    }

                    // an arg1 of 100 skips the finish callback
                    if(msg.arg1 != 100){
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                default:
                    Log.e(TAG,
                            "[ CMPushMsg handleMessage ] Unknown type: "
                                    + msg.what);

                    break;
            }
        }
    };


}
