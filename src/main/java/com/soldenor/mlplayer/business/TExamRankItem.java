/*
 * Rank entry backed by a native object, created fresh or adopted by handle, exposing a name, a
 * rank and a score read from native code.
 */
package com.soldenor.mlplayer.business;

public class TExamRankItem extends CMItem {
    public TExamRankItem() {
        super(0);
        nativeConstructor();
    }

    protected TExamRankItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetName();
    public native int GetRank();
    public native int GetScore();
}
