/*
 * Wraps a native object behind CMItem whose single native getter returns a value as a String;
 * finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TStatisticItem extends CMItem {
    public TStatisticItem() {
        super(0);
        nativeConstructor();
    }

    protected TStatisticItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetValue();
}
