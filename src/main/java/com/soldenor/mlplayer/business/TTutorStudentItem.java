/*
 * Native-backed tutor student record with string fields such as name, department, form ID, status
 * and job number. Each is a native Get/Set pair whose setter returns a boolean. No value is cached
 * in Java, so every getter call crosses into native code.
 */
package com.soldenor.mlplayer.business;

public class TTutorStudentItem extends CMItem {
    public TTutorStudentItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Takes iNativeObj as the handle and skips nativeConstructor; finalize still calls
     * nativeDestructor for it.
     */
    protected TTutorStudentItem(int iNativeObj) {
    	super(0);
    	mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	nativeDestructor();
    }
    
    private native void nativeConstructor();

    private native void nativeDestructor();
    
    /**
     * Returns CMItem; cast the result to TTutorStudentItem to use the accessors below.
     */
    @Override
    public native CMItem Clone();
    
    public native String GetName();
	public native boolean SetName(String sValue);

	public native String GetDepartment();
	public native boolean SetDepartment(String sValue);
	
	public native String GetPosition();
	public native boolean SetPosition(String sValue);

	public native String GetInstructor();
	public native boolean SetInstructor(String sValue);

	public native String GetTutorTime();
	public native boolean SetTutorTime(String sValue);

	public native String GetCoumnId();
	public native boolean SetCoumnId(String sValue);
	
	public native String GetCoumnTitle();
	public native boolean SetCoumnTitle(String sValue);
	
	public native String GetHintText();
	public native boolean SetHintText(String sValue);
	
	public native String GetFormId();
	public native boolean SetFormId(String sValue);
	
	public native String GetStatus();
	public native boolean SetStatus(String sValue);
	
	public native String GetJobnumber();
	public native boolean SetJobnumber(String sValue);
	
	public native TTutorStudentItem CopyFromTTutorStudentItem(TTutorStudentItem pItem);
}
