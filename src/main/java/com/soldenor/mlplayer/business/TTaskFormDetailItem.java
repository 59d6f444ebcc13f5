/*
 * Native-backed wrapper built on CMCatItem, not CMItem; GetCycleable returns a String and
 * GetCycleCount an int, both through native code.
 */
package com.soldenor.mlplayer.business;

public class TTaskFormDetailItem extends CMCatItem {
    public TTaskFormDetailItem() {
        super(0);
        nativeConstructor();
    }

    protected TTaskFormDetailItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCycleable();
    public native int GetCycleCount();
}
