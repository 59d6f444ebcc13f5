/*
 * Wraps a native object that holds a single path string behind CMItem; GetPath is its only
 * accessor, and finalization hands cleanup to nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TPathItem extends CMItem {
    public TPathItem() {
        super(0);
        nativeConstructor();
    }

    protected TPathItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetPath();
}
