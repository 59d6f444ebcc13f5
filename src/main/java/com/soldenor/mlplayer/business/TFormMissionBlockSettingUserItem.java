/*
 * A native-backed CMItem that declares nothing beyond the native constructor and destructor pair,
 * leaving any data access to what CMItem provides.
 */
package com.soldenor.mlplayer.business;

public class TFormMissionBlockSettingUserItem extends CMItem {
    public TFormMissionBlockSettingUserItem() {
        super(0);
        nativeConstructor();
    }

    protected TFormMissionBlockSettingUserItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();
}
