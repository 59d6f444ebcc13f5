/*
 * Native-backed CMItem wrapper that reads subject, analysis, completion time and expiry date as
 * strings, and counts and flags as ints and a boolean, through native getters.
 */
package com.soldenor.mlplayer.business;

public class TSurveyListItem extends CMItem {
    public TSurveyListItem() {
        super(0);
        nativeConstructor();
    }

    protected TSurveyListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAnalyze();
    public native int GetCompletecount();
    /**
     * Completecount, Expiredate and Invitecount each have a native setter beside the getter, and
     * each setter returns a boolean from native code; the other fields here are read-only.
     */
    public native boolean SetCompletecount(int completecount);
    public native String GetCompletetime();
    public native String GetExpiredate();
    public native boolean SetExpiredate(String expiredate);
    public native int GetInvitecount();
    public native boolean SetInvitecount(int invitecount);
    public native boolean GetIscomplete();
    public native int GetQuestioncount();
    public native int GetShowExcitation();
    public native String GetSubject();
}
