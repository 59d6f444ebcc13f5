/*
 * Wraps a contact record that lives in native code and is reached through the int handle
 * mNativeObj. Every getter and setter is a native method acting on that handle. The public
 * constructor asks native code to build the record, and finalization asks it to destroy the
 * record.
 */
package com.soldenor.mlplayer.business;

public class TContactsItem {

	/** accessed by native methods */
	protected int mNativeObj = 0;

	public TContactsItem() {
		nativeConstructor();
	}

	/**
	 * Adopts an existing native handle as given and skips nativeConstructor, so no new native
	 * record is created here.
	 */
	protected TContactsItem(int cObj) {
		mNativeObj = cObj;
	}

	/**
	 * Runs nativeDestructor when the garbage collector finalizes this wrapper, so when the native
	 * record is released depends on garbage collection.
	 */
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor();

	private native void nativeDestructor();

	public native String GetDep();

	public native String GetEmail();

	public native String GetFax();

	public native String GetID();

	public native String GetIcon();

	/**
	 * The manager flag is an int rather than a boolean, matching SetIsManager(int).
	 */
	public native int GetIsManager();

	public native String GetJid();

	public native String GetMobilenumber();

	public native String GetName();

	public native String GetOrg();

	public native String GetPhonenumber();

	public native String GetPosition();

	public native String GetSex();

	public native String GetShortnumber();

	/**
	 * Each setter returns the boolean result produced by native code.
	 */
	public native boolean SetDep(String pVal);

	public native boolean SetEmail(String pVal);

	public native boolean SetFax(String pVal);

	public native boolean SetID(String pVal);

	public native boolean SetIcon(String pVal);

	public native boolean SetIsManager(int newVal);

	public native boolean SetJid(String pVal);

	public native boolean SetMobilenumber(String pVal);

	public native boolean SetName(String pVal);

	public native boolean SetOrg(String pVal);

	public native boolean SetPhonenumber(String pVal);

	public native boolean SetPosition(String pVal);

	public native boolean SetSex(String pVal);

	public native boolean SetShortnumber(String pVal);
}
