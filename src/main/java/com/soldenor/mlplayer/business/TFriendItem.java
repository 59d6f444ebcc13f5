/*
 * A native-backed CMItem with no getters of its own; only its native lifecycle pair is declared
 * here.
 */
package com.soldenor.mlplayer.business;

public class TFriendItem extends CMItem {
    public TFriendItem() {
        super(0);
        nativeConstructor();
    }

    protected TFriendItem(int nativeObj) {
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
