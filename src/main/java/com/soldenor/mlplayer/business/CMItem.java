/*
 * Java handle to a native item whose string fields are read and written through native getters and
 * setters, each setter returning a success flag. The public constructor creates a native object,
 * while the protected constructor only stores an existing handle.
 */
package com.soldenor.mlplayer.business;

public class CMItem {
    
    protected int mNativeObj = 0;
    
    @Override
	protected void finalize() throws Throwable{
       // Releases the native object when the item is garbage-collected.
       nativeDestructor();
    }
    
    public CMItem() {
        mNativeObj = 0;
        nativeConstructor();
    }
    
    /**
     * Wraps an existing handle without creating a native object; subclasses pass 0 here before
     * running their own construction.
     */
    protected CMItem(int nativeObj) {
        mNativeObj = nativeObj;
    }
    
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native CMItem Clone();
    public native CMItem CopyFromCMItem(CMItem copyFrom);
    public native String GetFlag();
    public native boolean SetFlag(String flag);
    public native String GetTitle();
    public native boolean SetTitle(String title);
    public native String GetDesc();
    public native boolean SetDesc(String desc);
    public native String GetID();
    public native boolean SetID(String ID);
    public native String GetType();
    public native boolean SetType(String type);
    public native String GetUrl();
    public native boolean SetUrl(String url);
    public native String GetImage();
    public native boolean SetImage(String image);
}
