/*
 * Wraps a native list of TFormMissionShareItem records and keeps a Java copy in mItems that the
 * main-thread Handler extends or rebuilds after each finished native update. Native code calls the
 * static callback with a weak reference to this object, and callback turns each event into a
 * Handler message, so item copying and listener calls happen on the main thread. Calls such as
 * RequestList, RequestMore or Commit start native work. Results reach callers through the two
 * listeners given to SetListener and through size and get.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMFormMissionShareList {
	private final static String TAG = "CMFormMissionShareList-Java";
	protected int mNativeObj = 0;
	private int mJniData = 0;

	private native void nativeConstructor(Object listener);

	private native void nativeDestructor();

	public native void nativeSetListener(Object listener1, Object listener2);

	private native int GetItemCount();

	private native boolean GetItem(int index,
			TFormMissionShareItem tFormMissionShareItem);

	private native TFormMissionShareItem GetItem(int index);

	public native boolean IsEnd();

	public native boolean IsRefresh();

	public native void SetRequestType(int type);

	public native boolean RequestMore();

	public native boolean RequestList(String sid, String classid,
			String missionid, String keyword);

	public native boolean Refresh(TFormMissionShareItem tFormMissionShareItem);

	public native boolean Update(TFormMissionShareItem tFormMissionShareItem);

	public native String GetBlockName();

	public native boolean SetBlockName(String name);

	public native boolean IsRunning();

	public native void Cancel();

	public native void Commit(String sid, String classid, String missionid);

	public native void Remove(int index);

	public native void SetSelect(int index, boolean isSelect);

	/**
	 * Bound to the main looper, so every listener call below runs on the UI thread whichever
	 * thread native code reported from.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			// Copies only what native code added since the last sync: with 10 items cached and
			// GetItemCount returning 15, indices 10 to 14 are fetched; if IsRefresh is true the
			// cache is cleared first and all 15 are fetched.
			case 2: {
				int oldSize = mItems.size();
				int newSize = GetItemCount();

				if (IsRefresh()) {
					mItems.clear();
					oldSize = 0;
				}

				for (int i = oldSize; i < newSize; i++) {
					TFormMissionShareItem item = GetItem(i);
					mItems.add(item);
				}

				// When arg1 is 100 the cache is still synced, but OnUpdateDataFinish is not
				// called.
				if (msg.arg1 == 100) {
					return;
				}

				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}

			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMFormMissionShareList handleMessage ] Unknown type: "
						+ msg.what);
			}
		}
	};

	/*
	 * Called from native code; forwards the event to the main thread.
	 */
	private static void callback(Object obj_ref, int msgType, int arg1,
											   int arg2) {
		// Native code holds only a weak reference, so once this object has been collected the
		// event is logged and dropped.
		CMFormMissionShareList pThis = (CMFormMissionShareList) ((WeakReference) obj_ref).get();
		if (pThis == null)
		{
			Log.e(TAG, "CMFormMissionShareList obj from callback is null");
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
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;

	private ArrayList<TFormMissionShareItem> mItems = new ArrayList<TFormMissionShareItem>();

	public CMFormMissionShareList() {
		nativeConstructor(new WeakReference(this));
	}

	/**
	 * Builds the object without calling nativeConstructor.
	 */
	protected CMFormMissionShareList(int i) {
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Returns null and logs a warning instead of throwing when index is outside 0 to size()-1.
	 */
	public TFormMissionShareItem get(int index) {
		TFormMissionShareItem tFormMissionShareItem = null;

		try {
			tFormMissionShareItem = mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TFormMissionShareItem get error. " + index + " of "
					+ size());
		}
		return tFormMissionShareItem;
	}

	/**
	 * The listeners are kept here for the Handler and also passed to native code; either may be
	 * null, since each Handler case checks before calling.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener listener1,
			IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		nativeSetListener(listener1, listener2);
	}

}
