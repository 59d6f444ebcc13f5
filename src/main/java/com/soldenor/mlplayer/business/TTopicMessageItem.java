/*
 * Native-backed topic message item: the public constructor runs native setup, the protected one
 * adopts a given handle, and finalize runs native teardown.
 */
package com.soldenor.mlplayer.business;

public class TTopicMessageItem extends CMItem {
    public TTopicMessageItem() {
        super(0);
        nativeConstructor();
    }

    protected TTopicMessageItem(int nativeObj) {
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
