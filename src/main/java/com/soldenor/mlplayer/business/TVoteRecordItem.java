/*
 * Native-backed vote record that exposes only a vote time string and a native Clone.
 * nativeConstructor or an adopted handle provides the native side, and nativeDestructor runs on
 * finalization.
 */
package com.soldenor.mlplayer.business;

public class TVoteRecordItem extends CMItem {
    public TVoteRecordItem() {
        super(0);
        nativeConstructor();
    }

    protected TVoteRecordItem(int iNativeObj) {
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
    
    public native String   GetVoteTime();
	public native boolean  SetVoteTime(String sValue);
}
