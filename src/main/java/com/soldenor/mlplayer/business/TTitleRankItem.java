/*
 * Native-backed CMItem wrapper that reads experience and rank as ints and a name as a string
 * through native getters; finalization calls nativeDestructor.
 */
package com.soldenor.mlplayer.business;

public class TTitleRankItem extends CMItem {
    public TTitleRankItem() {
        super(0);
        nativeConstructor();
    }

    protected TTitleRankItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native int GetExperience();
    public native String GetName();
    public native int GetRank();
}
