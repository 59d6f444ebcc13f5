/*
 * Java shell over a native record holding a type string and an item count, where creation,
 * destruction and every accessor are native.
 */
package com.soldenor.mlplayer.business;

public class TUnDoneItem {

	protected int mNativeObj = 0;
	
    public TUnDoneItem()
    {
        super();
        nativeConstructor();
    }

    /**
     * Wraps a caller-supplied handle rather than creating a native object.
     */
    protected TUnDoneItem(int iNativeObj)
    {
        super();
        mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    private native void nativeConstructor();

    private native void nativeDestructor();

	public native String   GetType();
	public native boolean  SetType(String sValue);
	public native int      GetItemCount();
	public native boolean  SetItemCount(int iValue);
}
