/*
 * Wraps a native object behind CMItem. The public constructor calls nativeConstructor and finalize
 * calls nativeDestructor. Each getter, whether it returns a string or an int, is a native method
 * with no Java logic of its own.
 */
package com.soldenor.mlplayer.business;

public class TExerciseListItem extends CMItem {
    public TExerciseListItem() {
        super(0);
        nativeConstructor();
    }

    protected TExerciseListItem(int nativeObj) {
        super(0);
        mNativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    private native void nativeDestructor();

    public native String GetCategory();
    public native int GetCompleteCount();
    public native int GetCurIndex();
    public native String GetPubdate();
    public native int GetQuestioncount();
    public native int GetShowExcitation();
}
