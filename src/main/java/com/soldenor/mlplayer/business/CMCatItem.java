/*
 * Wraps a native item holding child CMItem objects. The public constructor creates a native
 * object, the protected one adopts an existing handle through mNativeObj, and finalize calls
 * nativeDestructor on collection.
 */
package com.soldenor.mlplayer.business;

public class CMCatItem extends CMItem {
    public CMCatItem() {
        super(0);
        nativeConstructor();
    }

    protected CMCatItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean Append(CMItem item);
    public native void Clear();
    public native int GetCount();
    public native CMItem GetItem(int index);
    public native int GetItemCount();
}
