/*
 * Wraps a native item under CMItem with no accessors of its own; finalization hands cleanup to
 * nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TTeamItem extends CMItem {
    public TTeamItem() {
        super(0);
        nativeConstructor();
    }

    protected TTeamItem(int nativeObj) {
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
