/*
 * Native-backed CMItem wrapper that reads publication date and the reply author's full name, icon
 * and username as strings through native getters.
 */
package com.soldenor.mlplayer.business;

public class TSecondReplyItem extends CMItem {
    public TSecondReplyItem() {
        super(0);
        nativeConstructor();
    }

    protected TSecondReplyItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetPubdate();
    public native String GetReplyFullname();
    public native String GetReplyUsericon();
    public native String GetReplyUsername();
}
