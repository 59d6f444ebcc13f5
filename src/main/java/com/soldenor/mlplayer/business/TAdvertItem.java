/*
 * CMItem subclass holding a timeout and a URL in native code. The public constructor allocates the
 * native object and finalize frees it.
 */
package com.soldenor.mlplayer.business;

public class TAdvertItem extends CMItem {
    public TAdvertItem() {
        super(0);
    	nativeConstructor();
    }

    protected TAdvertItem(int nativeObj) {
        super(0);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native int GetTimeout();

    /**
     * Replaces the CMItem version with a native implementation bound to this class. SetUrl below
     * does the same.
     */
    @Override
    public native String GetUrl();

    public native boolean SetTimeout(int timeout);

    @Override
    public native boolean SetUrl(String url);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
