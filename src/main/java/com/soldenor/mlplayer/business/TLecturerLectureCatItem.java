/*
 * A native-backed CMCatItem with four native getters: date and location strings, plus duration and
 * status ints. Construction either calls nativeConstructor or adopts a handle.
 */
package com.soldenor.mlplayer.business;

public class TLecturerLectureCatItem extends CMCatItem {
    public TLecturerLectureCatItem() {
        super(0);
        nativeConstructor();
    }

    protected TLecturerLectureCatItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDate();
    public native int GetDuration();
    public native String GetLocation();
    public native int GetStatus();
}
