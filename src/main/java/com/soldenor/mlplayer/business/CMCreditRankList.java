/*
 * Wraps a native credit ranking list: requests, paging state and the current user's rank, credit,
 * name and image are native, while the Java side caches the ranking entries and reports events to
 * one listener. Native events reach the static callback as (what, arg1, arg2) through the
 * WeakReference given to nativeConstructor, and are posted to a main-looper Handler. Event 1
 * forwards progress. Event 2 copies newly available entries into mItems, then reports completion
 * unless arg1 is 100.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMCreditRankList
{
	private static final String TAG = "CMCreditRankList-Java";
	protected int mNativeObj;
	private int mJniData;
	
	protected IMCommon.IMUpdateDataListener m_pListener1;
	
	/**
	 * Filled only by the event-2 branch; size and get read this cache, not the native list.
	 */
	private ArrayList<TCreditRankItem> mItems;
	
	public CMCreditRankList()
	{
		mNativeObj = 0;
		mJniData = 0;
		
		m_pListener1 = null;
		
		mItems = new ArrayList<TCreditRankItem>();
		
		// The WeakReference lets callbacks find this object without keeping it alive; mHandler is
		// a field initializer, so it is ready before this call.
		nativeConstructor(new WeakReference<CMCreditRankList>(this));
	}
	
	protected CMCreditRankList(int nativeObj)
	{
		this.mJniData = 0;
		this.mNativeObj = 0;
		this.m_pListener1 = null;
		
		this.mItems = new ArrayList<TCreditRankItem>();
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
	 * An index out of range gives null and a logged warning instead of an exception.
	 */
	public TCreditRankItem get(int index)
	{
		TCreditRankItem ret = null;
		
		try
		{
			ret = mItems.get(index);
		} catch (IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TCreditRankItem get error. " + index + " of " + size());
		}
		
		return ret;
	}
	
	/**
	 * Stored for mHandler and also handed to native; with null, progress and finish events are not
	 * delivered on the Java side.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener1)
	{
		m_pListener1 = pListener1;
		
		nativeSetListener(pListener1);
	}
	
	/**
	 * A cleared reference means the object was collected; the event is logged and dropped.
	 */
	private static void callback(Object obj, int what, int arg1, int arg2)
	{
		CMCreditRankList mNativeInstance = (CMCreditRankList) ((WeakReference<?>) obj).get();
		if(mNativeInstance == null)
		{
			Log.e(TAG, "CMCreditRankList obj from callback is null");
	        return ;
	    }
		
		Message m = mNativeInstance.mHandler.obtainMessage(what, arg1, arg2, (Object) null);
		mNativeInstance.mHandler.sendMessage(m);
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			CMCreditRankList mNativeInstance = CMCreditRankList.this;
			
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
				// Copying resumes at the cached size unless a refresh clears the cache first: 20
				// cached and 30 native entries append indices 20 to 29, while a refresh with 30
				// native entries reloads 0 to 29.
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
				
				// A result of 100 still updates the cache but sends no OnUpdateDataFinish.
				if (msg.arg1 != 100)
				{
					if(mNativeInstance.m_pListener1 != null)
					{
						mNativeInstance.m_pListener1.OnUpdateDataFinish(msg.arg1);
					}
				}
				break;
			default:
				
				Log.e(TAG, "[ CMCreditRankList handleMessage ] Unknown type: " + msg.what);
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
	
	public native boolean Update(TCreditRankItem item);
	
	public native boolean Refresh(TCreditRankItem item);
	
	public native void Remove(int index);
	
	private native boolean GetItem(int index, TCreditRankItem item);
	
	private native TCreditRankItem GetItem(int index);
	
	private native int GetItemCount();
	
	public native boolean RequestCreditRankList(int range);
	
	public native int GetRank();
	
	public native boolean SetRank(int value);
	
	public native int GetCredit();
	
	public native boolean SetCredit(int value);

	public native String GetName();

	public native boolean SetName(String value);

	public native String GetImage();

	public native boolean SetImage(String value);
}
