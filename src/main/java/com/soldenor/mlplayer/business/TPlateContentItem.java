/*
 * Native-backed CMItem wrapper that reads plate settings through native getters: several boolean
 * flags, and strings for background image, moderator and visible range.
 */
package com.soldenor.mlplayer.business;

public class TPlateContentItem extends CMItem {
    public TPlateContentItem() {
        super(0);
        nativeConstructor();
    }

    protected TPlateContentItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native boolean GetAllowAnonymty();
    public native String GetBgImage();
    /**
     * Returns a String, unlike the boolean Is getters beside it, so callers get text rather than a
     * flag.
     */
    public native String GetIsModerator();
    public native boolean GetIsOpen();
    public native boolean GetIsPublic();
    public native String GetModerator();
    public native boolean GetShowExcat();
    public native String GetVisibleRange();
}
