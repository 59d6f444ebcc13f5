/*
 * Mirrors a native list of post replies into a Java list and forwards native progress, completion
 * and result events to two listeners on the main thread. Construction registers a weak reference
 * natively, callback queues each event on mHandler, and a what 2 event copies new items into
 * mItems for size and get. It works like the post list, except that a completion whose arg1 is 100
 * updates the items without notifying the update listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//论坛帖子回复列表
public class CMPostReplyList {

	private static final String TAG = "CMPostReplyList-Java";
	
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
					// Copying starts after the cached items: with 15 held and a native count of
					// 30, indices 15 to 29 are added. A refresh clears the cache and copies from
					// index 0 instead.
					int _first = mItems.size(); 
					int _end = GetItemCount();
					
					if(IsRefresh()) {
						mItems.clear();
						_first = 0;
					}
					
					for(int i = _first; i < _end; ++i)
						mItems.add(GetItem(i));
					
					// When arg1 is 100 the items are still merged, but OnUpdateDataFinish is not
					// called.
					if(_m.arg1 != 100) {
						if(m_pListener1 != null)
							m_pListener1.OnUpdateDataFinish(_m.arg1);
					}
				}
				break;
				// 请求结束
			case 3:
				{
					if(m_pListener2 != null)
						m_pListener2.OnRequestFinish(_m.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMPostReplyList handleMessage ] Unknown type: " + _m.what);
			break;
			}
		}
	};
	
	protected int mNativeObj = 0;
	
	// 定义c++对象指针
	private int mJniData = 0;
	
	// 回调监听器
	protected  IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected  IMCommon.IMSimpleResultListener m_pListener2 = null;
	
	// 对外数据接口
	private ArrayList<TPostReplyItem> mItems = new ArrayList<TPostReplyItem>();
	
	// ------------------------------------------------------------
	// 构造析构
	
	protected CMPostReplyList(int id) {}
	
	public CMPostReplyList() {
		// The weak reference lets callback reach this object without keeping it alive; the
		// protected int constructor creates no native side.
		nativeConstructor(new WeakReference<CMPostReplyList>(this));
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Frees the native side when the garbage collector reclaims this object.
		nativeDestructor(); 
	}
	
	// ------------------------------------------------------------
	// 数据读取
	public int size() {
		return mItems.size();
	}
	
	/**
	 * Out-of-range indices, including negative ones, log a warning and return null.
	 */
	public TPostReplyItem get(int _idx) {
		TPostReplyItem _out = null;
		try {
			_out = mItems.get(_idx);
		} catch(IndexOutOfBoundsException e) {
			Log.w(TAG, "TPostReplyItem get error. " + _idx + " of " + size());
		}
		return _out;
	}
	
	// ------------------------------------------------------------
	// 功能接口
	 
	/**
	 * 向类传入回调
	 */
	public void SetListener(IMCommon.IMUpdateDataListener _listener1, IMCommon.IMSimpleResultListener _listener2) {
		// Stored for the handler and also handed to native code.
		m_pListener1 = _listener1;
		m_pListener2 = _listener2;
		nativeSetListener(_listener1, _listener2);
	}
	
	public native boolean RequestList();
	public native boolean RequestMore();
	public native boolean SearchReply(String _keyword);
	public native boolean SetSetID(String _id);
	public native String GetSetID();
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean Refresh(TPostReplyItem _item);
	public native boolean Update(TPostReplyItem _item);
	public native void Remove(int _idx);
	
	//此Ｓｅｔ为最佳答案
	public native boolean SetBestAnswer(String isanswer, String ismysetanswer, String hasflag);
	public native void SetRequestType(int nRequestType);
	public native boolean HasAnswerFlag();
	public native int GetHasFlagAnswerItem(TPostReplyItem _item);
	public native int GetTotalCount();
	public native boolean RequestSpecialTopicList(String setId);
	
	// ------------------------------------------------------------
	// Native回调
	
	private native void nativeConstructor(Object _obj);
	private native void nativeDestructor();
	public native void nativeSetListener(Object _listener1, Object _listener2);
	
	private native TPostReplyItem GetItem(int _idx);
	private native boolean GetItem(int _idx, TPostReplyItem _item);
	private native int GetItemCount();
	public native void Cancel();
	
	/**
	 * If the target has been collected, an error is logged and the event dropped; otherwise the
	 * event becomes a Message handled later on the main thread.
	 */
	private static void callback(Object _obj, int _what, int _arg1, int _arg2) {
		CMPostReplyList _dst = (CMPostReplyList)((WeakReference<?>)_obj).get();
		if(_dst == null) {
			Log.e(TAG, "CMPostReplyList obj from callback is null");
			return;
		}
		Message m = _dst.mHandler.obtainMessage(_what, _arg1, _arg2, null);
		_dst.mHandler.sendMessage(m);
	}
}
