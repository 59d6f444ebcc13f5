/*
 * Wraps a native object with credit, name, org name and rank fields. The public constructor
 * creates native state and the protected one adopts cObj.
 */
package com.soldenor.mlplayer.business;

public class TCreditRankItem extends CMItem {
	public TCreditRankItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj without calling nativeConstructor; finalize still calls nativeDestructor.
	 */
	protected TCreditRankItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native TCreditRankItem CopyFromTCreditRankItem(
			TCreditRankItem pSrcItem);

	public native int GetCredit();

	public native String GetName();

	public native String GetOrgName();

	public native int GetRank();

	public native boolean SetCredit(int newVal);

	public native boolean SetName(String pVal);

	public native boolean SetOrgName(String pVal);

	public native boolean SetRank(int newVal);

	public native CMItem Clone();
}
