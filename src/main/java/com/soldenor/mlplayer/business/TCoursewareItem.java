/*
 * Extends TBrowserItem with native fields and registers itself for events through its own
 * nativeConstructor. Events still go through the inherited callback and main-looper Handler, which
 * read the listener fields set here. GetCanDrag, SetCanDrag, GetHistoryRecord, SetHistoryRecord,
 * Clone and nativeSetListener are redeclared, so on this type they reach its own native code.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class TCoursewareItem extends TBrowserItem {
	private static final String TAG = "TCoursewareItem-Java";

	/** accessed by native methods */
	@SuppressWarnings("unused")
	private int mJniData = 0;

	/**
	 * super(0) selects the TBrowserItem constructor that skips its nativeConstructor, so exactly
	 * one weak reference, this class's, is registered.
	 */
	public TCoursewareItem() {
		super(0);
		nativeConstructor(new WeakReference<TCoursewareItem>(this));
	}

	/**
	 * When cObj is 0, no native constructor runs in this class or its parent, and mNativeObj keeps
	 * whatever CMItem set.
	 */
	protected TCoursewareItem(int cObj) {
		super(0);
		if (cObj != 0) {
			mNativeObj = cObj;
			nativeConstructor(new WeakReference<TCoursewareItem>(this));
		}
	}

	/**
	 * Overrides the parent finalize without calling it, so only this class's nativeDestructor
	 * runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	/**
	 * Stores the listeners in the inherited fields that mHandler reads, then hands them to the
	 * redeclared nativeSetListener.
	 */
	@Override
	public void SetListener(IMCommon.IMUpdateDataListener pListener1,
			IMCommon.IMRatingListener pListener2) {
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
		nativeSetListener(pListener1, pListener2);
	}

	private native void nativeConstructor(Object weak_this);

	private native void nativeDestructor();

	public native boolean CommitStar(String pszManager);

	public native TCoursewareItem CopyFromTCoursewareItem(
			TCoursewareItem pSrcItem);

	/**
	 * Redeclared from TBrowserItem, so calls through a TBrowserItem reference still reach this
	 * class's native method.
	 */
	public native boolean GetCanDrag();

	public native String GetChapterId();

	public native String GetChapterTitle();

	public native int GetChapterType();

	public native int GetCheckStatus();

	public native String GetCommonStar();

	public native boolean GetCourseModel();

	public native String GetCoursewareExamID();

	public native String GetCoursewareExamTitle();

	public native boolean GetDecompressed();

	public native String GetDownloadUrl();

	public native String GetEntryFilePath();

	public native int GetHistoryRecord();

	public native boolean GetIsLearned();

	public native int GetIsTeacher();

	public native String GetLearnHours();

	public native int GetLearnedTime();

	public native String GetLocalFilePath();

	public native String GetMyStar();

	public native String GetOrientation();

	public native String GetSetID();

	public native int GetStarCount();

	public native String GetTeacher();

	public native String GetTeacherID();

	public native String GetTeachingTime();

	public native int GetTeachingTimes();

	public native int GetValidTime();

	public native boolean SetCanDrag(boolean newVal);

	public native boolean SetChapterId(String pVal);

	public native boolean SetChapterTitle(String pVal);

	public native boolean SetChapterType(int newVal);

	public native boolean SetCheckStatus(int newVal);

	public native boolean SetCommonStar(String pVal);

	public native boolean SetCourseModel(boolean newVal);

	public native boolean SetCoursewareExamID(String pVal);

	public native boolean SetCoursewareExamTitle(String pVal);

	public native boolean SetDecompressed(boolean newVal);

	public native boolean SetDownloadUrl(String pVal);

	public native boolean SetEntryFilePath(String pVal);

	public native boolean SetHistoryRecord(int newVal);

	public native boolean SetIsLearned(boolean newVal);

	public native boolean SetIsTeacher(int newVal);

	public native boolean SetLearnHours(String pVal);

	public native boolean SetLearnedTime(int newVal);

	public native boolean SetLocalFilePath(String pVal);

	public native boolean SetMyStar(String pVal);

	public native boolean SetOrientation(String pVal);

	public native boolean SetSetID(String pVal);

	public native boolean SetStarCount(int newVal);

	public native boolean SetTeacher(String pVal);

	public native boolean SetTeacherID(String pVal);

	public native boolean SetTeachingTime(String pVal);

	public native boolean SetTeachingTimes(int newVal);

	public native boolean SetValidTime(int newVal);

	/*! Clone
	 * \brief Clone duplicates this item.
	 * \param retval clone item
	 */
	public native CMItem Clone();

	/**
	 * Public and redeclared, so the inherited SetListener also dispatches here for TCoursewareItem
	 * instances.
	 */
	public native void nativeSetListener(Object pListener1, Object pListener2);
}
