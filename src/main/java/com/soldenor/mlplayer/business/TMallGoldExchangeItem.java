/*
 * A native-backed CMItem with two native getters, a date-time string and an int value, around the
 * standard native lifecycle methods.
 */
package com.soldenor.mlplayer.business;

public class TMallGoldExchangeItem extends CMItem {
    public TMallGoldExchangeItem() {
        super(0);
        nativeConstructor();
    }

    protected TMallGoldExchangeItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDateTime();
    public native int GetValue();
}
