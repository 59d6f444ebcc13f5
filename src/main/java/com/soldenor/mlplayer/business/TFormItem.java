/*
 * A native-backed CMCatItem that adds thirteen native getters, four returning ints and the rest
 * strings. The public constructor calls nativeConstructor, while the protected one only records
 * the supplied handle in mNativeObj. Finalize calls nativeDestructor for objects made by either
 * constructor.
 */
package com.soldenor.mlplayer.business;

public class TFormItem extends CMCatItem {
    public TFormItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetBlockList();
    public native String GetBlockMe();
    public native String GetColumnID();
    public native int GetCompeteCount();
    public native String GetCompeteTime();
    public native String GetContent();
    public native String GetHintText();
    public native String GetIdentity();
    public native int GetQuestionCount();
    public native int GetRejectCount();
    public native int GetStatus();
    public native String GetSubmitName();
    public native String GetSurveyUrl();
}
