/*
 * Native-backed topic item: the public constructor runs native setup, the protected one adopts an
 * existing handle, and finalize runs native teardown.
 */
package com.soldenor.mlplayer.business;

public class TTopicItem extends CMItem {
    public TTopicItem() {
        super(0);
        nativeConstructor();
    }

    protected TTopicItem(int nativeObj) {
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
