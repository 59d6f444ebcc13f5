/*
 * Minimal native-backed item: the Java side only creates it, finalizes it through
 * nativeDestructor, and offers native Clone and CopyFromTProjectAppItem, with no data accessors of
 * its own.
 */
package com.soldenor.mlplayer.business;

public class TProjectAppItem extends CMItem {
    
    public TProjectAppItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Takes over nIdentifier directly and skips nativeConstructor, even for 0.
     */
    protected TProjectAppItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }


    @Override
    public native CMItem Clone();
    public native TProjectAppItem CopyFromTProjectAppItem(TProjectAppItem rhs);
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
