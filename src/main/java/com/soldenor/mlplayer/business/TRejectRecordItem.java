/*
 * Native-backed CMItem wrapper that reads comment, reject date, submit date and tutor, all as
 * strings, through native getters; finalization runs nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TRejectRecordItem extends CMItem {
    public TRejectRecordItem() {
        super(0);
        nativeConstructor();
    }

    protected TRejectRecordItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetComment();
    public native String GetRejectDate();
    public native String GetSubmitDate();
    public native String GetTutor();
}
