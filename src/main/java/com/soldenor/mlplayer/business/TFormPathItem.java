/*
 * A native-backed CMItem that adds two native string getters, an id and a name, around the shared
 * pattern of constructor, handle-adopting constructor and finalize.
 */
package com.soldenor.mlplayer.business;

public class TFormPathItem extends CMItem {
    public TFormPathItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormPathItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetFileId();
    public native String GetFileName();
}
