/*
 * Wraps a native object behind CMItem with one native getter, for a name string; finalization
 * calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TSubordinateFilesPostItem extends CMItem {
    public TSubordinateFilesPostItem() {
        super(0);
        nativeConstructor();
    }

    protected TSubordinateFilesPostItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetName();
}
