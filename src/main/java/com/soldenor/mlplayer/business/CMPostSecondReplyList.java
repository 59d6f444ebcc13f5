/*
 * Mirrors a native list of second-level reply items into a Java list and reports progress and
 * completion to a single update listener on the main thread. The constructor registers a weak
 * reference natively, callback queues each native event on mHandler, and a what 2 event copies new
 * items into mItems for size and get to read. Unlike the two-listener lists, it has no result
 * listener, so a what 3 event reaches the default branch and is only logged.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMPostSecondReplyList {
	
	private static final String TAG = "CMPostSecondReplyList-Java";

	// Handler处理Native消息
	private final Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message _m) {

			switch(_m.what) {
				// 更新数据进度条
			case 1:
				{
					if(m_pListener1 != null)
						m_pListener1.OnUpdateDataProgress(_m.arg1);
				}
				break;
				// 更新数据结束
			case 2:
				{
					// Copies indices from the current size up to the native count. A refresh
					// clears first, so with 8 cached and a native count of 8, the list ends with 8
					// freshly fetched items.
					int _first = mItems.size(); 
					int _end = GetItemCount();
					
					if(IsRefresh()) {
						mItems.clear();
						_first = 0;
					}
					
					for(int i = _first; i < _end; ++i)
						mItems.add(GetItem(i));
					
					// An arg1 of 100 merges the items silently, without calling
					// OnUpdateDataFinish.
					if(_m.arg1 != 100) {
						if(m_pListener1 != null)
							m_pListener1.OnUpdateDataFinish(_m.arg1);
					}
				}
				break;
			default:
				Log.e(TAG, "[ CMPostSecondReplyList handleMessage ] Unknown type: " + _m.what);
			break;
			}
		}
	};
	
	protected int mNativeObj = 0;
	
	// 定义c++对象指针
	private int mJniData = 0;
	
	// 回调监听器
	protected  IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	// 对外数据接口
	private ArrayList<TSecondReplyItem> mItems = new ArrayList<TSecondReplyItem>();
	
	// ------------------------------------------------------------
	// 构造析构
	
	protected CMPostSecondReplyList(int id) {}
	
	public CMPostSecondReplyList() {
		// Only this constructor builds the native side; the weak reference keeps callback from
		// holding this object alive.
		nativeConstructor(new WeakReference<CMPostSecondReplyList>(this));
	}
	
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
	
	// ------------------------------------------------------------
	// 数据读取
	
	public int size() {
		return mItems.size();
	}
	
	/**
	 * Returns null and logs a warning for any index outside 0 to size minus 1.
	 */
	public TSecondReplyItem get(int _idx) {
		TSecondReplyItem _out = null;
		try {
			_out = mItems.get(_idx);
		} catch(IndexOutOfBoundsException e) {
			Log.w(TAG, "TSecondReplyItem get error. " + _idx + " of " + size());
		}
		return _out;
	}
	
	// ------------------------------------------------------------
	// 功能接口

	public void SetListener(IMCommon.IMUpdateDataListener _listener1) {
		// Kept for the handler and also passed to native code.
		m_pListener1 = _listener1;
		nativeSetListener(_listener1);
	}

	public native boolean RequestList(String setId);
	public native boolean RequestMore();
	public native boolean SetSetID(String setId);
	public native boolean SetPostID(String postId);
	public native String GetSetID();
	public native String GetPostID();
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean Refresh(TSecondReplyItem _item);
	public native boolean Update(TSecondReplyItem _item);
	public native void Remove(int _idx);
	public native void Cancel();
	public native void SetRequestType(int nRequestType);
	
	
	// ------------------------------------------------------------
	// Native回调
	
	private native void nativeConstructor(Object _obj);
	private native void nativeDestructor();
	public native void nativeSetListener(Object _listener1);
	
	private native TSecondReplyItem GetItem(int _idx);
	private native boolean GetItem(int _idx, TSecondReplyItem _item);
	private native int GetItemCount();

	/**
	 * If the target was collected, the event is dropped with an error log; otherwise it is queued
	 * for the main-thread handler.
	 */
	private static void callback(Object _obj, int _what, int _arg1, int _arg2) {
		CMPostSecondReplyList _dst = (CMPostSecondReplyList)((WeakReference<?>)_obj).get();
		if(_dst == null) {
			Log.e(TAG, "CMPostSecondReplyList obj from callback is null");
			return;
		}
		Message m = _dst.mHandler.obtainMessage(_what, _arg1, _arg2, null);
		_dst.mHandler.sendMessage(m);
	}
}
