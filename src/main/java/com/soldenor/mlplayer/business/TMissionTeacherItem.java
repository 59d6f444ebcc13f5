/*
 * A native-backed CMItem with four native string getters: department, job number, name and post
 * station. Each call reads from native code with no Java caching.
 */
package com.soldenor.mlplayer.business;

public class TMissionTeacherItem extends CMItem {
    public TMissionTeacherItem() {
        super(0);
        nativeConstructor();
    }

    protected TMissionTeacherItem(int nativeObj) {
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
    public native String GetJobNumber();
    public native String GetName();
    public native String GetPostStation();
}
