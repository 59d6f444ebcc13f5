/*
 * CMCatItem subclass backed by native code that adds pictures, clears form data and copies from
 * another item. The public constructor allocates the native object.
 */
package com.soldenor.mlplayer.business;

public class TAddExperienceItem extends CMCatItem {
    public TAddExperienceItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Stores the given handle rather than creating a native object.
     */
    protected TAddExperienceItem(int nativeObj) {
        super(0);
        this.mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean AddPic(String pic);

    public native void ClearFormData();

    public native TAddExperienceItem CopyFromTAddExperienceItem(TAddExperienceItem item);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
