/*
 * Handle around a native record holding a flag, an ID and a title. The public constructor creates
 * the record, the getters and setters read and write it through JNI, and finalize frees it.
 */
package com.soldenor.mlplayer.business;

public class CMcourseSeachitem {
    protected int mNativeObj = 0;

    protected CMcourseSeachitem(int nativeObj) {

    }

    public CMcourseSeachitem() {
    	nativeConstructor();
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native String GetFlag();

    public native String GetID();

    public native String GetTitle();

    public native boolean SetFlag(String flag);

    public native boolean SetID(String ID);

    public native boolean SetTitle(String title);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
