/*
 * A native-backed CMItem with seven native getters, six of them int counts and one a string time.
 * The Java side computes nothing: any totals or differences between the counts must be derived by
 * the caller from separate native calls.
 */
package com.soldenor.mlplayer.business;

public class TLecturerProjectApplyDetailItem extends CMItem {
    public TLecturerProjectApplyDetailItem() {
        super(0);
        nativeConstructor();
    }

    protected TLecturerProjectApplyDetailItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetAppliedNum();
    public native int GetApplySucceedNum();
    public native String GetApplyTime();
    public native int GetAuditingNum();
    public native int GetCancelApplyNum();
    public native int GetNoApplyNum();
    public native int GetPlanNum();
}
