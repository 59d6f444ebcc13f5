/*
 * Wraps a native object: the public constructor creates native state, the protected one adopts an
 * existing handle, and every accessor is a native call.
 */
package com.soldenor.mlplayer.business;

public class TCalendarActivityItem extends CMItem {
	public TCalendarActivityItem() {
		super(0);
		nativeConstructor();
	}

	/**
	 * Adopts cObj as the handle without calling nativeConstructor; unlike TBrowserItem, a value of
	 * 0 is stored too.
	 */
	protected TCalendarActivityItem(int cObj) {
		super(0);
		mNativeObj = cObj;
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetActivityID();

	public native String GetBeginDate();

	public native String GetEndDate();

	public native boolean GetIsOperation();

	public native boolean GetIsProjectTask();

	public native int GetStatus();

	public native int GetUserStatus();

	public native boolean SetActivityID(String pVal);

	public native boolean SetBeginDate(String pVal);

	public native boolean SetEndDate(String pVal);

	public native boolean SetIsOperation(boolean newItem);

	public native boolean SetIsProjectTask(boolean newItem);

	public native boolean SetStatus(int newItem);

	public native boolean SetUserStatus(int newItem);
}
