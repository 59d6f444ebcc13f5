/*
 * Exam list entry backed by a native object, created fresh by the public constructor or adopting
 * an existing handle through mNativeObj, with nativeDestructor called from finalize. Most values
 * are read-only from Java. The current index, current number, completion flag, remaining time,
 * test scores and user completion count also have setters, each returning a boolean. Marks, dates
 * and test scores come back as strings, while counts, durations and indices are ints.
 */
package com.soldenor.mlplayer.business;

public class TExamListItem extends CMItem {
    public TExamListItem() {
        super(0);
        nativeConstructor();
    }

    protected TExamListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCategory();
    public native String GetCompletetime();
    public native String GetCreditRule();
    public native int GetCurrIndex();
    /**
     * Each setter returns a boolean from native code instead of void.
     */
    public native boolean SetCurrIndex(int currIndex);
    public native int GetCurrNumber();
    public native boolean SetCurrNumber(int currNumber);
    public native boolean GetCutScreen();
    public native int GetDuration();
    public native int GetEnableExam();
    public native String GetExamType();
    public native String GetExpireDate();
    public native String GetFullmark();
    public native boolean GetIsCompleted();
    public native boolean SetIsCompleted(boolean isCompleted);
    public native String GetPassmark();
    public native String GetPubdate();
    public native int GetQuestioncount();
    public native String GetRankurl();
    public native int GetRemainTime();
    public native boolean SetRemainTime(int remainTime);
    public native int GetRequirecount();
    public native int GetShowExcitation();
    public native String GetTestscores();
    public native boolean SetTestscores(String testscores);
    public native String GetTimes();
    public native int GetTotalNumber();
    public native int GetUsercompletecount();
    public native boolean SetUsercompletecount(int usercompletecount);
    public native boolean GetViewAnswer();
}
