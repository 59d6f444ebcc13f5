/*
 * Native-backed CMItem wrapper with two native getters, for a courseware id and a courseware name,
 * both strings; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TSecondCoursewareItem extends CMItem {
    public TSecondCoursewareItem() {
        super(0);
        nativeConstructor();
    }

    protected TSecondCoursewareItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCoursewareId();
    public native String GetCoursewareName();
}
