/*
 * Native-backed holder of an enterprise's title, ID and slogan. The public constructor creates the
 * native object, finalize destroys it, and every setter and getter is a native call.
 */
package com.soldenor.mlplayer.business;

public class CMEnterpriseInfo {
	protected int mNativeObj;
	
	/**
	 * Creates no native object, and its argument is not used.
	 */
	protected CMEnterpriseInfo(int NativeObj)
	{
		mNativeObj = 0;
	}
	
	public CMEnterpriseInfo()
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
	
	/**
	 * 设置企业名称
	 */
	public native boolean SetTitle(String value);
	
	/**
	 * 获取企业名称
	 */
	public native String GetTitle();
	
	/**
	 * 设置企业ID
	 */
	public native boolean SetID(String value);
	
	/**
	 * 获取企业ID
	 */
	public native String GetID();
	
	/**
	 * 设置企业宣传语
	 */
	public native boolean SetSlogan(String value);
	
	/**
	 * 获取企业宣传语
	 */
	public native String GetSlogan();
}
