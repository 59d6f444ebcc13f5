/*
 * A native-backed CMItem whose single addition, GetValue, returns a string rather than a number.
 */
package com.soldenor.mlplayer.business;

public class TMyStatisticItem extends CMItem {
    public TMyStatisticItem() {
        super(0);
        nativeConstructor();
    }

    protected TMyStatisticItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetValue();
}
