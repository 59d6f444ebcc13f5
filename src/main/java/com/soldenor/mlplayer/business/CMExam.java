/*
 * Exam wrapper built on CMWrongQuestion that adds native calls to start or view an exam and to
 * read or set its duration, score, order settings and a per-exam count. The public constructor
 * passes a WeakReference to itself to this class's own nativeConstructor. SetListener stores both
 * listeners in inherited fields and then registers them through the overriding native
 * nativeSetListener.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMExam extends CMWrongQuestion 
{
	private static final String TAG = "CMExam-Java";
	private int mJniData;
	
	protected CMExam(int nativeObj)
	{
		super(0);
		
		this.mJniData = 0;		
	}
	
	public CMExam()
	{
		super(0);
		
		this.mJniData = 0;
		
		nativeConstructor(new WeakReference<CMExam>(this));
	}

	
	@Override
	protected void finalize() throws Throwable
	{
		nativeDestructor();
	}
	
	/**
	 * Both listeners are replaced together, and they are stored in Java before the native
	 * registration.
	 */
	@Override
	public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2)
	{
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
		
		nativeSetListener(pListener1, pListener2);
	}
		
	private native void nativeConstructor(Object obj);
	
	private native void nativeDestructor();
	
	@Override
	public native void nativeSetListener(Object listener1, Object listener2);
	
	public native int GetDuration();
	
	public native void SetDuration(int value);
	
	public native boolean SetFinished(int Score);
	
	public native int GetFinished();
	
	public native void StartExam(String strExamId);
	
	public native void StartChallengeExam(String strExamId);
	
	public native void ViewExamQuestion(String strExamId);
	
	public native String GetExamOrder();
	
	public native String GetIsDisOrder();
	
	public native boolean UpdateExamCutScreenNum(String strInfo);
	
	public native int GetExamCutScreenNum(String strExamId);
	
	public native boolean ResetExamCutScreenNum();
	
	public native boolean LoadFromDB();
}
