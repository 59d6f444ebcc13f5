/*
 * A native-backed item built on CMCatItem rather than CMItem, adding fourteen native getters:
 * twelve return strings, GetHasChoostutor returns an int and GetCycleable a boolean. Creation and
 * cleanup follow its siblings: nativeConstructor runs in the public constructor and
 * nativeDestructor in finalize.
 */
package com.soldenor.mlplayer.business;

public class TFormDetailItem extends CMCatItem {
    public TFormDetailItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle. The value goes straight into mNativeObj, and
     * nativeConstructor is skipped, unlike in the public constructor.
     */
    protected TFormDetailItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCurrentCycleID();
    public native boolean GetCycleable();
    public native String GetFormTitle();
    public native int GetHasChoostutor();
    public native String GetProjectID();
    public native String GetRejectColumnrecordID();
    public native String GetRejectDate();
    public native String GetRejectTutorDepartment();
    public native String GetRejectTutorHeadImage();
    public native String GetRejectTutorName();
    public native String GetRejectTutorType();
    public native String GetRejectTutorTypeID();
    public native String GetTaskID();
    public native String GetTaskTitle();
}
