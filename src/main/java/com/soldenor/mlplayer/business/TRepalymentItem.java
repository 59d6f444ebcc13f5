/*
 * Native-backed CMItem wrapper that reads comment, date-time, full name and head image strings
 * through native getters; finalization calls nativeDestructor for both kinds of construction.
 */
package com.soldenor.mlplayer.business;

public class TRepalymentItem extends CMItem {
    public TRepalymentItem() {
        super(0);
        nativeConstructor();
    }

    protected TRepalymentItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetComment();
    public native String GetDatetime();
    public native String GetFullName();
    public native String GetHeadImage();
}
