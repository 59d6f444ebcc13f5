/*
 * Wraps a native object with a string credit and a name; the protected constructor adopts an
 * existing handle.
 */
package com.soldenor.mlplayer.business;

public class TCreditRuleItem extends CMItem {
	public TCreditRuleItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj without calling nativeConstructor.
	 */
	protected TCreditRuleItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native TCreditRuleItem CopyFromTCreditRuleItem(
			TCreditRuleItem pSrcItem);

	public native String GetCredit();

	public native String GetName();

	public native boolean SetCredit(String pVal);

	public native boolean SetName(String pVal);

	public native CMItem Clone();
}
