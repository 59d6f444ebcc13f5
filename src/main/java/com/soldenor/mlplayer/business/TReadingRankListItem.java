/*
 * Native-backed CMItem wrapper that reads head URL, org and user name strings and an int score
 * through native getters.
 */
package com.soldenor.mlplayer.business;

public class TReadingRankListItem extends CMItem {
    public TReadingRankListItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle, and nativeConstructor is skipped.
     */
    protected TReadingRankListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetHeadUrl();
    public native String GetOrg();
    public native int GetScore();
    public native String GetUserName();
}
