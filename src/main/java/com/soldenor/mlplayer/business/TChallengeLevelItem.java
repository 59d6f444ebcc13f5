/*
 * Wraps a native object with four fields. The public constructor builds native state and the
 * protected one adopts cObj.
 */
package com.soldenor.mlplayer.business;

public class TChallengeLevelItem extends CMItem {
	public TChallengeLevelItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj without calling nativeConstructor; finalize still calls nativeDestructor.
	 */
	protected TChallengeLevelItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetActivityId();

	public native int GetGrade();

	public native String GetIntro();

	public native String GetName();

	public native boolean SetActivityId(String pVal);

	public native boolean SetGrade(int newVal);

	public native boolean SetIntro(String pVal);

	public native boolean SetName(String pVal);

	public native CMItem Clone();
}
