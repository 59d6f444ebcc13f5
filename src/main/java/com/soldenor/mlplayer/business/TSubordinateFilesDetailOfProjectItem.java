/*
 * Native-backed CMItem wrapper that reads start and end time, name and progress as strings;
 * GetIscompletion returns an int rather than a boolean.
 */
package com.soldenor.mlplayer.business;

public class TSubordinateFilesDetailOfProjectItem extends CMItem {
    public TSubordinateFilesDetailOfProjectItem() {
        super(0);
        nativeConstructor();
    }

    protected TSubordinateFilesDetailOfProjectItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetEndtime();
    public native int GetIscompletion();
    public native String GetName();
    public native String GetProgress();
    public native String GetStarttime();
}
