/*
 * A native-backed CMItem adding a single native boolean getter, plus the usual native constructor
 * and destructor.
 */
package com.soldenor.mlplayer.business;

public class TMaterialItem extends CMItem {
    public TMaterialItem() {
        super(0);
        nativeConstructor();
    }

    protected TMaterialItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetIsFavorited();
}
