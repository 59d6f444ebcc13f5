/*
 * Wraps a native set of forum categories as one shared instance from GetInstance, with the Java
 * list mItems mirroring the native items. UpdateData, GetHotData, RequestMore and the other
 * request methods start native work. Native code reports back through the static callback, which
 * posts messages to a main-thread Handler. On a finished update the Handler appends new items, or
 * rebuilds the list on refresh, and then notifies the single listener given to SetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMForumCategory {
	private final static String TAG = "CMForumCategory-Java";

	protected int mNativeObj = 0;
	private int mJniData = 0;

	private native void nativeConstructor(Object listener);

	private native void nativeDestructor();

	public native void nativeSetListener(Object listener);

	private native int GetItemCount();

	private native boolean GetItem(int index, TForumCategoryItem item);

	private native TForumCategoryItem GetItem(int index);

	public native boolean IsEnd();

	public native boolean IsRefresh();

	public native void SetRequestType(int type);

	public native boolean RequestMore();

	public native boolean Refresh(TForumCategoryItem item);

	public native boolean Update(TForumCategoryItem tForumCategoryItem);

	public native boolean GetHotData();

	public native boolean UpdateData();

	public native boolean UpdateData(String url);

	public native boolean ProjectForumUpdateData(String url);

	public native boolean TrainForumUpdateData(String url);

	public native void ClearTree();

	public native boolean IsRunning();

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
			// Fetches items from the old cached size up to GetItemCount with the returning
			// GetItem, or all of them after clearing when IsRefresh is true; with 4 cached and 4
			// reported, nothing is fetched.
			case 2: {
				int oldSize = mItems.size();
				int newSize = GetItemCount();

				if (IsRefresh()) {
					mItems.clear();
					oldSize = 0;
				}

				for (int i = oldSize; i < newSize; i++) {
					TForumCategoryItem item = GetItem(i);
					mItems.add(item);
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
			// Only codes 1 and 2 are handled here; code 3 and any other code are just logged.
			default:
				Log.e(TAG,
						"[ CMForumCategory handleMessage ] Unknown type: "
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
		CMForumCategory pThis = (CMForumCategory) ((WeakReference<?>) obj_ref)
				.get();
		if (pThis == null) {
			Log.e(TAG, "CMForumCategory obj from callback is null");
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

	private ArrayList<TForumCategoryItem> mItems = new ArrayList<TForumCategoryItem>();
	private static CMForumCategory gCMForumCategory = null;

	/**
	 * Protected so that callers outside the package and subclasses go through GetInstance.
	 */
	protected CMForumCategory() {
		nativeConstructor(new WeakReference(this));
	}

	protected CMForumCategory(int i) {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The static field
	 * keeps it reachable, so its finalize, and with it nativeDestructor, does not run while the
	 * class stays loaded.
	 */
	static public CMForumCategory GetInstance() {
		if (gCMForumCategory == null) {
			gCMForumCategory = new CMForumCategory();
		}
		return gCMForumCategory;
	}

	public int size() {
		return mItems.size();
	}

	/**
	 * Returns null and logs a warning for an index outside the cached list.
	 */
	public TForumCategoryItem get(int index) {
		TForumCategoryItem tCateGories = null;

		try {
			tCateGories = mItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "TForumCategoryItem get error. " + index + " of "
					+ size());
		}
		return tCateGories;
	}

	public void SetListener(IMCommon.IMUpdateDataListener listener1) {
		m_pListener1 = listener1;
		nativeSetListener(listener1);
	}
}
