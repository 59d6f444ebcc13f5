/*
 * Wraps a native booking-list item: the public constructor calls native setup, the protected one
 * adopts a given mNativeObj handle, finalize calls native teardown, and every getter reads through
 * native code.
 */
package com.soldenor.mlplayer.business;

public class TTogetherBookingListItem extends CMItem {
    public TTogetherBookingListItem() {
        super(0);
        nativeConstructor();
    }

    protected TTogetherBookingListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAuthor();
    public native String GetBookId();
    public native String GetBookName();
    public native String GetCourseId();
    public native String GetPicUrl();
    public native int GetStatus();
}
