/*
 * A native-backed CMItem that is written to rather than read: each of its two setters passes a
 * string into native code and returns that call's boolean result.
 */
package com.soldenor.mlplayer.business;

public class TFormAnnexItem extends CMItem {
    public TFormAnnexItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormAnnexItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean SetImgUrl(String imgUrl);
    public native boolean SetName(String name);
}
