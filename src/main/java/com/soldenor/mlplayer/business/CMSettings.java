/*
 * Process-wide access to values held in native code. The constructor is private, so GetInstance's
 * object is the only one, and every getter, setter and action goes straight to a native method
 * with no Java-side caching.
 */
package com.soldenor.mlplayer.business;

public class CMSettings {
	protected int mNativeObj = 0;

	private static CMSettings mInstance = null;

	/**
	 * The object is built on the first call; later calls return the same one.
	 */
	public static CMSettings GetInstance() {
		if (mInstance == null) {
			mInstance = new CMSettings();
		}
		return mInstance;
	}

	private CMSettings() {
		nativeConstructor();
	}

	/**
	 * The static field keeps the instance reachable, so in practice this runs only once the class
	 * itself is released.
	 */
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native boolean Upgrade(String config);

	public native boolean Save();

	public native void Logout();

	public native void LogoutWithClearSid();

	public native String GetConfig(String key);

	public native String GetServerUrl();

	public native String GetCustomer();

	public native String GetUserName();

	public native String GetRealUsername();

	public native String GetSID();

	public native String GetXMPPManager();

	public native void setCer(String cer);

	public native int GetBufTime();

	public native void SetBufTime(int bufTime);

	public native int GetPlayMode();

	public native void SetPlayMode(int playMode);

	public native int GetFullScreenMode();

	public native void SetFullScreenMode(int fullScreenMode);

	public native boolean GetNewContent();

	public native void SetNewContent(boolean newContent);
}
