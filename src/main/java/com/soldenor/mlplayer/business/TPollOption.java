/*
 * Native-backed poll option on CMItem with a selected flag that can be both read and set, a poll
 * count, and native Refresh and Update calls that each return a boolean.
 */
package com.soldenor.mlplayer.business;

public class TPollOption extends CMItem {
    public TPollOption() {
        super(0);
        nativeConstructor();
    }

    protected TPollOption(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetIsSelected();
    /**
     * Writes the flag on the native object, and the boolean result comes from native code.
     */
    public native boolean SetIsSelected(boolean isSelected);
    public native int GetPollCount();
    public native boolean Refresh();
    public native boolean Update();
}
