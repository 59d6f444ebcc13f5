/*
 * A native-backed CMCatItem adding one native string getter, with the shared constructor,
 * handle-adopting constructor and finalize pattern.
 */
package com.soldenor.mlplayer.business;

public class TMissionTeacherCateItem extends CMCatItem {
    public TMissionTeacherCateItem() {
        super(0);
        nativeConstructor();
    }

    protected TMissionTeacherCateItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetInstructor();
}
