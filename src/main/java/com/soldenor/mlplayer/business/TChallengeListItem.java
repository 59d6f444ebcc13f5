/*
 * Wraps a native object with counts, a name and an intro. The public constructor builds native
 * state and the protected one adopts cObj.
 */
package com.soldenor.mlplayer.business;

public class TChallengeListItem extends CMItem {
	public TChallengeListItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj without calling nativeConstructor; finalize still calls nativeDestructor.
	 */
	protected TChallengeListItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native int GetFinishedCount();

	public native String GetIntro();

	public native String GetName();

	public native int GetTotleCount();

	public native boolean SetFinishedCount(int newVal);

	public native boolean SetIntro(String pVal);

	public native boolean SetName(String pVal);

	public native boolean SetTotleCount(int newVal);

	public native CMItem Clone();
}
