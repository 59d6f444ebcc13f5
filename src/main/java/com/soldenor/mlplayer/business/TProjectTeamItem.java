/*
 * Native-backed team entry whose Java surface is a selected flag, Clone and
 * CopyFromTProjectTeamItem. nativeConstructor runs in the public constructor and nativeDestructor
 * in finalize.
 */
package com.soldenor.mlplayer.business;

public class TProjectTeamItem extends CMItem {
    
    public TProjectTeamItem() {
        super(0);
        
        nativeConstructor();
    }
    
    /**
     * Adopts nIdentifier directly without calling nativeConstructor.
     */
    protected TProjectTeamItem(int nIdentifier) {
        super(0);
        mNativeObj = nIdentifier;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    @Override
    public native CMItem Clone();
    public native TProjectTeamItem CopyFromTProjectTeamItem(TProjectTeamItem rhs);
    
    public native boolean GetSelected();
    public native boolean SetSelected(boolean bSelected);
    
    private native void nativeConstructor();
    private native void nativeDestructor();
}
