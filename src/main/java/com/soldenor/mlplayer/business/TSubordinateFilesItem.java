/*
 * Native-backed CMItem wrapper that reads name, post, learning time and working time as strings,
 * and course, exam and project numbers as ints, through native getters.
 */
package com.soldenor.mlplayer.business;

public class TSubordinateFilesItem extends CMItem {
    public TSubordinateFilesItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle, and nativeConstructor is not called.
     */
    protected TSubordinateFilesItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetCourseNumber();
    public native int GetExamNumber();
    public native String GetLearningTime();
    public native String GetName();
    public native String GetPost();
    public native int GetProjectNumber();
    public native String GetWorkingTime();
}
