/*
 * Wraps a native course object: almost every getter, setter and request is a native method, while
 * the Java side keeps a cache of courseware items and forwards events to two listeners. The public
 * constructor gives nativeConstructor a WeakReference to itself. The static callback resolves that
 * reference and posts (what, arg1, arg2) to a Handler on the main looper, so listener calls and
 * changes to mItems happen on the main thread. On event 2 the handler copies newly available items
 * from native storage into mItems before reporting completion, and size and get read only that
 * cache.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMCourseInfo
{
	private static final String TAG = "CMCourseInfo-Java";
	protected int mNativeObj;
	private int mJniData;
	
	/**
	 * Kept in Java as well as passed to native, so that mHandler can call them on the main thread;
	 * either may be null, and then its events are dropped.
	 */
	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMRatingListener m_pListener2;
	
	/**
	 * Java copy of the native items, filled only by the event-2 branch of mHandler, so size() can
	 * lag GetItemCount until that message has been handled.
	 */
	private ArrayList<TCoursewareItem> mItems;
	
	public CMCourseInfo()
	{
		mNativeObj = 0;
		mJniData = 0;
		
		m_pListener1 = null;
		m_pListener2 = null;
		
		mItems = new ArrayList<TCoursewareItem>();
		
		// The weak reference lets the callback reach this object without keeping it alive.
		// mHandler is a field initializer and already exists here, so callbacks that arrive right
		// after this call can be posted.
		nativeConstructor(new WeakReference<CMCourseInfo>(this));
	}
	
	/**
	 * Unlike the public constructor it does not call nativeConstructor, and its argument is not
	 * used, so mNativeObj stays 0.
	 */
	protected CMCourseInfo(int NativeObj)
	{
		mNativeObj = 0;
		mJniData = 0;
		
		m_pListener1 = null;
		m_pListener2 = null;
		
		mItems = new ArrayList<TCoursewareItem>();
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
	 * Returns null instead of throwing when index is outside 0..size()-1, and logs index and size;
	 * get(5) on a 5-item cache logs "5 of 5" and returns null.
	 */
	public TCoursewareItem get(int index)
	{
		TCoursewareItem ret = null;
		
		try
		{
			ret = mItems.get(index);
		} catch (IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TCoursewareItem get error. " + index + " of " + size());
		}
		
		return ret;
	}
	
	/**
	 * Both listeners are replaced together, so passing null for one clears it on the Java side.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMRatingListener pListener2)
	{
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
		
		nativeSetListener(pListener1, pListener2);
	}
	
	/**
	 * obj must be a WeakReference to a CMCourseInfo, like the one given to nativeConstructor. A
	 * cleared reference is logged and the event is discarded. sendMessage only queues the event,
	 * so this may run on any thread.
	 */
	private static void callback(Object obj, int what, int arg1, int arg2)
	{
		CMCourseInfo mNativeInstance = (CMCourseInfo) ((WeakReference<?>) obj).get();
		if(mNativeInstance == null)
		{
			Log.e(TAG, "CMCourseInfo obj from callback is null");
	        return ;
	    }
		
		Message m = mNativeInstance.mHandler.obtainMessage(what, arg1, arg2, (Object) null);
		mNativeInstance.mHandler.sendMessage(m);
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whatever thread posted the
	 * message; unknown codes are only logged.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			CMCourseInfo mNativeInstance = CMCourseInfo.this;
			
			int i, targetItemCount, nCount;
			
			switch(msg.what)
			{
			case 6:
				// rating result
				if(mNativeInstance.m_pListener2 != null)
				{
					mNativeInstance.m_pListener2.OnRating(msg.arg1, msg.arg2);
				}
				
				break;
								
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
				// Appending starts at the cached size, so only items not yet copied are fetched:
				// with 10 cached and 14 native items, indices 10 to 13 are added.
				nCount = mNativeInstance.GetItemCount();
				
				// A refresh replaces the cache: it is cleared and refilled from index 0, so after
				// a refresh with 6 native items mItems holds exactly those 6. Without a refresh,
				// if nCount is not above the cached size the loop adds nothing.
				if(mNativeInstance.IsRefresh())
				{
					mNativeInstance.mItems.clear();
					targetItemCount = 0;
				}
				
				for(i=targetItemCount; i<nCount; ++i)
				{
					mNativeInstance.mItems.add(mNativeInstance.GetItem(i));
				}
				
				if(mNativeInstance.m_pListener1 != null)
				{
					// Completion is reported only after the cache is updated, so the listener
					// already sees the new size() and get() results.
					mNativeInstance.m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				
				Log.e(TAG, "[ CMCourseInfo handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	private native void nativeConstructor(Object obj);
	
	private native void nativeDestructor();
	
	public native void nativeSetListener(Object listener1, Object listener2);
	
	public native int GetisOneself();
	
	public native boolean SetisOneself(int nIsOneself);
	
	public native int GetShowExcitation();
	
	public native boolean SetShowExcitation(int nShowExcitrion);
	
	public native String GetName();
	
	public native boolean SetName(String value);
	
	public native String GetIcon();
	
	public native boolean SetIcon(String value);
	
	public native String GetGrade();
	
	public native boolean SetGrade(String value);
	
	public native String GetDep();
	
	public native boolean SetDep(String value);
	
	public native boolean GetIsLike();
	
	public native boolean SetIsLike(boolean isLike);
	
	public native String GetCommonScore();
	
	public native boolean SetCommonScore(String value);
	
	public native String GetIntroduction();
	
	public native boolean SetIntroduction(String value);
	
	public native String GetRecentTime();
	
	public native boolean SetRecentTime(String value);
	
	public native int GetPV();
	
	public native boolean SetPV(int value);
	
	public native int GetTeachCount();
	
	public native boolean SetTeachCount(int value);
	
	public native String GetCategory();
	
	public native boolean SetCategory(String value);
	
	public native int GetTotalCoursewareCount();
	
	public native boolean SetTotalCoursewareCount(int nCount);
	
	public native boolean UpMySelfPhoto(String SPhotoUrl, String uid);
	
	public native boolean RatingCourseinfo(String MyScore);
	
	public native boolean RequestCourseAndClass(String courseId, String classId);
	
	public native boolean RequestChallengeCourse(String strLecturerId);
	
	public native void SubmitComments(String commentId, String commentContent);
	
	public native boolean Rating();
	
	public native void RequestCourseware(String courseId);
	
	public native void RequestCoursewareByLecturerID(String strLecturerId);
	
	public native void RequestCoursewareByLecturerIDAndKey(String strLecturerId, String strkey);
	
	/**
	 * 复制课程信息
	 * @param info 要复制的课程信息
	 */
	public native CMCourseInfo CopyFromCMCourseInfo(CMCourseInfo info);
	
	/**
	 * 从课程信息来复制
	 */
	public native CMCourseInfo CopyFromTClassItem(TClassItem classItem);
	
	/**
	 * 获取课程信息
	 * @param info 获取课程信息的对象
	 */
	public native boolean GetClassItem(TClassItem info);
	
	/**
	 * 取消请求
	 */
	public native void Cancel();

	public native void SetRequestType(int requestType);
		
	public native boolean IsRunning();
	
	public native boolean IsEnd();
	
	public native boolean IsRefresh();

	public native boolean RequestMore();
	
	public native int GetCurrentCoursewareIndex();
	
	public native boolean GetCourseware(int index, TCoursewareItem item);
	
	public native int GetCoursewareFlag(int index);
	
	public native void SetCoursewareFlag(int index, int flag);
	
	public native int CoursewareCount();
	
	public native int IndexOf(TCoursewareItem info);
	
	public native boolean Update(TCoursewareItem TCoursewareItem);
	
	public native int HaveCourseware(TCoursewareItem TCoursewareItem);
	
	public native boolean Refresh(TCoursewareItem info);
	
	public native void Remove(int index);
	
	private native boolean GetItem(int index, TCoursewareItem item);
	
	private native TCoursewareItem GetItem(int index);
	
	private native int GetItemCount();
}
