/*
 * Exposes native new-content results as typed items, held in one shared instance from GetInstance.
 * GetNewContent and Update start native work. Native events come back through the static callback,
 * which posts them to a main-thread Handler that notifies the listener set by SetListener.
 * Afterwards callers use GetItemCount and GetItemType, then fill objects they allocate themselves
 * through the typed getters, since no Java-side list is kept.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMGetNewContent {
	private final static String TAG = "CMGetNewContent-Java";
	protected int mNativeObj = 0;
	private int mJniData = 0;

	private native void nativeConstructor(Object listener);

	private native void nativeDestructor();

	public native void nativeSetListener(Object listener);

	public native void GetNewContent(String cmdtype, String cmdID);

	public native boolean Set_cmdtype(String str);

	public native String Get_cmdtype();

	public native boolean Set_cmdID(String str);

	public native String Get_cmdID();

	public native void Cancel();

	public native boolean IsRunning();

	/**
	 * Each typed getter fills the object the caller passes in and returns a boolean, so the caller
	 * allocates the item and checks the result before using it.
	 */
	public native boolean GetBrowserItem(int index, TBrowserItem item);

	public native boolean GetQuestionItem(int index, TQAItem item);

	public native boolean GetExerciseItem(int index, TExerciseListItem item);

	public native boolean GetSurveyItem(int index, TSurveyListItem item);

	public native boolean GetExamItem(int index, TExamListItem item);

	public native boolean GetSignInItem(int index, TTrainSignInItem item);

	public native boolean GetContentItem(int index, TNewContentItem item);

	public native boolean GetApplyItem(int index, TTrainApplyItem item);

	public native int GetItemType(int index);

	public native boolean GetMyTrainItem(int index, TMyTrainItem item);

	public native int GetBrowserItemModel(int index);

	public native boolean Load();

	public native int GetItemCount();

	public native void Update();

	public native boolean Set_isPush(boolean ispush);

	public native boolean Get_isPush();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			// No cache is synced here: the finish event only forwards arg1, and items are read
			// from native code afterwards.
			case 2: {
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			// Code 3 and any other code are just logged.
			default:
				Log.e(TAG,
						"[ CMGetNewContent handleMessage ] Unknown type: "
								+ msg.what);
			}
		}
	};

	/*
	 * Called from native code; forwards the event to the main thread.
	 */
	private static void callback(Object obj_ref, int msgType, int arg1,
			int arg2) {
		// Drops the event once the weakly referenced object has been collected.
		CMGetNewContent pThis = (CMGetNewContent) ((WeakReference<?>) obj_ref)
				.get();
		if (pThis == null) {
			Log.e(TAG, "CMGetNewContent obj from callback is null");
			return;
		}
		Message m = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
		pThis.mHandler.sendMessage(m);
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	private static CMGetNewContent gCMGetNewContent = null;

	protected CMGetNewContent() {
		nativeConstructor(new WeakReference(this));
	}

	protected CMGetNewContent(int i) {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the static field
	 * keeps it reachable.
	 */
	static public CMGetNewContent GetInstance() {
		if (gCMGetNewContent == null) {
			gCMGetNewContent = new CMGetNewContent();
		}
		return gCMGetNewContent;
	}

	/**
	 * The listener is kept for the Handler and also passed to native code.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener listener1) {
		m_pListener1 = listener1;
		nativeSetListener(listener1);
	}
}
