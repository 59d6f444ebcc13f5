/*
 * Native-backed CMItem wrapper for a mission entry: book and course ids, name and score are
 * strings, completed and total times are ints, and GetIsFinish returns a String.
 */
package com.soldenor.mlplayer.business;

public class TReadingMissionListItem extends CMItem {
    public TReadingMissionListItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Wraps a given native handle without calling nativeConstructor.
     */
    protected TReadingMissionListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetBookID();
    public native int GetCompletedTimes();
    public native String GetCourseId();
    public native String GetIsFinish();
    public native String GetMyScore();
    public native String GetName();
    public native int GetTotalTimes();
}
