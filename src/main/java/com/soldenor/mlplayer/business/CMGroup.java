/*
 * Wraps a native list of groups and mirrors it in mItems. RequestMyGroup, SearchGroup, RequestMore
 * and CreateNewGroup start native work, and native events come back through the static callback,
 * which posts them to a main-thread Handler. The Handler copies new items into the cache, then
 * notifies the update listener, or passes code 3 to the result listener. Items are fetched with
 * the filling form of GetItem, so an item native code cannot supply is skipped.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMGroup {
	private final static String TAG = "CMGroup-Java";
	protected int mNativeObj = 0;
	private int mJniData = 0;

	private native void nativeConstructor(Object listener);

	private native void nativeDestructor();

	public native void nativeSetListener(Object listener1, Object listener2);

	private native int GetItemCount();

	private native boolean GetItem(int index, TGroupInfoItem item);

	public native boolean IsEnd();

	public native boolean IsRefresh();

	public native void SetRequestType(int type);

	public native boolean RequestMore();

	public native boolean Refresh(TGroupInfoItem tGroupInfoItem);

	public native boolean Update(TGroupInfoItem tGroupInfoItem);

	public native boolean IsRunning();
	
	public native boolean RequestMyGroup();
	
	public native boolean SearchGroup(String text);
	
	public native boolean CreateNewGroup(String groupId, String groupName, String summary, int progress);
	
	public native void Cancel();

	public native void Remove(int index);

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2: {
				int oldSize = mItems.size();
				int newSize = GetItemCount();

				if (IsRefresh()) {
					mItems.clear();
					oldSize = 0;
				}

				// With 3 cached and 6 reported, indices 3 to 5 each go into a fresh
				// TGroupInfoItem, and any index for which GetItem returns false is left out, so
				// mItems can end up shorter than GetItemCount.
				for (int i = oldSize; i < newSize; i++) {
					TGroupInfoItem item = new TGroupInfoItem();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}

				// An arg1 of 100 syncs the cache without calling OnUpdateDataFinish.
				if (msg.arg1 == 100) {
					return;
				}

				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			// Code 3 goes only to the result listener and does not touch the cache.
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG,
						"[ CMGroup handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	/*
	 * Called from native code; forwards the event to the main thread.
	 */
	private static void callback(Object obj_ref, int msgType, int arg1,
			int arg2) {
		// Drops the event once the weakly referenced object has been collected.
		CMGroup pThis = (CMGroup) ((WeakReference<?>) obj_ref).get();
		if (pThis == null) {
			Log.e(TAG, "CMGroup obj from callback is null");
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

	private ArrayList<TGroupInfoItem> mItems = new ArrayList<TGroupInfoItem>();

	public CMGroup() {
		nativeConstructor(new WeakReference(this));
	}

	protected CMGroup(int i) {
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Returns null and logs a warning for an index outside the cached list.
	 */
	public TGroupInfoItem get(int index) {
		TGroupInfoItem tGroupInfoItem = null;

		try {
			tGroupInfoItem = mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG,
					"TGroupInfoItem get error. " + index + " of " + size());
		}
		return tGroupInfoItem;
	}

	/**
	 * The listeners are kept for the Handler and also passed to native code; either may be null,
	 * since each Handler case checks before calling.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener listener1,
			IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		nativeSetListener(listener1, listener2);
	}

}
