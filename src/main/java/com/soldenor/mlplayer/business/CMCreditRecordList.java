/*
 * Wraps a native list of credit records together with the user's point total and a credit mall
 * URL, all read and requested through native methods. The Java side keeps a cache of
 * TCreditRecordItem entries that size and get read. Events come in through the static callback,
 * which resolves the WeakReference given to nativeConstructor and posts (what, arg1, arg2) to a
 * main-looper Handler. That handler forwards progress and, once data is ready, extends or rebuilds
 * the cache before it notifies the listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMCreditRecordList 
{
	private static final String TAG = "CMCreditRecordList-Java";
	protected int mNativeObj;
	private int mJniData;
	
	protected IMCommon.IMUpdateDataListener m_pListener1;
	
	/**
	 * Changed only on the main thread by mHandler; it may hold fewer entries than GetItemCount
	 * until an event-2 message is processed.
	 */
	private ArrayList<TCreditRecordItem> mItems;
	
	public CMCreditRecordList()
	{
		mNativeObj = 0;
		mJniData = 0;
		
		m_pListener1 = null;
		
		mItems = new ArrayList<TCreditRecordItem>();
		
		// The weak reference keeps the callback path from holding this object; mHandler is already
		// set up because field initializers run before this body.
		nativeConstructor(new WeakReference<CMCreditRecordList>(this));
	}
	
	protected CMCreditRecordList(int nativeObj)
	{
		this.mJniData = 0;
		this.mNativeObj = 0;
		this.m_pListener1 = null;
		
		this.mItems = new ArrayList<TCreditRecordItem>();
	}
	
	protected void finalize() throws Throwable
	{
		nativeDestructor();
	}
	
	public int size()
	{
		return mItems.size();
	}
	
	/**
	 * Returns null, with a warning naming index and size, when index is outside the cache.
	 */
	public TCreditRecordItem get(int index)
	{
		TCreditRecordItem ret = null;
		
		try
		{
			ret = mItems.get(index);
		} catch (IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TCreditRecordItem get error. " + index + " of " + size());
		}
		
		return ret;
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pListener1)
	{
		m_pListener1 = pListener1;
		
		nativeSetListener(pListener1);
	}
	
	/**
	 * Called with the weak reference; if the object is already collected, the event is logged and
	 * ignored.
	 */
	private static void callback(Object obj, int what, int arg1, int arg2)
	{
		CMCreditRecordList mNativeInstance = (CMCreditRecordList) ((WeakReference<?>) obj).get();
		if(mNativeInstance == null)
		{
			Log.e(TAG, "CMCreditRecordList obj from callback is null");
	        return ;
	    }
		
		Message m = mNativeInstance.mHandler.obtainMessage(what, arg1, arg2, (Object) null);
		mNativeInstance.mHandler.sendMessage(m);
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			CMCreditRecordList mNativeInstance = CMCreditRecordList.this;
			
			int i, targetItemCount, nCount;
			
			switch(msg.what)
			{								
			case 1:
				// progress
				if(mNativeInstance.m_pListener1 != null)
				{
					mNativeInstance.m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				
				break;
			case 2:
				// data update finished
				targetItemCount = mNativeInstance.mItems.size();
				// Only entries past the cached count are fetched: 8 cached and 12 native adds
				// indices 8 to 11. A refresh clears the cache and reloads every native entry from
				// index 0.
				nCount = mNativeInstance.GetItemCount();
				
				if(mNativeInstance.IsRefresh())
				{
					mNativeInstance.mItems.clear();
					targetItemCount = 0;
				}
				
				for(i=targetItemCount; i<nCount; ++i)
				{
					mNativeInstance.mItems.add(mNativeInstance.GetItem(i));
				}
				
				// When arg1 is 100 the cache is still updated, but the listener gets no finish
				// call.
				if (msg.arg1 != 100)
				{
					if(mNativeInstance.m_pListener1 != null)
					{
						mNativeInstance.m_pListener1.OnUpdateDataFinish(msg.arg1);
					}
				}
				break;
			default:
				
				Log.e(TAG, "[ CMCreditRecordList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	private native void nativeConstructor(Object obj);
	
	private native void nativeDestructor();
	
	public native void nativeSetListener(Object listener);
	
	public native void SetRequestType(int requestType);
	
	public native boolean IsRunning();
	
	public native boolean IsEnd();
	
	public native boolean IsRefresh();
	
	public native boolean RequestMore();
	
	public native void Cancel();
	
	public native boolean Update(TCreditRecordItem item);
	
	public native boolean Refresh(TCreditRecordItem item);
	
	public native void Remove(int index);
	
	private native boolean GetItem(int index, TCreditRecordItem item);
	
	private native TCreditRecordItem GetItem(int index);
	
	private native int GetItemCount();
	
	public native boolean RequestCreditRecord();
	
	public native int GetMypoints();
	
	public native boolean SetMypoints(int nMypoints);
	
	public native String GetCreditMallUrl();
	
	public native boolean SetCreditMallUrl(String creditMallUrl);
	
}
