/*
 * A native-backed CMItem with three native getters: an int learn-time value plus name and time
 * strings. The protected constructor only stores a given handle in mNativeObj.
 */
package com.soldenor.mlplayer.business;

public class TLearnTimeItem extends CMItem {
    public TLearnTimeItem() {
        super(0);
        nativeConstructor();
    }

    protected TLearnTimeItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetLearnTime();
    public native String GetName();
    public native String GetTime();
}
