/*
 * Mirrors a native gold-exchange list and also relays the result of exchange requests. Native code
 * sends events through the static callback, which posts them to mHandler on the main thread. Types
 * 1 and 2 go to the update listener, and type 2 also copies new items into mItems. Type 3 goes to
 * a separate simple-result listener. SetListener must supply both listeners, since both are stored
 * for Java-side dispatch and passed to native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMallGoldExchangeList {
	private final static String TAG="CMMallGoldExchangeList-Java";
	
	protected IMCommon.IMUpdateDataListener m_pListener1;
	protected IMCommon.IMSimpleResultListener m_pListener2;
	/**
	 * Every branch runs on the main thread, so the two listeners and mItems are touched only
	 * there.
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
				// Without a refresh only the missing tail is fetched: 8 local and 12 native items
				// fetch indices 8 to 11. With a refresh, mItems is cleared and refilled from index
				// 0.
				int localIndex = mItems.size();
				int serverIndex = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					localIndex = 0;
				}
				for (int i = localIndex; i < serverIndex; i++) {
					mItems.add(GetItem(i));
				}

				// A completion whose arg1 is 100 is synced but not reported.
				if (msg.arg1 != 100
						&& m_pListener1 != null)
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				break;
			}
			case 3: {
				// Type 3 bypasses mItems and goes only to the second listener, with the result in
				// arg1.
				if (m_pListener2 != null)
					m_pListener2.OnRequestFinish(msg.arg1);
				break;
			}

			default:
				Log.e(TAG, "[ CMMallGoldExchangeList handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};



	protected int mNativeObj=0;
	private int mJniData=0;

	/**
	 * Both listeners start null, so events that arrive before SetListener are dropped silently.
	 */
	public CMMallGoldExchangeList() {
		m_pListener1 = null;
		m_pListener2 = null;

		nativeConstructor(new WeakReference<CMMallGoldExchangeList>(this));
	}

	protected CMMallGoldExchangeList(int i) {
	}


	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Gives null with a warning when index is outside 0 to size minus 1.
	 */
	public TMallGoldExchangeItem get(int index) {
		try {
			return mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TMallGoldExchangeItem get error. "
					+ index + " of " + size());
			return null;
		}
	}

	private ArrayList<TMallGoldExchangeItem> mItems = new ArrayList<TMallGoldExchangeItem>();

	private native void nativeConstructor(Object weak_this);
	private native void nativeDestructor();
	
	public native boolean IsRefresh();
	
	public native boolean IsEnd();
	
	public native boolean RequestMore();
	
	public native void Cancel();
	
	public native boolean IsRunning();
	
	private native int GetItemCount();

	private native boolean GetItem(int index, TMallGoldExchangeItem pDst);
	
	private native TMallGoldExchangeItem GetItem(int index);

	public native void Remove(int index);
	
	public native boolean Refresh(TMallGoldExchangeItem pDst);
	
	public native boolean Update(TMallGoldExchangeItem pDst);
	
	public native void SetRequestType(int refreshType);
	
	/**
	 * A null for either listener disables only that listener's events on the Java side.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		nativeSetListener(listener1,listener2);
	}; 

	public native void nativeSetListener(Object listener1_obj,Object listener2_obj);
	
	public native boolean SetExchange(int exchange);	

	public native int GetExchange();
	
	public native boolean SetGoldCount(int count);
	
	public native int GetGoldCount();
	
	public native boolean CommitExchangeGold(String positionList, String guid, String extString);
	
	public native boolean RequestList();
			
	// Called from native code; forwards the event to the main thread.
	@SuppressWarnings("unused")
	private static void callback(Object cmo_ref, int what, int wParam,
			int lParam) {
		// Events for a wrapper that has been collected are logged and ignored.
		CMMallGoldExchangeList android_cmo = (CMMallGoldExchangeList) ((WeakReference<?>) cmo_ref)
				.get();
		if (android_cmo == null) {
			Log.e(TAG,
					"CMMallGoldExchangeList obj from callback is null");
			return;
		}

		Message msg = android_cmo.mHandler.obtainMessage(what, wParam, lParam,
				null);
		android_cmo.mHandler.sendMessage(msg);
		return;
	}

}
