/*
 * Native-backed CMItem wrapper that reads name, score and time as strings and the result as an int
 * through native getters; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TSubordinateFilesDetailOfExamItem extends CMItem {
    public TSubordinateFilesDetailOfExamItem() {
        super(0);
        nativeConstructor();
    }

    protected TSubordinateFilesDetailOfExamItem(int nativeObj) {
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
    public native int GetResult();
    public native String GetScore();
    public native String GetTime();
}
