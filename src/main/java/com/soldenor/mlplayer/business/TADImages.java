/*
 * Handle for a native object holding one image string. The public constructor allocates the native
 * side, GetImage and SetImage go through JNI, and finalize releases it.
 */
package com.soldenor.mlplayer.business;

public class TADImages {
    /** @hide */
    protected int mNativeObj = 0;

    public TADImages() {
    	nativeConstructor();
    }

    protected TADImages(int nativeObj) {

    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native String GetImage();

    public native boolean SetImage(String image);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
