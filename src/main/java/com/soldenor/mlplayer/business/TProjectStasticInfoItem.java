/*
 * Native-backed record of four string values named mine, first, second and third, with paired
 * setters and getters, Clone and a copy method. The public constructor calls nativeConstructor,
 * and finalize calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TProjectStasticInfoItem extends CMItem {
    
    public TProjectStasticInfoItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Adopts nIdentifier as the native object without calling nativeConstructor, even when it is
     * 0.
     */
    protected TProjectStasticInfoItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    @Override
    public native CMItem Clone();
    public native TProjectStasticInfoItem CopyFromTProjectStasticInfoItem(TProjectStasticInfoItem rhs);
    /**
     * Although the parameters carry an i prefix, all four values are Strings, so callers must
     * parse them before doing arithmetic.
     */
    public native boolean SetMine(String iMine);
    public native boolean SetFirst(String iFirst);
    public native boolean SetSecond(String iSecond);
    public native boolean SetThird(String iThird);
    public native String GetMine();
    public native String GetFirst();
    public native String GetSecond();
    public native String GetThird();
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
