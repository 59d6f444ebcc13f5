/*
 * Wraps a native object with credit, name and time fields. The public constructor builds native
 * state and the protected one adopts cObj.
 */
package com.soldenor.mlplayer.business;

public class TCreditRecordItem extends CMItem {
	public TCreditRecordItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Stores cObj as is, with no zero check and no native setup.
	 */
	protected TCreditRecordItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native TCreditRecordItem CopyFromTCreditRecordItem(
			TCreditRecordItem pSrcItem);

	public native int GetCredit();

	public native String GetName();

	public native String GetTime();

	public native boolean SetCredit(int newVal);

	public native boolean SetName(String pVal);

	public native boolean SetTime(String pVal);

	public native CMItem Clone();
}
