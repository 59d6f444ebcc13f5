/*
 * A native-backed CMItem with five native string getters. Even GetGrade returns text, and each
 * call goes through native code with no Java-side caching.
 */
package com.soldenor.mlplayer.business;

public class TLecturerProjectHomeworkPersonItem extends CMItem {
    public TLecturerProjectHomeworkPersonItem() {
        super(0);
        nativeConstructor();
    }

    protected TLecturerProjectHomeworkPersonItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCategory();
    public native String GetDepartment();
    public native String GetGrade();
    public native String GetIcon();
    public native String GetName();
}
