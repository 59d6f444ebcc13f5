/*
 * Wraps a native list of reading-home content and mirrors its items into a Java-side cache that
 * callers read through size and get. Native events arrive through the static callback, which turns
 * them into messages on a main-looper Handler. Type 1 forwards progress, type 2 pulls newly
 * available items from the native list and reports completion, and any other type is only logged.
 * The native object is created in the public constructor and released in finalize.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMReadingHomeContent {

	private final static String TAG = "CMReadingHomeContent-Java";
    protected int mNativeObj = 0;	
	private int mJniData = 0;	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	/**
	 * Changed only when message type 2 is handled, so it reflects the native list as of the last
	 * sync.
	 */
	private ArrayList<TReadingHomeContentItem> mItems = new ArrayList<TReadingHomeContentItem>();
	public CMReadingHomeContent() {		
		this.nativeConstructor(new WeakReference<CMReadingHomeContent>(this));
	}
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {		            
	            case 1:
	            	if (m_pListener1 != null)
	            		m_pListener1.OnUpdateDataProgress(msg.arg1);
	            	break;
	            case 2:
	            {
            	
	            	// If not a refresh, copying starts at the cached size: 10 cached and 15 native
	            	// items gives indexes 10 to 14; a refresh clears the cache and recopies from
	            	// 0.
	            	int begin = mItems.size();
	            	int size = GetItemCount();
	            	if(IsRefresh())
	            	{
	            		mItems.clear();
	            		begin = 0;
	            	}
	            	for (int i = begin; i < size; i++)
	            	{	
	            		mItems.add(GetItem(i));
	            	}
	
	            	// With arg1 equal to 100 the cache is synced but the listener is not told.
	            	if (msg.arg1 != 100)
	            	{
	            		if (m_pListener1 != null)
	            			m_pListener1.OnUpdateDataFinish(msg.arg1);
	            	}
	                break;
	            }		            
	            default:
	                Log.e(TAG, "[ CMReadingHomeContent handleMessage ] Unknown type: " + msg.what);
	        }

	    }
	};
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
	protected CMReadingHomeContent(int reference) {		
	}	
	private native void nativeConstructor(Object obj);
	private native void nativeDestructor();
	private native int  GetItemCount();
	private native TReadingHomeContentItem  GetItem(int index);
	private native boolean  GetItem(int index,TReadingHomeContentItem output);
	
	
	public int size(){
		return mItems.size();
	}
	
	public TReadingHomeContentItem get(int index) {
		TReadingHomeContentItem value = null;
		try
		{
			value = mItems.get(index); 
		}
		catch(IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TReadingHomeContentItem get error. " + index + " of " + size());
		}
		return value;
	}
	public native boolean RequestReadingRecordsList(String request);
	public native boolean  Refresh(TReadingHomeContentItem request);
	public native boolean  Update(TReadingHomeContentItem request);
	public native boolean  RequestMore();
	public native void  SetRequestType(int type);
	public native boolean  IsEnd();
	public native boolean  IsRefresh();	
	public native boolean  IsRunning();	
	public native void Cancel();	
	public native void  Remove(int index);
	public void SetListener(IMCommon.IMUpdateDataListener pListener1)
	{
		m_pListener1 = pListener1;
		// The listener is kept here for handler dispatch and also handed to the native object.
		nativeSetListener(pListener1);
	}
	public native void  nativeSetListener(Object pCallBack);
	
	
	@SuppressWarnings("unused")
	private static void callback(Object obj_ref, int type, int arg1, int arg2) {
	    CMReadingHomeContent client = (CMReadingHomeContent) ((WeakReference) obj_ref).get();
	    if (client == null) {
	        Log.e(TAG, "CMReadingHomeContent obj from callback is null");
	        return;
	    }

	    // Posting through the Handler moves delivery onto the main thread, whatever thread invoked
	    // callback.
	    Message m = client.mHandler.obtainMessage(type, arg1, arg2, null);	    
	    client.mHandler.sendMessage(m);
	}
}
