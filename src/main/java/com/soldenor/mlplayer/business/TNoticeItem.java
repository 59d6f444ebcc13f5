/*
 * Native-backed CMItem wrapper that exposes two boolean flags and a string key, each read by a
 * native getter.
 */
package com.soldenor.mlplayer.business;

public class TNoticeItem extends CMItem {
    public TNoticeItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts a native handle that already exists, and nativeConstructor is skipped.
     */
    protected TNoticeItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetIsAlways();
    public native boolean GetIsOperation();
    public native String GetKey();
}
