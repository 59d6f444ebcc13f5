/*
 * Wraps a native item behind CMItem, and its four getters all return strings from native code. The
 * public constructor calls nativeConstructor, while the protected one only stores a given handle
 * in mNativeObj.
 */
package com.soldenor.mlplayer.business;

public class TFeedbackItem extends CMItem {
    public TFeedbackItem() {
        super(0);
        nativeConstructor();
    }

    protected TFeedbackItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAddTime();
    public native String GetProcessMemo();
    public native String GetProcessTime();
    public native String GetSuggestion();
}
