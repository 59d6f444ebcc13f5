/*
 * Java side of a Q&A category item built on CMCatItem with super(0). The public constructor calls
 * nativeConstructor, the int constructor stores the given handle in mNativeObj, and finalize calls
 * nativeDestructor.
 */
package com.soldenor.mlplayer.business;

/**
 * com/soldenor/mlplayer/business/CMQACategoryItem.java
 */
public class CMQACategoryItem extends CMCatItem {
    public CMQACategoryItem() {
        super(0);
        nativeConstructor();
    }

    protected CMQACategoryItem(int mNativeObj) {
        super(0);
        this.mNativeObj = mNativeObj;
    }

    protected void finalize() throws Throwable {

        nativeDestructor();
    }


    private native void nativeConstructor();
    private native void nativeDestructor();
    public native CMQACategoryItem CopyFromCMQACategoryItem(CMQACategoryItem other);
    public native CMItem Clone();

}
