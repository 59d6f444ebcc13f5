/*
 * A native-backed CMItem that adds one native string getter. Construction either calls
 * nativeConstructor or, through the protected constructor, just stores an existing handle in
 * mNativeObj.
 */
package com.soldenor.mlplayer.business;

public class TFormDetailCategoryItem extends CMItem {
    public TFormDetailCategoryItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormDetailCategoryItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetFillerType();
}
