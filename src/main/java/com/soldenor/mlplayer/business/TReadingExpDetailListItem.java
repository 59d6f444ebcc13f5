/*
 * Native-backed CMItem wrapper that reads author, content, date and head URL as strings from
 * native code; finalization calls nativeDestructor for both kinds of construction.
 */
package com.soldenor.mlplayer.business;

public class TReadingExpDetailListItem extends CMItem {
    public TReadingExpDetailListItem() {
        super(0);
        nativeConstructor();
    }

    protected TReadingExpDetailListItem(int nativeObj) {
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
    public native String GetContent();
    public native String GetDate();
    public native String GetHeadUrl();
}
