/*
 * Wraps a native object that extends CMCatItem rather than CMItem. The public constructor creates
 * native state, the protected one adopts a handle, and finalize calls nativeDestructor in both
 * cases.
 */
package com.soldenor.mlplayer.business;

public class TCommentItem extends CMCatItem {
	public TCommentItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj without calling nativeConstructor, with no check for 0.
	 */
	protected TCommentItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	/**
	 * Copies the fields of pCatItem natively; the parameter type limits the source to
	 * TCommentItem.
	 */
	public native TCommentItem CopyFromTCommentItem(TCommentItem pCatItem);

	public native String GetComment();

	public native String GetCoursewareId();

	public native String GetCoursewareName();

	public native String GetDatetime();

	public native String GetDepartment();

	public native String GetFullName();

	public native boolean GetIsLiked();

	public native String GetUsername();

	public native int Getpv();

	public native int Getreply();

	public native boolean SetComment(String pVal);

	public native boolean SetCoursewareId(String pVal);

	public native boolean SetCoursewareName(String pVal);

	public native boolean SetDatetime(String pVal);

	public native boolean SetDepartment(String pVal);

	public native boolean SetFullName(String pVal);

	public native boolean SetIsLiked(boolean newVal);

	public native boolean SetUsername(String pVal);

	public native boolean Setpv(int newVal);

	public native boolean Setreply(int newVal);

	public native CMItem Clone();
}
