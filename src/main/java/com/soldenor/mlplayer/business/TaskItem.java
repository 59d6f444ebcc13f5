/*
 * Native-backed task item with an ID, a title and a native Clone. GetId and SetId differ in case
 * from CMItem's GetID and SetID, so they add new methods instead of overriding them.
 */
package com.soldenor.mlplayer.business;

public class TaskItem extends CMItem {
    public TaskItem() {
        super(0);
        nativeConstructor();
    }

    protected TaskItem(int iNativeObj) {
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
    
	public native String GetId();
	public native boolean SetId(String sValue);
	
	@Override
	public native String GetTitle();
	@Override
	public native boolean SetTitle(String sValue);

}
