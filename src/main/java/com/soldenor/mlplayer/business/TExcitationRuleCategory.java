/*
 * A CMCatItem subtype backed by its own native object, created fresh or adopted by handle, that
 * adds only a name getter.
 */
package com.soldenor.mlplayer.business;

public class TExcitationRuleCategory extends CMCatItem {
    public TExcitationRuleCategory() {
        super(0);
        nativeConstructor();
    }

    protected TExcitationRuleCategory(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetName();
}
