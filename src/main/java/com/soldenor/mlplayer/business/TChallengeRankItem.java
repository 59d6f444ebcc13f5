/*
 * Wraps a native object with fields read and written natively. The public constructor builds
 * native state and the protected one adopts cObj; finalize releases it.
 */
package com.soldenor.mlplayer.business;

public class TChallengeRankItem extends CMItem {
	public TChallengeRankItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Stores cObj as is, with no zero check and no nativeConstructor call.
	 */
	protected TChallengeRankItem(int cObj) {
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
	 * Copies pSrcItem on the native side and returns a typed result, while Clone returns only a
	 * CMItem.
	 */
	public native TChallengeRankItem CopyFromTChallengeRankItem(
			TChallengeRankItem pSrcItem);

	public native String GetDepartment();

	public native int GetFinishedlevelcount();

	public native String GetName();

	public native int GetRank();

	public native int GetTotlemark();

	public native boolean SetDepartment(String pVal);

	public native boolean SetFinishedlevelcount(int newVal);

	public native boolean SetName(String pVal);

	public native boolean SetRank(int newVal);

	public native boolean SetTotlemark(int newVal);

	public native CMItem Clone();

	public native String GetID();

	public native boolean SetID(String newItem);
}
