/*
 * A native-backed CMItem with four native int getters covering coin, ratio, minimum value and the
 * user's value. No conversion between them is done in Java.
 */
package com.soldenor.mlplayer.business;

public class TMallCreditExchangeRuleItem extends CMItem {
    public TMallCreditExchangeRuleItem() {
        super(0);
        nativeConstructor();
    }

    protected TMallCreditExchangeRuleItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetExchangeCoin();
    public native int GetExchangeRatio();
    public native int GetMiniExchangeValue();
    public native int GetMyValue();
}
