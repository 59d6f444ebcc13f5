/*
 * Wraps a native object behind CMItem whose single native getter returns the sign date as a
 * String.
 */
package com.soldenor.mlplayer.business;

public class TReadingCalendarListItem extends CMItem {
    public TReadingCalendarListItem() {
        super(0);
        nativeConstructor();
    }

    protected TReadingCalendarListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetSignDate();
}
