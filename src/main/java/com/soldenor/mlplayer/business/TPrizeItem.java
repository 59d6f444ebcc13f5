/*
 * Native-backed prize record with title and level accessors and Clone. The public constructor
 * calls nativeConstructor, and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TPrizeItem extends CMItem {
    
    
    public TPrizeItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Adopts an existing identifier as the native object; nativeConstructor is not called, and 0
     * is accepted as is.
     */
    protected TPrizeItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    
    @Override
    public native CMItem Clone();
    public native String GetPrizeTitle();
    public native boolean SetPrizeTitle(String bStrPriveTitle);
    public native int GetLevel();
    public native boolean SetLevel(int iLevel);
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
