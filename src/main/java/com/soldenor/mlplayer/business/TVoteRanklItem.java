/*
 * Native-backed vote ranking entry that pairs an option number with its rank, both ints, plus a
 * native Clone returning CMItem. Construction and finalization follow the same native pattern as
 * its sibling item classes.
 */
package com.soldenor.mlplayer.business;

public class TVoteRanklItem extends CMItem {
    public TVoteRanklItem() {
        super(0);
        nativeConstructor();
    }

    protected TVoteRanklItem(int iNativeObj) {
    	super(0);
    	mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	nativeDestructor();
    }
    
    private native void nativeConstructor();

    private native void nativeDestructor();
    
    @Override
    public native CMItem Clone();
    
    public native int   GetOptionNum();
	public native boolean  SetOptionNum(int iValue);
	public native int   GetRank();
	public native boolean  SetRank(int iValue);
}
