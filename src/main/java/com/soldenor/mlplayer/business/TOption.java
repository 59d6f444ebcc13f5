/*
 * Native-backed CMItem wrapper whose check flag, my-answer flag and text are each read through a
 * native getter; finalization calls nativeDestructor for both kinds of construction.
 */
package com.soldenor.mlplayer.business;

public class TOption extends CMItem {
    public TOption() {
        super(0);
        nativeConstructor();
    }

    protected TOption(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetCheck();
    public native boolean GetMyAnswer();
    public native String GetText();
}
