/*
 * Wraps a native object behind CMItem with a single native getter for one boolean flag;
 * finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TTaskItem extends CMItem {
    public TTaskItem() {
        super(0);
        nativeConstructor();
    }

    protected TTaskItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetIsOperation();
}
