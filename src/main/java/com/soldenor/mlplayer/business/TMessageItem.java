/*
 * A native-backed CMItem that declares only its native lifecycle pair and adds no accessors.
 */
package com.soldenor.mlplayer.business;

public class TMessageItem extends CMItem {
    public TMessageItem() {
        super(0);
        nativeConstructor();
    }

    protected TMessageItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();
}
