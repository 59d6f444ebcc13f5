/*
 * A native-backed CMItem with three native int getters, one each for morning, afternoon and
 * evening. The ints come straight from native code and are not interpreted in Java.
 */
package com.soldenor.mlplayer.business;

public class TLecturerScheduleItem extends CMItem {
    public TLecturerScheduleItem() {
        super(0);
        nativeConstructor();
    }

    protected TLecturerScheduleItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetAfternoon();
    public native int GetEvening();
    public native int GetMorning();
}
