/*
 * Native-backed survey question that holds its own mNativeObj instead of extending CMItem; native
 * getters read answer, category, question and an int type.
 */
package com.soldenor.mlplayer.business;

public class TSurveyItem {
    /**
     * Starts at 0 until the protected constructor stores an adopted handle.
     */
    protected int mNativeObj = 0;

    public TSurveyItem() {
        nativeConstructor();
    }

    protected TSurveyItem(int nativeObj) {
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAnswer();
    public native String GetCategory();
    public native String GetQuestion();
    public native int GetType();
}
