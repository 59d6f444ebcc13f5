/*
 * Wraps a native item under CMItem with no getters of its own; finalization hands the native
 * cleanup to nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TOneToOneCatchItem extends CMItem {
    public TOneToOneCatchItem() {
        super(0);
        nativeConstructor();
    }

    protected TOneToOneCatchItem(int nativeObj) {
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
