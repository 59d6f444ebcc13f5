/*
 * Keeps a Java copy of a native playback list for one live room. RequestList with a room name or
 * RequestMore starts a native load, and native code reports progress and completion through the
 * static callback. The callback posts each event to mHandler on the main thread, which forwards
 * progress and, on completion, pulls the new items into mItems. The title and image accessors act
 * on the native object directly, without touching mItems.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMLivePlaybackList {
	private final static String TAG="CMLivePlaybackList-Java";
	
	protected IMCommon.IMUpdateDataListener m_pListener1;

	
	/**
	 * All event handling and mItems mutation run on the main thread, so size and get see a
	 * consistent list only when called there too.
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
				// Syncs mItems with the native list: without a refresh it fetches just the indices
				// it lacks, so 4 local and 9 native items add indices 4 to 8. With a refresh it
				// clears the list and refetches from 0.
				int localIndex = mItems.size();
				int serverIndex = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					localIndex = 0;
				}
				for (int i = localIndex; i < serverIndex; i++) {
					mItems.add(GetItem(i));
				}

				// Completion is not reported to the listener when arg1 is 100.
				if (msg.arg1 != 100
						&& m_pListener1 != null)
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				break;
			}

			default:
				Log.e(TAG, "[ CMLivePlaybackList handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};



	protected int mNativeObj=0;
	private int mJniData=0;

	public CMLivePlaybackList() {
		m_pListener1 = null;

		// The weak reference lets the callback detect a collected wrapper instead of keeping it
		// alive.
		nativeConstructor(new WeakReference<CMLivePlaybackList>(this));
	}

	protected CMLivePlaybackList(int i) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * An out-of-range index yields null plus a warning log.
	 */
	public TLivePlaybackItem get(int index) {
		try {
			return mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TLivePlaybackItem get error. "
					+ index + " of " + size());
			return null;
		}
	}

	private ArrayList<TLivePlaybackItem> mItems = new ArrayList<TLivePlaybackItem>();

	private native void nativeConstructor(Object weak_this);

	private native void nativeDestructor();

	public native boolean IsRefresh();

	public native boolean IsEnd();

	public native boolean RequestList(String liveRoomName);

	public native boolean RequestMore();

	public native void Cancel();

	public native boolean IsRunning();

	private native int GetItemCount();

	private native boolean GetItem(int index, TLivePlaybackItem pDst);

	private native TLivePlaybackItem GetItem(int index);

	public native void Remove(int index);

	public native boolean Refresh(TLivePlaybackItem pDst);

	public native boolean Update(TLivePlaybackItem pDst);

	public native void SetRequestType(int refreshType);

	public native String GetLiveTitle();

	public native boolean SetLiveTitle(String new_liveTitle);

	public native String GetLiveImage();

	public native boolean SetLiveImage(String new_liveImage);

	public void SetListener(IMCommon.IMUpdateDataListener listener) {
		// The listener is kept for Java-side dispatch and also passed to native code.
		m_pListener1 = listener;
		nativeSetListener(listener);
	};

	public native void nativeSetListener(Object listener_obj);

	// Called from native code; forwards the event to the main thread.
	@SuppressWarnings("unused")
	private static void callback(Object cmo_ref, int what, int wParam,
			int lParam) {
		CMLivePlaybackList android_cmo = (CMLivePlaybackList) ((WeakReference<?>) cmo_ref)
				.get();
		if (android_cmo == null) {
			Log.e(TAG,
					"CMLivePlaybackList obj from callback is null");
			return;
		}

		Message msg = android_cmo.mHandler.obtainMessage(what, wParam, lParam,
				null);
		android_cmo.mHandler.sendMessage(msg);
		return;
	}

}
