/*
 * Java handle over a native question object. The public constructor passes 0 to the
 * CMQuestionhandler constructor and then creates the native counterpart. Answering, committing,
 * saving status and counting wrong answers all run in native code, and finalize releases the
 * native counterpart when the handle is collected.
 */
package com.soldenor.mlplayer.business;

public class CMWrongQuestion extends CMQuestionhandler {
    public CMWrongQuestion() {
        super(0);
        nativeConstructor();
    }

    protected CMWrongQuestion(int nativeObj) {
        super(0);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public native boolean ClearAnswer();

    public native void Commit();

    public native void CommitChallenge(String challengeId);

    public native String GetRightAnswer();

    public native int GetWrongCount(String courseId);

    public native void GetWrongQuestion(String questionId);

    public native void SaveExerciseStatus();

    public native void SaveWrongStatus();

    public native void SetWrong(boolean isWrongQuestion);

    public native boolean UpdateWrongTime(int duration);

    public native boolean isMyAnswerRight();

    public native boolean isOptionAnswerRight();

    public native boolean isOptionAnswerRight(int option);

    public native boolean isWrong();

    private native void nativeConstructor();
    private native void nativeDestructor();
}
