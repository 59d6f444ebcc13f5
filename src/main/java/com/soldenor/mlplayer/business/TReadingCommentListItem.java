/*
 * Native-backed CMItem wrapper that reads a comment's date, user name, content and head URL as
 * strings, plus one boolean flag, through native getters.
 */
package com.soldenor.mlplayer.business;

public class TReadingCommentListItem extends CMItem {
    public TReadingCommentListItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Takes over an existing native handle without calling nativeConstructor.
     */
    protected TReadingCommentListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCommentDate();
    public native String GetCommentUserName();
    public native String GetContent();
    public native String GetHeadUrl();
    public native boolean GetIsHimSelf();
}
