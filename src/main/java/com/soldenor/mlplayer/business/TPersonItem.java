/*
 * Native-backed CMItem wrapper whose getters read person fields such as department, full name,
 * icon, integral and level from native code.
 */
package com.soldenor.mlplayer.business;

public class TPersonItem extends CMItem {
    public TPersonItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Stores a given native handle instead of creating one, so nativeConstructor does not run.
     */
    protected TPersonItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDepartment();
    public native String GetFullname();
    public native String GetIcon();
    public native int GetIntegral();
    public native String GetLevel();
    /**
     * A native call that returns a boolean, separate from the plain getters.
     */
    public native boolean Refresh();
    public native String GetUsername();
}
