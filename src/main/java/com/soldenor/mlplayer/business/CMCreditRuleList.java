/*
 * Wraps a native list of credit rules: requests, paging and item edits are native, and the Java
 * side caches TCreditRuleItem entries for size and get. Native events come through the static
 * callback, which resolves the WeakReference given to nativeConstructor and posts them to a
 * Handler on the main looper. Event 1 reports progress. Event 2 brings the cache in line with the
 * native count and then notifies the listener, except when arg1 is 100.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMCreditRuleList 
{
	private static final String TAG = "CMCreditRuleList-Java";
	protected int mNativeObj;
	private int mJniData;
	
	protected IMCommon.IMUpdateDataListener m_pListener1;
	
	/**
	 * Written only by the event-2 handler branch, so it reflects native data as of the last
	 * completed update.
	 */
	private ArrayList<TCreditRuleItem> mItems;
	
	public CMCreditRuleList()
	{
		mNativeObj = 0;
		mJniData = 0;
		
		m_pListener1 = null;
		
		mItems = new ArrayList<TCreditRuleItem>();
		
		// Passing a weak reference means native callbacks never keep this wrapper alive; mHandler
		// already exists at this point.
		nativeConstructor(new WeakReference<CMCreditRuleList>(this));
	}
	
	protected CMCreditRuleList(int nativeObj)
	{
		this.mJniData = 0;
		this.mNativeObj = 0;
		this.m_pListener1 = null;
		
		this.mItems = new ArrayList<TCreditRuleItem>();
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
	 * An out-of-range index is logged and answered with null rather than an exception.
	 */
	public TCreditRuleItem get(int index)
	{
		TCreditRuleItem ret = null;
		
		try
		{
			ret = mItems.get(index);
		} catch (IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TCreditRuleItem get error. " + index + " of " + size());
		}
		
		return ret;
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pListener1)
	{
		m_pListener1 = pListener1;
		
		nativeSetListener(pListener1);
	}
	
	/**
	 * A collected target turns the event into a logged no-op.
	 */
	private static void callback(Object obj, int what, int arg1, int arg2)
	{
		CMCreditRuleList mNativeInstance = (CMCreditRuleList) ((WeakReference<?>) obj).get();
		if(mNativeInstance == null)
		{
			Log.e(TAG, "CMCreditRuleList obj from callback is null");
	        return ;
	    }
		
		Message m = mNativeInstance.mHandler.obtainMessage(what, arg1, arg2, (Object) null);
		mNativeInstance.mHandler.sendMessage(m);
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			CMCreditRuleList mNativeInstance = CMCreditRuleList.this;
			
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
				// New entries are appended from the cached size up to the native count; with a
				// refresh the cache is emptied first, so 5 native entries give exactly 5 cached
				// ones.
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
				
				// Code 100 refreshes the cache silently, without OnUpdateDataFinish.
				if (msg.arg1 != 100)
				{
					if(mNativeInstance.m_pListener1 != null)
					{
						mNativeInstance.m_pListener1.OnUpdateDataFinish(msg.arg1);
					}
				}
				break;
			default:
				
				Log.e(TAG, "[ CMCreditRuleList handleMessage ] Unknown type: " + msg.what);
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
	
	public native boolean Update(TCreditRuleItem item);
	
	public native boolean Refresh(TCreditRuleItem item);
	
	public native void Remove(int index);
	
	private native boolean GetItem(int index, TCreditRuleItem item);
	
	private native TCreditRuleItem GetItem(int index);
	
	private native int GetItemCount();
	
	public native boolean RequestCreditRuleList();
	
}
