/*
 * Mirrors a native list of credit-exchange rules. RequestList or RequestMore starts native
 * loading, and native code reports through the static callback. The callback queues each event on
 * mHandler, so progress and completion reach the listener on the main thread. On completion the
 * handler copies any new items from native storage into mItems, which size and get expose;
 * SetListener registers the same listener both here and with native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMallCreditExchangeRuleList {
	private final static String TAG="CMMallCreditExchangeRuleList-Java";
	
	protected IMCommon.IMUpdateDataListener m_pListener1;

	
	/**
	 * Handles type 1 as progress and type 2 as load finished; any other type is only logged.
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
				// Refresh mode resets localIndex to 0 after clearing, so the whole native list is
				// copied again. Otherwise only indices from the current size up to the native
				// count are copied; for example, 20 local and 30 native items copy indices 20 to
				// 29.
				int localIndex = mItems.size();
				int serverIndex = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					localIndex = 0;
				}
				for (int i = localIndex; i < serverIndex; i++) {
					mItems.add(GetItem(i));
				}

				// Items are synced even when arg1 is 100, but the listener hears nothing in that
				// case.
				if (msg.arg1 != 100
						&& m_pListener1 != null)
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				break;
			}

			default:
				Log.e(TAG, "[ CMMallCreditExchangeRuleList handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};



	protected int mNativeObj=0;
	private int mJniData=0;

	public CMMallCreditExchangeRuleList() {
		m_pListener1 = null;

		nativeConstructor(new WeakReference<CMMallCreditExchangeRuleList>(this));
	}

	/**
	 * Constructs without creating or linking a native object.
	 */
	protected CMMallCreditExchangeRuleList(int i) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Returns null and logs a warning rather than throwing IndexOutOfBoundsException.
	 */
	public TMallCreditExchangeRuleItem get(int index) {
		try {
			return mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TMallCreditExchangeRuleItem get error. "
					+ index + " of " + size());
			return null;
		}
	}

	private ArrayList<TMallCreditExchangeRuleItem> mItems = new ArrayList<TMallCreditExchangeRuleItem>();

	private native void nativeConstructor(Object weak_this);
	private native void nativeDestructor();
	
	public native boolean IsRefresh();

	public native boolean IsEnd();

	public native boolean RequestMore();

	public native void Cancel();

	public native boolean IsRunning();
	
	private native int GetItemCount();

	private native boolean GetItem(int index, TMallCreditExchangeRuleItem pDst);
	
	private native TMallCreditExchangeRuleItem GetItem(int index);

	public native void Remove(int index);
	
	public native boolean Refresh(TMallCreditExchangeRuleItem pDst);
	
	public native boolean Update(TMallCreditExchangeRuleItem pDst);
	
	public native void SetRequestType(int refreshType);
	
	public native boolean RequestList();

	public void SetListener(IMCommon.IMUpdateDataListener listener) {
		m_pListener1 = listener;

		nativeSetListener(listener);

	}

	public native void nativeSetListener(Object listener_obj);

	// Called from native code; forwards the event to the main thread.
	@SuppressWarnings("unused")
	private static void callback(Object cmo_ref, int what, int wParam,
			int lParam) {
		// A null result means the wrapper was collected, so the event is logged and discarded.
		CMMallCreditExchangeRuleList android_cmo = (CMMallCreditExchangeRuleList) ((WeakReference<?>) cmo_ref)
				.get();
		if (android_cmo == null) {
			Log.e(TAG,
					"CMMallCreditExchangeRuleList obj from callback is null");
			return;
		}

		Message msg = android_cmo.mHandler.obtainMessage(what, wParam, lParam,
				null);
		android_cmo.mHandler.sendMessage(msg);
		return;
	}

}
