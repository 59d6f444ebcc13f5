/*
 * Holds a prize history record with native title, draw time and level accessors and a native
 * Clone. The public constructor calls nativeConstructor, and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TPrizeHistoryItem extends CMItem {
    
    
    public TPrizeHistoryItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Stores nIdentifier as the native object without calling nativeConstructor. Unlike the
     * listener-based items, it does not check for 0.
     */
    protected TPrizeHistoryItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    
    @Override
    public native CMItem Clone();
    public native boolean SetPrizeTitle(String bStrPrizeTitle);
    public native boolean SetDrawTime(String bStrDrawTime);
    public native boolean SetLevel(int iLevel);
    public native String GetPrizeTitle();
    public native String GetDrawTime();
    public native int GetLevel();
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
