/*
 * Native-backed CMItem wrapper that reads a book's author, name, picture URL and an int learning
 * count through native getters.
 */
package com.soldenor.mlplayer.business;

public class TReadingBookDetailListItem extends CMItem {
    public TReadingBookDetailListItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle, and nativeConstructor is not called.
     */
    protected TReadingBookDetailListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAuthor();
    public native String GetBookName();
    public native int GetLearningNum();
    public native String GetPicUrl();
}
