/*
 * Keeps a Java copy of a subordinate files detail list whose course, project and exam requests run
 * in a native object and share one item list. Native events go through the static callback to a
 * handler on the main looper, where progress is forwarded and a finish message pulls new CMItem
 * entries into mItems. size and get read only that copy, so results appear only after a finish
 * message is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMSubordinateFilesDetailList {
	static private final String TAG = "CMSubordinateFilesDetailList-Java";
	
	/**
	 * Runs on the main looper, so the listener is called and mItems changed only on the main
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // update progress
		    if(m_pListener1 != null)
			    m_pListener1.OnUpdateDataProgress(msg.arg1);
		    break;
		case 2: // update finished
		    // 将JNI中的上次List增量copy到mItems
				int iListSize = mItems.size();
				int iListNewSize = GetItemCount();
				if (IsRefresh()) {
					iListSize = 0;
					mItems.clear();
				}
			for (int ii = iListSize; ii < iListNewSize; ii++) {
				CMItem midItem = null;
				midItem = GetItem(ii);
				mItems.add(midItem);
			}
			// With a finish code of 100, mItems is updated but the listener is not told.
			if (msg.arg1 != 100 && m_pListener1 != null)
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			break;
	   	default:
		    Log.e(TAG, "[ CMSubordinateFilesDetailList handleMessage ] Unknown type: " + msg.what);
		}
            }			    
	};	
    protected int mNativeObj = 0; // for CMSubordinateFilesDetailList native instance
    private int mJniData = 0; // for save JniData ptr 
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<CMItem> mItems = new ArrayList<CMItem>();
    
    public CMSubordinateFilesDetailList() {
    	// Native code gets only a weak reference to this object, which callback resolves later.
    	nativeConstructor(new WeakReference<CMSubordinateFilesDetailList>(this));
    }	    

    /**
     * Builds the object without calling nativeConstructor.
     */
    protected CMSubordinateFilesDetailList(int i) {
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weake_this);

    private native void nativeDestructor();
    
    private native int GetItemCount();

    private native CMItem GetItem(int index);
    
    private native boolean GetItem(int index, CMItem pItem);
    
    public int size() 
    {
    	return mItems.size();
    }

    /**
     * Out-of-range positions, negatives included, give null and a logged warning.
     */
    public CMItem get(int position) 
    {
    	CMItem item = null;
    	try{
    		item = mItems.get(position);
    	}catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "CMItem get error. " + position + " of " + size() );
        }
		return item;
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener) 
    { 
	    // Stored here for the handler and also passed to native code.
	    m_pListener1 = pListener;
	    nativeSetListener(pListener);
	    return; 
    }

    public native void nativeSetListener(Object pListener);
    
    public native void Remove(int position);
    
    public native boolean Refresh(CMItem pItem);
    
    public native boolean Update(CMItem pItem);
    
    public native boolean SetName(String strName);
    
    public native String GetName();
    
    public native boolean SetStarttime(String strStarttime);
    
    public native String GetStarttime();
    
    public native boolean SetEndtime(String strEndtime);
    
    public native String GetEndtime();   
    
    public native boolean RequestOfCourseList(String relationId, String startTime, String endTime);
    
    public native boolean RequestOfProjectList(String relationId, String startTime, String endTime);
    
    public native boolean RequestOfExamList(String relationId, String startTime, String endTime);
    
    public native boolean RequestMore();
    
    public native int RequestTotalCount();
    
    public native boolean IsRefresh();
    
    public native boolean IsEnd();
    
    public native boolean IsRunning();
    
    public native void Cancel();
    
    public native void SetRequestType(int requestType);
    
    private static void callback(Object Obj, int what, int arg1, int arg2) {
        // Returns early with an error log when the list has been collected.
        CMSubordinateFilesDetailList mgr = (CMSubordinateFilesDetailList)((WeakReference)Obj).get();
        if (mgr == null) {
            Log.e(TAG, "CMSubordinateFilesDetailList obj from callback is null");
        return;
        }

        Message message = mgr.mHandler.obtainMessage(what, arg1, arg2, null);
        mgr.mHandler.sendMessage(message);
    }
    
}
