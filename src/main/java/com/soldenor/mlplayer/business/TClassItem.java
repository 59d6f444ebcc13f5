/*
 * Extends TBrowserItem with further native fields and registers itself for events through its own
 * nativeConstructor. Events still flow through the Handler and callback inherited from
 * TBrowserItem, since listeners are stored in the inherited fields. Some accessors and
 * nativeSetListener are redeclared, so calls on this type reach its own native implementations.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class TClassItem extends TBrowserItem {

	private static final String TAG = "TClassItem-Java";

	/** accessed by native methods */
	@SuppressWarnings("unused")
	private int mJniData = 0;

	/**
	 * super(0) selects the TBrowserItem constructor that skips native setup, so only this class's
	 * nativeConstructor registers the weak reference.
	 */
	public TClassItem() {
		super(0);
		nativeConstructor(new WeakReference<TClassItem>(this));
	}

	/**
	 * With cObj 0, neither this class nor TBrowserItem registers anything natively.
	 */
	protected TClassItem(int cObj) {
		super(0);
		if (cObj != 0) {
			mNativeObj = cObj;
			nativeConstructor(new WeakReference<TClassItem>(this));
		}
	}

	/**
	 * This replaces the parent finalize and does not call it, so only this class's
	 * nativeDestructor runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	/**
	 * Writes the inherited listener fields that the parent Handler reads, then calls the
	 * redeclared native nativeSetListener of this class.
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

	public native TClassItem CopyFromTClassItem(TClassItem pSrcItem);

	public native String GetCommonStar();

	public native String GetCredit();

	/**
	 * These redeclare the parent's native methods, so a TClassItem routes both of them to its own
	 * native implementation.
	 */
	public native String GetDescriptionUrl();

	public native boolean GetIsFav();

	public native String GetLaststudydate();

	public native String GetMyStar();

	public native String GetSpecialtopic();

	public native int GetStarCount();

	public native int GetStudyduration();

	public native int GetStudyprogress();

	public native String GetTrainID();

	public native boolean SetCommonStar(String pVal);

	public native boolean SetCredit(String pVal);

	public native boolean SetDescriptionUrl(String pVal);

	public native boolean SetIsFav(boolean newVal);

	public native boolean SetLaststudydate(String pVal);

	public native boolean SetMyStar(String pVal);

	public native boolean SetSpecialtopic(String pVal);

	public native boolean SetStarCount(int newVal);

	public native boolean SetStudyduration(int newVal);

	public native boolean SetStudyprogress(int newVal);

	public native boolean SetTrainID(String pVal);

	/*! Clone
	 * \brief Clone duplicates this item.
	 * \param retval clone item
	 */
	public native CMItem Clone();

	public native void nativeSetListener(Object pListener1, Object pListener2);
}
