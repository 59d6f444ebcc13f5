/*
 * A native-backed CMItem that, like TFriendItem, declares only nativeConstructor and
 * nativeDestructor and adds no accessors.
 */
package com.soldenor.mlplayer.business;

public class TFriendRequestItem extends CMItem {
    public TFriendRequestItem() {
        super(0);
        nativeConstructor();
    }

    protected TFriendRequestItem(int nativeObj) {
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
