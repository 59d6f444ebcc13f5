/*
 * A native-backed CMItem with four read-only native getters (an int count, two date strings and a
 * boolean) alongside the usual native construction and destruction pair.
 */
package com.soldenor.mlplayer.business;

public class TFormCycleItem extends CMItem {
    public TFormCycleItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormCycleItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetCycleCount();
    public native String GetFinishDate();
    public native boolean GetIsFinish();
    public native String GetStartDate();
}
