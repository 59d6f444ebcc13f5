/*
 * Write-only native wrapper: its four setters push course id, level id, progress and time into the
 * native object, each returns a boolean from native code, and nothing here reads the values back.
 */
package com.soldenor.mlplayer.business;

public class TReportCoursewareItem extends CMItem {
    public TReportCoursewareItem() {
        super(0);
        nativeConstructor();
    }

    protected TReportCoursewareItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean SetCourseID(String courseId);
    public native boolean SetLevelID(String levelId);
    public native boolean SetProgress(int progress);
    public native boolean SetTime(int time);
}
