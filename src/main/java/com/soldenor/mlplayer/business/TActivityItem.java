/*
 * CMItem subclass whose status, user status, operation flag and alignment live in native code and
 * are read and written through JNI. finalize calls this class's nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TActivityItem extends CMItem {
    public TActivityItem() {
        super(0);
    	nativeConstructor();
    }

    /**
     * Adopts an existing native handle by storing it in mNativeObj instead of allocating a new
     * native object.
     */
    protected TActivityItem(int nativeObj) {
        super(0);
        this.mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean GetIsOperation();

    public native String GetShowAlign();

    public native int GetStatus();

    public native int GetUserStatus();

    public native boolean SetIsOperation(boolean IsOperation);

    public native boolean SetShowAlign(String showAlign);

    public native boolean SetStatus(int status);

    public native boolean SetUserStatus(int userStatus);

    private native void nativeConstructor();
    private native void nativeDestructor();
}
