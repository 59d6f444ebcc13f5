/*
 * Keeps a Java copy of a special-topic task list whose requests and data live in a native object.
 * Native events reach the static callback, which posts them to a main-looper handler. A finish
 * message copies new native items into mItems, so size and get see native data only after that
 * message is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMSpecialTopicTaskList {
	static private final String TAG = "CMSpecialTopicTaskList-Java";
	/**
	 * Bound to the main looper, so listener calls and every change to mItems run on the main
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
				TSpecialTopicTaskItem midItem = null;
				midItem = GetItem(ii);
				mItems.add(midItem);
			}
			// A finish code of 100 still updates mItems but skips the listener.
			if (msg.arg1 != 100 && m_pListener1 != null)
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			break;
	   	default:
		    Log.e(TAG, "[ CMSpecialTopicTaskList handleMessage ] Unknown type: " + msg.what);
		}
            }			    
	};	
    protected int mNativeObj = 0; // for CMSpecialTopicTaskList native instance
    private int mJniData = 0; // for save JniData ptr 
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TSpecialTopicTaskItem> mItems = new ArrayList<TSpecialTopicTaskItem>();
    
    public CMSpecialTopicTaskList() {
	    // A weak reference lets native code keep this object without stopping its collection.
	    nativeConstructor(new WeakReference<CMSpecialTopicTaskList>(this));
    }	    

    /**
     * Creates no native counterpart, unlike the public constructor.
     */
    protected CMSpecialTopicTaskList(int i) {
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weake_this);

    private native void nativeDestructor();

    public int size() 
    {
    	return mItems.size();
    }

    /**
     * Logs a warning and returns null for a position outside 0 to size() minus one.
     */
    public TSpecialTopicTaskItem get(int position) 
    {
    	TSpecialTopicTaskItem item = null;
    	try{
    		item = mItems.get(position);
    	}catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "TSpecialTopicTaskItem get error. " + position + " of " + size() );
        }
		return item;
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener) 
    { 
	    m_pListener1 = pListener;
	    nativeSetListener(pListener);
	    return; 
    }

    public native void nativeSetListener(Object pListener);
    
    private native int GetItemCount();
    
    private native TSpecialTopicTaskItem GetItem(int position);
    
    private native boolean GetItem(int position, TSpecialTopicTaskItem pItem);
    
    public native void Remove(int position);
    
    public native boolean Refresh(TSpecialTopicTaskItem pItem);
    
    public native boolean Update(TSpecialTopicTaskItem pItem);
    
    public native boolean SetTitle(String strTitle);
    public native String GetTitle();
    
    public native boolean SetDesc(String strDesc);
    public native String GetDesc();
    
    public native boolean SetHeadImage(String strHeadImage);
    public native String GetHeadImage();  
    
    public native boolean RequestTaskList(String strSpecialTopicID);
    
    public native boolean RequestMore();
    
    public native boolean IsRefresh();
    
    public native boolean IsEnd();
    
    public native boolean IsRunning();
    
    public native void Cancel();
    
    public native void SetRequestType(int requestType);
    
    private static void callback(Object Obj, int what, int arg1, int arg2) {
        // If the list has already been collected, the event is logged and dropped.
        CMSpecialTopicTaskList mgr = (CMSpecialTopicTaskList)((WeakReference)Obj).get();
        if (mgr == null) {
            Log.e(TAG, "CMSpecialTopicTaskList obj from callback is null");
        return;
        }

        Message message = mgr.mHandler.obtainMessage(what, arg1, arg2, null);
        mgr.mHandler.sendMessage(message);
    }
    
}
