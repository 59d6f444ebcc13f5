/*
 * A native-backed CMItem with four native getters: a start-time string plus three ints (playback,
 * excitation and status). Even the flag-like values are ints, not booleans.
 */
package com.soldenor.mlplayer.business;

public class TLiveListItem extends CMItem {
    public TLiveListItem() {
        super(0);
        nativeConstructor();
    }

    protected TLiveListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetEnablePlayback();
    public native int GetShowExcitation();
    public native String GetStartTime();
    public native int GetStatus();
}
