/*
 * Native-backed CMItem wrapper that reads department, name and position strings through native
 * getters; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TSearchTutorItem extends CMItem {
    public TSearchTutorItem() {
        super(0);
        nativeConstructor();
    }

    protected TSearchTutorItem(int nativeObj) {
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
    public native String GetName();
    public native String GetPosition();
}
