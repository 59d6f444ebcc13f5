/*
 * A native-backed CMItem whose only additions are two native getters, a string id and an int
 * status, plus the native constructor and destructor hooks.
 */
package com.soldenor.mlplayer.business;

public class TFormFileItem extends CMItem {
    public TFormFileItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormFileItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetFileId();
    public native int GetStatus();
}
