/*
 * Wraps a native object with string fields and an ID. The public constructor creates native state,
 * the protected one adopts a handle, and finalize releases native state either way.
 */
package com.soldenor.mlplayer.business;

public class TCertificateItem extends CMItem {
	public TCertificateItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Stores cObj directly and skips nativeConstructor, even when cObj is 0.
	 */
	protected TCertificateItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetCertificate();

	public native String GetCertificateAuthority();

	public native String GetCertificateCategory();

	public native String GetCertificateGrade();

	public native String GetCertificateName();

	public native String GetGetTime();

	public native String GetThumbnail();

	public native boolean SetCertificate(String pVal);

	public native boolean SetCertificateAuthority(String pVal);

	public native boolean SetCertificateCategory(String pVal);

	public native boolean SetCertificateGrade(String pVal);

	public native boolean SetCertificateName(String pVal);

	public native boolean SetGetTime(String pVal);

	public native boolean SetThumbnail(String pVal);

	/**
	 * Returns a CMItem, so callers must cast the result to reach the accessors of this class.
	 */
	public native CMItem Clone();

	public native String GetID();

	public native boolean SetID(String newItem);
}
