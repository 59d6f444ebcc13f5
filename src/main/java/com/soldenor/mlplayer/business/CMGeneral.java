/*
 * Thin wrapper over native settings and helpers: the public constructor creates the native side,
 * finalize releases it, and every other method is a direct native call.
 */
package com.soldenor.mlplayer.business;

public class CMGeneral {
	protected int mNativeObj = 0;

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean ClearCache();

	public native String FormatUrlBySID(String url);

	public native boolean ResetPasswordEnabled();

	public native boolean SmsFindPasswordEnabled();

	public native boolean IsSidExist();

	public native boolean IsOffline();

	public native void setOffline(boolean isOffline);

	public CMGeneral() {
		nativeConstructor();
	}

	/**
	 * Builds the object without calling nativeConstructor.
	 */
	protected CMGeneral(int i) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
}
