/*
 * Holds a single process-wide native object that tracks, for each courseware ID string, a played
 * flag and a play time. GetInstance creates it on its first call and returns the same instance
 * after that. All reads and updates are native calls.
 */
package com.soldenor.mlplayer.business;

public class CMCourseWareState
{
	protected int mNativeObj;
	
	private static CMCourseWareState gCMCourseWareState = null;
	
	public static CMCourseWareState GetInstance()
	{
		if(gCMCourseWareState == null)
		{
			gCMCourseWareState = new CMCourseWareState();
		}
		return gCMCourseWareState;
	}
	
	/**
	 * Creates no native object, and its argument is not used.
	 */
	protected CMCourseWareState(int nativeObj)
	{
		this.mNativeObj = 0;
	}
	
	protected CMCourseWareState()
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
	
	/**
	 * 得到课件播放状态
	 */
	public native boolean GetIsPlayed(String coursewareId);
	
	/**
	 * 更新课件状态
	 */
	public native boolean UpdatePlayed(boolean bPlayed, String coursewareId);
	
	/**
	 * 得到课件播放时长
	 */
	public native int GetPlayTime(String coursewareId);
	
	/**
	 * 更新课件播放时长
	 */
	public native boolean UpdatePlayTime(int nPlayTime, String coursewareId);
	
}
