/*
 * Native-backed record with an ID, title and commit time, each read and written through native
 * calls. The public constructor creates the native object, finalize destroys it, and the protected
 * constructor creates none.
 */
package com.soldenor.mlplayer.business;

public class CMExamFailedListItem 
{
	protected int mNativeObj;
	
	protected CMExamFailedListItem(int nativeObj)
	{
		this.mNativeObj = 0;
	}
	
	public CMExamFailedListItem()
	{
		mNativeObj = 0;
		nativeConstructor();
	}
	
	protected void finalize() throws Throwable
	{
		nativeDestructor();
	}
	
	private native void nativeConstructor();
	
	private native void nativeDestructor();
	
	public native boolean SetID(String value);
	
	public native String GetID();
	
	public native boolean SetTitle(String value);
	
	public native String GetTitle();
	
	public native boolean SetCommitTime(String value);
	
	public native String GetCommitTime();
}
