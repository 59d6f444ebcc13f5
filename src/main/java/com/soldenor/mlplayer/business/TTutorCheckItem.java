/*
 * Gives Java access to a tutor check record whose fields live entirely in native code, with no
 * Java-side state. Each value is read and written through a native Get/Set pair, and Clone and
 * CopyFromTTutorCheckItem are native as well. An instance comes either from the public
 * constructor, which calls nativeConstructor, or from the protected one, which adopts an existing
 * native handle. In both cases nativeDestructor runs on finalization.
 */
package com.soldenor.mlplayer.business;

public class TTutorCheckItem extends CMItem {
    /**
     * Passes 0 to CMItem, then calls nativeConstructor with no Java reference, unlike
     * TTrainSignInItem, which passes a weak reference.
     */
    public TTutorCheckItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Takes iNativeObj as mNativeObj unchanged, 0 included, and skips nativeConstructor.
     */
    protected TTutorCheckItem(int iNativeObj) {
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
     * Declared to return CMItem, so callers must cast the result to reach the tutor-specific
     * accessors.
     */
    @Override
    public native CMItem Clone();
    
    public native String GetProjectID();
    public native boolean SetProjectID(String sValue);
	public native String GetActivityID();
	public native boolean SetActivityID(String sValue);
	public native String GetInstructorID();
	public native boolean SetInstructorID(String sValue);
	public native String GetStudentID();
	public native boolean SetStudentID(String sValue);
	public native String GetTaskID();
	public native boolean SetTaskID(String sValue);
	public native String GetTaskDetailID();
	public native boolean SetTaskDetailID(String sValue);
	public native String GetFormID();
	public native boolean SetFormID(String sValue);
	public native int GetDataSource(); // 0:综合表单反馈 1:普查反馈 2:问题反馈
	/**
	 * iValue goes straight to native code; nothing on the Java side limits it to the listed codes,
	 * and the boolean result comes from native code.
	 */
	public native boolean SetDataSource(int iValue);
	public native String GetCycleID();
	public native boolean SetCycleID(String sValue);
	public native String GetJobNumber();
	public native boolean SetJobNumber(String sValue);
	public native String GetProjectTitle();
	public native boolean SetProjectTitle(String sValue);
	public native String GetFeedbackObject();
	public native boolean SetFeedbackObject(String sValue);
	public native String GetStartPerson();
	public native boolean SetStartPerson(String sValue);
	public native String GetFormTitle();
	public native boolean SetFormTitle(String sValue);
	/**
	 * Unlike the other start-person fields, this one is an int rather than a string.
	 */
	public native int GetStartPersontotal();
	public native boolean SetStartPersontotal(int iTotal);
	public native String GetFirstPerson();
	public native boolean SetFirstPerson(String sValue);
	public native String GetCycleDate();
	public native boolean SetCycleDate(String sValue);
	public native int GetIsteacher(); // 0:学员 1:生产指导老师 2:微课老师
	public native boolean SetIsteacher(int iValue);
	public native String GetFieldID();
	public native boolean SetFieldID(String sValue);
	public native String GetFieldTitle();
	public native boolean SetFieldTitle(String sValue);
	public native int GetCycleNum();
	public native boolean SetCycleNum(int iCycleNum);
	public native String GetTaskTitle();
	public native boolean SetTaskTitle(String sValue);
	public native String GetFeedbackObjectInstructor();
	public native boolean SetFeedbackObjectInstructor(String sValue);
	public native String GetStartPersonDepart();
	public native boolean SetStartPersonDepart(String sValue);
	public native String GetStartPersonInstructor();
	public native boolean SetStartPersonInstructor(String sValue);
	public native boolean GetCycleable(); // 是否支持循环反馈/审核
	public native boolean SetCycleable(boolean bIsCycleable); // 是否支持循环反馈/审核
	
	public native TTutorCheckItem CopyFromTTutorCheckItem(TTutorCheckItem pItem);
}
