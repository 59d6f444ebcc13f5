/*
 * Native-backed tutor project record that exposes only a name, plus Clone and a copy method. The
 * public constructor calls nativeConstructor, the protected one adopts an existing handle, and
 * finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TTutorProjectItem extends CMItem {
    public TTutorProjectItem() {
        super(0);
        nativeConstructor();
    }

    protected TTutorProjectItem(int iNativeObj) {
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
    
    public native String GetName();
	public native boolean SetName(String sValue);
	
	public native TTutorProjectItem CopyFromTTutorProjectItem(TTutorProjectItem pItem);
}
