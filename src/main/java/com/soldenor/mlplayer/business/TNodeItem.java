/*
 * Native-backed CMItem subclass that reads three int values through native getters; an instance
 * comes either from nativeConstructor or from an existing handle passed to the protected
 * constructor.
 */
package com.soldenor.mlplayer.business;

public class TNodeItem extends CMItem {
    public TNodeItem() {
        super(0);
        nativeConstructor();
    }

    protected TNodeItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetCrossPost();
    public native int GetHasChildren();
    public native int GetHasDownChildren();
}
