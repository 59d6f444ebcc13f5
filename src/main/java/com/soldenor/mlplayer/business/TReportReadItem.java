/*
 * Write-only native wrapper: its three setters push a book id, a task id and a time into the
 * native object, each returns a boolean, and there is no getter.
 */
package com.soldenor.mlplayer.business;

public class TReportReadItem extends CMItem {
    public TReportReadItem() {
        super(0);
        nativeConstructor();
    }

    protected TReportReadItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean SetbookidID(String bookId);
    public native boolean SettaskID(String taskId);
    public native boolean SetTime(int time);
}
