/*
 * Mirrors a native contacts list in Java and delivers its progress and completion events to one
 * update listener on the main thread. The native side gets a weak reference at construction and
 * reports events through the static callback, which posts them to mHandler. On a finish event the
 * handler copies new native items into mItems, which size(), get() and Remove() then use. Only
 * event codes 1 and 2 are handled, and any other code is logged as unknown.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMContacts {

	private static final String TAG = "CMContacts-Java";

	/**
	 * Running on the main looper keeps listener calls and every mItems change made here on one
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) { // 1 显式设置下mainlooper

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
	    		case 1 :
	    			if ( null != m_pListener1) {
	    				m_pListener1.OnUpdateDataProgress(msg.arg1);
	    			}
	    			break;
	    			
	    		case 2 :
	    			// With 5 local items and a native count of 8, indices 5, 6 and 7 are fetched.
	    			// After a refresh, the list is rebuilt from index 0.
	    			int oldCount = mItems.size();
	                int newCount = GetItemCount();
	                
	                if (IsRefresh()) {
	                    mItems.clear();
	                    oldCount = 0;
	                }
	                
	                // Each item is filled through GetItem(i, item) and added only if that call
	                // returns true. A failed index is skipped, so mItems can end up shorter than
	                // the native count.
	                for (int i=oldCount; i<newCount; i++) {
						TContactsItem item = new TContactsItem();
						if (GetItem(i, item))
	                        mItems.add(item);
	                }

	                // arg1 为 100 时不通知完成
	                if (100 != msg.arg1 && null != m_pListener1) {
	                    m_pListener1.OnUpdateDataFinish(msg.arg1);
	                }
	    			break;
	    			
				default:
	    			Log.e(TAG, "[ CMContacts handleMessage ] Unknown type: " + msg.what);
					break;
			}
		}
	};
	
	// c++ data pointer
    protected int mNativeObj = 0;
    
    // JNI data
    private int mJniData = 0;
    
    private native void nativeConstructor(Object contactsWeak);
    private native void nativeDestructor();
    
    @SuppressWarnings("unused")
    protected CMContacts(int obj) {
        // called by JNI pass in the obj reference to current java object    	
    }
    
    public CMContacts(IMCommon.IMUpdateDataListener listener) {
        // The listener is set before nativeConstructor, so it is already in place when the native
        // side can first raise events.
        m_pListener1 = listener;
        nativeConstructor(new WeakReference<CMContacts>(this));
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Frees the native counterpart when this object is finalized.
        nativeDestructor();
    }
    
    public native void Cancel();
    public native boolean Refresh(TContactsItem item);
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void SetRequestType(int requestType);    
    public native boolean QuickSearch(String name);
    public native boolean Search(String name);
    public native boolean SearchByCategory(String name,String category);
    public native boolean RequestById(String id);
    public native boolean RequestByJid(String jid);
    public native boolean RequestMore();
    public native boolean SearchByAuthority(String name, String contacts, String category);
    public native boolean QuickSearchByAuthority(String name, String contacts, String category);
    public void Remove(int idx) {
        // The native entry is removed before the local one, so the index must be valid in both
        // lists.
        nativeRemove(idx);
        mItems.remove(idx);
    }
    private native void nativeRemove(int idx);
    
    private native boolean GetItem(int idx, TContactsItem item);    
    private native int GetItemCount();
    
    public native boolean Update(TContactsItem task);

    public native boolean isAdded( TContactsItem task);    
    public native boolean addRecentContact( TContactsItem task);    
    public native boolean getRecentContacts();
    
    public native boolean RequestOccupantsList(String ids);
    public native boolean RequestTrainList(String ids);

    private ArrayList<TContactsItem>  mItems = new ArrayList<TContactsItem>();
    
    public int size() {
        return mItems.size();
    }
    
    /**
     * Out-of-range indices give null and a warning log instead of an exception.
     */
    public TContactsItem get(int idx) {
    	try{
    		return mItems.get(idx);
    	}catch(IndexOutOfBoundsException e) {
    		Log.w(TAG, "TContactsItem get error. " + idx + " of " + size());
    		return null;
    	}
    }
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    public void SetListener(IMCommon.IMUpdateDataListener listener) {
    	// The listener is stored for the handler and also given to native code. A null listener
    	// just silences events 1 and 2.
    	m_pListener1 = listener;
    	nativeSetListener(listener);
    }
    public native void nativeSetListener(Object listener);
    
    // called by JNI
    @SuppressWarnings("unused")
    private static void callback(Object contactListRef, int i, int arg1, int arg2) {
    	// A cleared weak reference means the list was collected, so the event is discarded.
    	WeakReference weakThiz = (WeakReference) contactListRef;
        CMContacts contactList = (CMContacts) weakThiz.get();
        if (null == contactList) {
        	Log.e(TAG, "CMContacts obj from callback is null");
        	return;
        }
        
        // Posting defers handling to the main thread. Code i becomes msg.what, and arg1 carries
        // the progress or finish value.
        Message message = contactList.mHandler.obtainMessage(i, arg1, arg2, null); 
        contactList.mHandler.sendMessage(message);
    }    
	
}
