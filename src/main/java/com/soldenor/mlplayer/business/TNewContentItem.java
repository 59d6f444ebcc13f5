/*
 * Wraps a native item under CMItem with no accessors of its own: one constructor builds the native
 * side, and the other adopts a handle it is given.
 */
package com.soldenor.mlplayer.business;

public class TNewContentItem extends CMItem {
    public TNewContentItem() {
        super(0);
        nativeConstructor();
    }

    protected TNewContentItem(int nativeObj) {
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
