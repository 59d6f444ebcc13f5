/*
 * Holds its own native handle instead of extending CMItem, and exposes one integer field natively.
 */
package com.soldenor.mlplayer.business;

public class TDummyItem {

	/** accessed by native methods */
	protected int mNativeObj = 0;

	public TDummyItem() {
		nativeConstructor();
	}

	/**
	 * Ignores cObj, so mNativeObj stays 0 and no native constructor runs.
	 */
	protected TDummyItem(int cObj) {

	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetDummy();

	public native boolean SetDummy(int pVal);
}
