/*
 * Builds on CMWrongQuestion with its own native peer, which nativeConstructor receives as a weak
 * reference to this object; finalize calls nativeDestructor. It adds exercise-keyed question
 * loading and right and wrong counts.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMExercise extends CMWrongQuestion {
    private int mJniData = 0;

    public CMExercise() {
        super(0);
        nativeConstructor(new WeakReference<CMExercise>(this));
    }

    protected CMExercise(int nativeObj) {
        super(0);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weakThis);
    private native void nativeDestructor();

    public native void GetExerciseQuestion(String exerciseId);
    public native int GetRightCountExcise(String exerciseId);
    public native int GetWrongCountExcise(String exerciseId);
}
