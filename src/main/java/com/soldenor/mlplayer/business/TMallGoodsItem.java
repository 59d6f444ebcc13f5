/*
 * A native-backed CMItem with three native getters: int status and value, and a string for thumbs
 * returned as one piece of text.
 */
package com.soldenor.mlplayer.business;

public class TMallGoodsItem extends CMItem {
    public TMallGoodsItem() {
        super(0);
        nativeConstructor();
    }

    protected TMallGoodsItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetStatus();
    public native String GetThumbs();
    public native int GetValue();
}
