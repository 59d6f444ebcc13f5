/*
 * Wraps a native object with one date field and extends CMCatItem; the protected constructor
 * adopts cObj.
 */
package com.soldenor.mlplayer.business;

public class TDayItem extends CMCatItem {
	public TDayItem() {
		super(0);
		nativeConstructor();
	}

	protected TDayItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetDate();

	public native boolean SetDate(String pVal);
}
