/*
 * Item type that adds study time and duration strings, both read and written through native
 * accessors.
 */
package com.soldenor.mlplayer.business;

public class CMHoursListItem extends CMItem {
	
	public CMHoursListItem() {
        super(0);
        nativeConstructor();
    }
	
	/**
	 * Passing 0 to super skips CMItem's native constructor, and the given handle is then stored as
	 * this item's native object.
	 */
	protected CMHoursListItem(int nativeObj) {
        super(0);
        this.mNativeObj = nativeObj;
    }

	@Override
	protected void finalize() throws Throwable{
       // Overrides CMItem.finalize without calling it, so only this class's destructor runs.
       nativeDestructor();
    }
    
    private native void nativeConstructor();
	private native void nativeDestructor();
	public native CMItem Clone();
	public native CMHoursListItem CopyFromCMHoursListItem(CMHoursListItem copyFrom);
	public native String GetStudytime();
	public native boolean SetStudytime(String Studytime);
	public native String GetDurationTime();
	public native boolean SetDurationTime(String DurationTime);

}
