/*
 * Process-wide native list of CMExamFailedListItem entries: loading with LoadFromDB, adding,
 * removing, paging requests and clearing all run natively. GetInstance builds the single instance
 * on its first call, which also creates the native object, and returns that same object after
 * that. No Java-side cache exists, so GetItem fills an item the caller supplies.
 */
package com.soldenor.mlplayer.business;

public class CMExamFailedList 
{
	protected int mNativeObj;
	
	private static CMExamFailedList gCMExamFailedList = null;
	
	public static CMExamFailedList GetInstance()
	{
		if(gCMExamFailedList == null)
		{
			gCMExamFailedList = new CMExamFailedList();
		}
		return gCMExamFailedList;
	}
	
	/**
	 * Creates no native object, and its argument is not used.
	 */
	protected CMExamFailedList(int nativeObj)
	{
		this.mNativeObj = 0;
	}
	
	protected CMExamFailedList()
	{
		mNativeObj = 0;
		nativeConstructor();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		nativeDestructor();
	}
	
	private native void nativeConstructor();
	
	private native void nativeDestructor();
	
	public native boolean LoadFromDB();
	
	public native boolean AddExamFailed(CMExamFailedListItem item);
	
	public native boolean RemoveItem(CMExamFailedListItem item);
	
	public native void SetRequestType(int requestType);
	
	public native boolean IsRunning();
	
	public native boolean IsEnd();
	
	public native boolean IsRefresh();
	
	public native boolean RequestMore();
	
	public native void Cancel();
	
	public native boolean Update(CMExamFailedListItem item);
	
	public native boolean Refresh(CMExamFailedListItem item);
	
	public native void Remove(int index);
	
	public native boolean GetItem(int index, CMExamFailedListItem item);
	
	public native int GetItemCount();	
	
	public native void ClearAll();
}
