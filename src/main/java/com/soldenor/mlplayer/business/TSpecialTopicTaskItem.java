/*
 * Native-backed CMItem wrapper for a task entry: activity and chapter ids and chapter title are
 * strings, and further native getters return int counts and codes and boolean flags.
 */
package com.soldenor.mlplayer.business;

public class TSpecialTopicTaskItem extends CMItem {
    public TSpecialTopicTaskItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle, so nativeConstructor does not run and the handle given
     * here is the one the getters use.
     */
    protected TSpecialTopicTaskItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetActivityID();
    public native String GetChapterID();
    public native String GetChapterTitle();
    public native int GetChapterType();
    public native int GetDiscussCount();
    public native boolean GetIsComplete();
    public native boolean GetIsCompulsory();
    public native boolean GetIsValid();
    public native int GetLikeCount();
    public native int GetStatus();
    public native int GetTopicType();
    public native int GetVC();
}
