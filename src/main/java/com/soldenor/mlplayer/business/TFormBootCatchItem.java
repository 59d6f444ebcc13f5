/*
 * A native-backed CMItem with no members of its own beyond the native lifecycle pair, so any data
 * access goes through what it inherits from CMItem.
 */
package com.soldenor.mlplayer.business;

public class TFormBootCatchItem extends CMItem {
    public TFormBootCatchItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormBootCatchItem(int nativeObj) {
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
