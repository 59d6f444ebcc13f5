/*
 * Native-backed CMItem wrapper that reads book name, course id and read date, all as strings,
 * through native getters; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TReadingRecordsItem extends CMItem {
    public TReadingRecordsItem() {
        super(0);
        nativeConstructor();
    }

    protected TReadingRecordsItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetBookName();
    public native String GetCourseId();
    public native String GetReadDate();
}
