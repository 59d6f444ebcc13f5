/*
 * A native-backed CMItem with three native string getters. GetDuration returns text rather than a
 * number, alongside start and end time strings.
 */
package com.soldenor.mlplayer.business;

public class TLivePlaybackItem extends CMItem {
    public TLivePlaybackItem() {
        super(0);
        nativeConstructor();
    }

    protected TLivePlaybackItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetDuration();
    public native String GetEndTime();
    public native String GetStartTime();
}
