/*
 * Keeps a main-thread copy of a native list of project team items. Requests such as GetList,
 * PickTeam and RequestMore are native methods, and events come back through callback, which posts
 * each one to mHandler on the main looper. A type-2 event copies new native items into mItems,
 * rebuilding the list when IsRefresh is true, and then notifies OnUpdateDataFinish. Type 1
 * forwards progress, and type 3 goes to the simple-result listener. size and get read only that
 * copy.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMProjectTeamList {
    protected int                        mNativeObj = 0;
    private int                          mJniData   = 0;
    private final static String          TAG = "CMProjectTeamList-Java";
    protected IMCommon.IMUpdateDataListener       m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener     m_pListener2 = null;
    private ArrayList<TProjectTeamItem>  mItems = new ArrayList<TProjectTeamItem>();

    public CMProjectTeamList(){
        // The weak reference lets this object be garbage-collected while the native side keeps the
        // handle, and callback drops events once the object is gone. Field initializers, mHandler
        // included, have already run at this point.
        nativeConstructor(new WeakReference(this));
    }

    /**
     * Skips nativeConstructor, so no weak reference is registered; the argument is not stored.
     */
    protected CMProjectTeamList(int mNativeObj){
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }

    /**
     * An index outside 0..size()-1, negative included, is logged and yields null, so callers must
     * check for null.
     */
    public TProjectTeamItem get(int index){
        TProjectTeamItem item = null;
        try {
            item = mItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "TProjectTeamItem get error. " + index + " of " + this.size());
        }
        return item;
    }

    /**
     * Stored here for handler dispatch and also passed to the native side; a null listener just
     * makes the handler skip that call.
     */
    public void  SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2){
        m_pListener1 = pListener1;
        m_pListener2 = pListener2;
        nativeSetListener(pListener1, pListener2);
    }

    private native void nativeConstructor(Object this_weak);
    private native void nativeDestructor();
    public native boolean GetList(String trainID);
    public native boolean PickTeam(String trainID, String teamID);
    public native void Cancel();
    public native boolean GetLocked();
    public native boolean SetLocked(boolean isLocked);
    public native boolean RequestMore();
    public native void SetRequestType(int type);
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native boolean IsRunning();
    public native void Remove(int position);
    public native boolean Refresh(TProjectTeamItem projectTeamItem);
    public native boolean Update(TProjectTeamItem projectTeamItem);
    private native boolean GetItem(int position, TProjectTeamItem helperItem);
    private native TProjectTeamItem GetItem(int position);
    private native int GetItemCount();
    public native void nativeSetListener(Object pListenner1, Object pListenner2);


    /**
     * Wraps the event in a Message with what=type, so listener calls and mItems updates always
     * happen on the main thread, whatever thread calls this.
     */
    private static void callback(Object weakSelf, int type, int arg1, int arg2){
        CMProjectTeamList obj = (CMProjectTeamList)((WeakReference)weakSelf).get();
        if(obj == null){
            Log.e(TAG, "CMProjectTeamList obj from callback is null");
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
                    int oldCount = mItems.size();
                    // Example: with 20 items cached and a native count of 35, positions 20 to 34
                    // are copied; after a refresh the copy restarts from 0. A count at or below
                    // the cached size adds nothing.
                    int count = GetItemCount();
                    if (IsRefresh()) {
                        mItems.clear();
                        oldCount = 0;
                    }
                    for(int i = oldCount; i < count; i++){
                        TProjectTeamItem item = GetItem(i);
                        mItems.add(item);
                    }
                    // an arg1 of 100 skips the finish callback
                    if(msg.arg1 != 100){
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                    break;
                case 3:
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMProjectTeamList handleMessage ] Unknown type: "
                            + msg.what);

                    break;
            }
        }
    };


}
