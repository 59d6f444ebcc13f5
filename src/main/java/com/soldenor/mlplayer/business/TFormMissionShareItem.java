/*
 * A native-backed CMItem with three native string getters and one setter. SetIsBlock takes a
 * string rather than a boolean and returns the native call's boolean result, and GetIsBlock
 * likewise returns a string.
 */
package com.soldenor.mlplayer.business;

public class TFormMissionShareItem extends CMItem {
    public TFormMissionShareItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormMissionShareItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDepart();
    public native String GetIsBlock();
    public native boolean SetIsBlock(String isBlock);
    public native String GetName();
}
