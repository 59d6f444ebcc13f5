/*
 * Native-backed CMItem wrapper that reads start and end time, intro and title picture URL as
 * strings and two int counters through native getters.
 */
package com.soldenor.mlplayer.business;

public class TReadingHomeContentItem extends CMItem {
    public TReadingHomeContentItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle, and nativeConstructor is not called.
     */
    protected TReadingHomeContentItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetEndTime();
    public native int GetInDate();
    public native String GetIntro();
    public native int GetReadingUserNum();
    public native String GetStartTime();
    public native String GetTitlePicUrl();
}
