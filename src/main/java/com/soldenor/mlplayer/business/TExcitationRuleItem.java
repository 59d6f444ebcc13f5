/*
 * Native-backed item, created fresh or adopted by handle, that exposes a bound and a score, both
 * returned as strings.
 */
package com.soldenor.mlplayer.business;

public class TExcitationRuleItem extends CMItem {
    public TExcitationRuleItem() {
        super(0);
        nativeConstructor();
    }

    protected TExcitationRuleItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetBound();
    public native String GetScore();
}
