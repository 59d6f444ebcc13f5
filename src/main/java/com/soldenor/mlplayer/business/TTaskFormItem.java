/*
 * Native-backed CMItem wrapper that reads form number, preform number and status as ints, and
 * preform id and title as strings, through native getters.
 */
package com.soldenor.mlplayer.business;

public class TTaskFormItem extends CMItem {
    public TTaskFormItem() {
        super(0);
        nativeConstructor();
    }

    protected TTaskFormItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetFormNo();
    public native String GetPreformId();
    public native int GetPreformNo();
    public native String GetPreformTitle();
    public native int GetStatus();
}
