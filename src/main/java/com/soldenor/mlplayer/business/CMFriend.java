/*
 * Wraps native friend and team data without a Java cache, so callers read teams and friends
 * straight from native code through GetTeamCount, GetTeam, GetFriendCount and GetFriend. Native
 * events arrive through the static callback and are posted to a main-thread Handler. The Handler
 * forwards progress and finish events to the update listener and code 3 to the result listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMFriend {
	private final static String TAG = "CMFriend-Java";
	protected int mNativeObj = 0;
	private int mJniData = 0;

	private native void nativeConstructor(Object listener);

	private native void nativeDestructor();

	public native boolean Request();

	public native int GetFriendCount(int position);

	public native boolean GetFriend(int position, int index,
			TFriendItem tFriendItem);

	public native int GetTeamCount();

	public native boolean GetTeam(int position, TTeamItem tTeamItem);

	public native boolean Delete(String id);

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			// Nothing is copied here, unlike the list wrappers; the listener only receives arg1.
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG,
						"[ CMFriend handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	/*
	 * Called from native code; forwards the event to the main thread.
	 */
	private static void callback(Object obj_ref, int msgType, int arg1,
			int arg2) {
		// Drops the event once the weakly referenced object has been collected.
		CMFriend pThis = (CMFriend) ((WeakReference<?>) obj_ref).get();
		if (pThis == null) {
			Log.e(TAG, "CMFriend obj from callback is null");
			return;
		}
		Message m = pThis.mHandler.obtainMessage(msgType, arg1, arg2, null);
		pThis.mHandler.sendMessage(m);
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	/**
	 * These are set only by the constructor, since the class has no setter.
	 */
	private IMCommon.IMUpdateDataListener m_pListener1 = null;
	private IMCommon.IMSimpleResultListener m_pListener2 = null;

	/**
	 * The listeners are stored before nativeConstructor, so they are in place before native code
	 * gets a reference to this object.
	 */
	public CMFriend(IMCommon.IMUpdateDataListener listener1,
			IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		nativeConstructor(new WeakReference(this));
	}

	protected CMFriend(int i) {
	}
}
