/*
 * Native-backed CMItem wrapper that reads subject, picture URL and start and end time strings
 * through native getters; GetIsStart also returns a String, not a boolean.
 */
package com.soldenor.mlplayer.business;

public class TReadTogetherItem extends CMItem {
    public TReadTogetherItem() {
        super(0);
        nativeConstructor();
    }

    protected TReadTogetherItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetEndTime();
    public native String GetIsStart();
    public native String GetPicUrl();
    public native String GetStartTime();
    public native String GetSubject();
}
