/*
 * Native-backed question record that, unlike the CMItem subclasses around it, keeps its own
 * mNativeObj handle. Its getters read question text, answers, media paths and type from native
 * code, and SetsChecked writes the checked flag.
 */
package com.soldenor.mlplayer.business;

public class TQuestionItem {
    /**
     * Starts at 0, and the protected constructor overwrites it with the handle it adopts.
     */
    protected int mNativeObj = 0;

    public TQuestionItem() {
        nativeConstructor();
    }

    protected TQuestionItem(int nativeObj) {
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAnswer();
    public native String GetDescription();
    public native String GetImage();
    public native String GetMyAnswer();
    public native String GetQuestion();
    public native boolean GetQuestionItemChecked();
    public native String GetRightAnswer();
    public native boolean GetsChecked();
    public native boolean SetsChecked(boolean checked);
    public native boolean GetsWrong();
    public native int GetType();
    public native String GetValue();
    public native String GetVideo();
}
