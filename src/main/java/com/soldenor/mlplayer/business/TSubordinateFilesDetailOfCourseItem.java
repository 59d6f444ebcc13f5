/*
 * Native-backed CMItem wrapper that reads learning time, name and progress through native getters,
 * all three as strings, progress included.
 */
package com.soldenor.mlplayer.business;

public class TSubordinateFilesDetailOfCourseItem extends CMItem {
    public TSubordinateFilesDetailOfCourseItem() {
        super(0);
        nativeConstructor();
    }

    protected TSubordinateFilesDetailOfCourseItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetLearningtime();
    public native String GetName();
    public native String GetProgress();
}
