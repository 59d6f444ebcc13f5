/*
 * A native-backed CMItem with six native getters: four strings (address, date, order number and
 * phone) and two ints (status and value).
 */
package com.soldenor.mlplayer.business;

public class TMallExchangeRecordItem extends CMItem {
    public TMallExchangeRecordItem() {
        super(0);
        nativeConstructor();
    }

    protected TMallExchangeRecordItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAddress();
    public native String GetDateTime();
    public native String GetOrderNumber();
    public native String GetPhone();
    public native int GetStatus();
    public native int GetValue();
}
