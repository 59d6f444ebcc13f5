/*
 * Native-backed CMItem wrapper that reads begin date, end date, period and progress through native
 * getters; each comes back as a String, progress included.
 */
package com.soldenor.mlplayer.business;

public class TSpecialTopicItem extends CMItem {
    public TSpecialTopicItem() {
        super(0);
        nativeConstructor();
    }

    protected TSpecialTopicItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetBeginDate();
    public native String GetEndDate();
    public native String GetPeriod();
    public native String GetProgress();
}
