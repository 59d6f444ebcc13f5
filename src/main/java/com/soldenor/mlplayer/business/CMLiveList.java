/*
 * Wraps a native live-list object. The constructor creates the native side and hands it a weak
 * reference to this wrapper. Native code then reports events through the static callback, and
 * mHandler replays them on the main thread. When a load finishes, the handler copies items out of
 * native storage into mItems, which size and get serve. The native request methods such as
 * GetList, RequestMore and Refresh drive the loading.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMLiveList {
	private final static String TAG="CMLiveList-Java";
	
	protected IMCommon.IMUpdateDataListener m_pListener1;

	
	/**
	 * Bound to the main looper, so listener calls and every change to mItems happen on the main
	 * thread, whichever thread native code calls back on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (m_pListener1 != null)
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				break;
			}
			case 2: {
				// Only the tail is appended normally: with 10 local and 25 native items, indices
				// 10 to 24 are fetched. A refresh rebuilds the list from index 0, and a smaller
				// native count without a refresh adds nothing.
				int localIndex = mItems.size();
				int serverIndex = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					localIndex = 0;
				}
				for (int i = localIndex; i < serverIndex; i++) {
					mItems.add(GetItem(i));
				}

				// An arg1 of 100 still syncs items but skips the listener.
				if (msg.arg1 != 100
						&& m_pListener1 != null)
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				break;
			}

			default:
				Log.e(TAG, "[ CMLiveList handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};



	protected int mNativeObj=0;
	private int mJniData=0;

	public CMLiveList() {
		m_pListener1 = null;

		nativeConstructor(new WeakReference<CMLiveList>(this));
	}

	/**
	 * Skips nativeConstructor, so no weak reference is handed to native code.
	 */
	protected CMLiveList(int i) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Logs and returns null on a bad index instead of throwing; for example, get(5) on a 3-item
	 * list.
	 */
	public TLiveListItem get(int index) {
		try {
			return mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TLiveListItem get error. "
					+ index + " of " + size());
			return null;
		}
	}

	private ArrayList<TLiveListItem> mItems = new ArrayList<TLiveListItem>();

	private native void nativeConstructor(Object weak_this);

	private native void nativeDestructor();

	public native boolean IsRefresh();

	public native boolean IsEnd();

	public native boolean GetList();

	public native boolean RequestMore();

	public native void Cancel();

	public native boolean IsRunning();

	private native int GetItemCount();

	private native boolean GetItem(int index, TLiveListItem pDst);

	private native TLiveListItem GetItem(int index);

	public native void Remove(int index);

	public native boolean Refresh(TLiveListItem pDst);

	public native boolean Update(TLiveListItem pDst);

	public native void SetRequestType(int refreshType);

	public native boolean GetLiveInfo(String liveRoomName);

	public void SetListener(IMCommon.IMUpdateDataListener listener) {
		m_pListener1 = listener;

		nativeSetListener(listener);

	};

	public native void nativeSetListener(Object listener_obj);

	// Called from native code; forwards the event to the main thread.
	@SuppressWarnings("unused")
	private static void callback(Object cmo_ref, int what, int wParam,
			int lParam) {
		CMLiveList android_cmo = (CMLiveList) ((WeakReference<?>) cmo_ref)
				.get();
		if (android_cmo == null) {
			Log.e(TAG,
					"CMLiveList obj from callback is null");
			return;
		}

		Message msg = android_cmo.mHandler.obtainMessage(what, wParam, lParam,
				null);
		android_cmo.mHandler.sendMessage(msg);
		return;
	}

}
