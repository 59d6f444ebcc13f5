/*
 * A native-backed CMItem that adds two native string getters. GetAllowAnonymous returns a string
 * rather than a boolean, so callers must interpret its text themselves.
 */
package com.soldenor.mlplayer.business;

public class TForumCategoryItem extends CMItem {
    public TForumCategoryItem() {
        super(0);
        nativeConstructor();
    }

    protected TForumCategoryItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAllowAnonymous();
    public native String GetModerator();
}
