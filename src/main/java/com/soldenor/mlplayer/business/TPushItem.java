/*
 * Native-backed push message with id, type, key, message text, publish date and read flag. The
 * public constructor calls nativeConstructor, and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TPushItem extends CMItem {
    
    
    public TPushItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Stores nIdentifier as the native object; nativeConstructor is not called and 0 is not
     * checked.
     */
    protected TPushItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Replaces the inherited id and type accessors with native ones, so for this type those values
     * are read and written by native code.
     */
    @Override
    public native String GetID();
    @Override
    public native boolean SetID(String ID);
    @Override
    public native String GetType();
    @Override
    public native boolean SetType(String pType);
    public native boolean SetKey(String pKey);
    public native String GetMsg();
    public native boolean SetMsg(String pMsg);
    public native boolean SetPubDate(String pPubdate);
    public native boolean GetIsRead();
    public native String GetPubDate();
    /**
     * The read flag is a boolean, while the publish date stays a string.
     */
    public native boolean SetIsRead(boolean bIsRead);
    public native String GetKey();
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
