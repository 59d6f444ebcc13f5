/*
 * A native-backed CMCatItem with two native string getters. GetFee returns text, not a number, so
 * any arithmetic needs parsing by the caller.
 */
package com.soldenor.mlplayer.business;

public class TLecturerFeeCatItem extends CMCatItem {
    public TLecturerFeeCatItem() {
        super(0);
        nativeConstructor();
    }

    protected TLecturerFeeCatItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDate();
    public native String GetFee();
}
