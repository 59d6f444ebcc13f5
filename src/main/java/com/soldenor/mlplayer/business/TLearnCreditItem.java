/*
 * A native-backed CMItem with three native getters: an int credit value plus name and time
 * strings, around the standard native constructor, handle-adopting constructor and finalize hooks.
 */
package com.soldenor.mlplayer.business;

public class TLearnCreditItem extends CMItem {
    public TLearnCreditItem() {
        super(0);
        nativeConstructor();
    }

    protected TLearnCreditItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetLearnCredit();
    public native String GetName();
    public native String GetTime();
}
