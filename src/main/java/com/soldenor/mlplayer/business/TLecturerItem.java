/*
 * A native-backed CMCatItem with twelve native getters: GetIsLike returns a boolean, GetPV and
 * GetTeachCount return ints, and the other nine return strings, including GetCommonScore and
 * GetGrade. Lifecycle follows the shared pattern: nativeConstructor in the public constructor and
 * nativeDestructor in finalize.
 */
package com.soldenor.mlplayer.business;

public class TLecturerItem extends CMCatItem {
    public TLecturerItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing handle by storing it in mNativeObj; nativeConstructor is not called on
     * this path.
     */
    protected TLecturerItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetAccount();
    public native String GetCategory();
    public native String GetCommonScore();
    public native String GetDep();
    public native String GetGrade();
    public native String GetIcon();
    public native boolean GetIsLike();
    public native String GetName();
    public native String GetPosition();
    public native int GetPV();
    public native int GetTeachCount();
    public native String GetTeachTime();
}
