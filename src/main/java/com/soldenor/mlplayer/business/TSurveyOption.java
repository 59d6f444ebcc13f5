/*
 * Native-backed CMItem wrapper that reads a check flag, a score as a String, and text through
 * native getters; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TSurveyOption extends CMItem {
    public TSurveyOption() {
        super(0);
        nativeConstructor();
    }

    protected TSurveyOption(int nativeObj) {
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
    public native String GetScore();
    public native String GetText();
}
