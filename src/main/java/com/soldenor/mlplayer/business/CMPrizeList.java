/*
 * Mirrors a native list of prize items into a Java list and passes native progress, completion and
 * result events to two listeners on the main thread. Both listeners are fixed in the constructor;
 * the class has no setter for them and never passes them to native code. callback queues each
 * native event on mHandler, whose what 2 branch copies new items into mItems for size and get to
 * read.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMPrizeList {

	private static final String TAG = "CMPrizeList-Java";
	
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
					// Appends from the cached size up to GetItemCount: with 5 cached and a count
					// of 12, indices 5 to 11 are added, while a refresh clears the list and copies
					// all 12.
					int _first = mItems.size(); 
					int _end = GetItemCount();
					
					if(IsRefresh()) {
						mItems.clear();
						_first = 0;
					}
					
					for(int i = _first; i < _end; ++i)
						mItems.add(GetItem(i));
					
					// An arg1 of 100 updates mItems without calling OnUpdateDataFinish.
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
				Log.e(TAG, "[ CMPrizeList handleMessage ] Unknown type: " + _m.what);
			break;
			}
		}
	};
	
	protected int mNativeObj = 0;
	
	// 定义c++对象指针
	private int mJniData = 0;
	
	// 回调监听器
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	
	// 对外数据接口
	private ArrayList<TPrizeItem> mItems = new ArrayList<TPrizeItem>();
	
	// ------------------------------------------------------------
	// 构造析构
	
	protected CMPrizeList(int id) {}
	
	public CMPrizeList(IMCommon.IMUpdateDataListener _listener1, IMCommon.IMSimpleResultListener _listener2) {
		// The listeners are assigned before nativeConstructor runs, and this is the only place
		// they are set.
		m_pListener1 = _listener1;
		m_pListener2 = _listener2;
		nativeConstructor(new WeakReference<CMPrizeList>(this));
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
	 * Out-of-range indices log a warning and return null rather than throwing an exception.
	 */
	public TPrizeItem get(int _idx) {
		TPrizeItem _out = null;
		try {
			_out = mItems.get(_idx);
		} catch(IndexOutOfBoundsException e) {
			Log.w(TAG, "TPrizeItem get error. " + _idx + " of " + size());
		}
		return _out;
	}
	
	// ------------------------------------------------------------
	// 功能接口

	public native boolean RequestList();
	public native boolean RequestMore();
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean Refresh(TPrizeItem _item);
	public native boolean Update(TPrizeItem _item);
	public native void Remove(int _idx);
	
	public native int GetDrawCount();
	public native boolean SetDrawCount(int _t);
	public native int GetEverydayDrawCount();
	public native boolean SetEverydayDrawCount(int _t);
	public native int GetDrawIntegral();
	public native boolean SetDrawIntegral(int _t);
	public native String GetDesc();
	public native boolean SetDesc(String _t);
	public native String GetAwards();
	public native boolean SetAwards(String _t);
	public native String GetVersion();
	public native boolean SetVersion(String _t);
	public native boolean SetDrawPrizeID(String _t);
	public native String GetDrawPrizeID();
	
	public native boolean DrawPrize();
	public native void Cancel();
	public native void SetRequestType(int nRequestType);
	
	// ------------------------------------------------------------
	// Native回调
	
	private native void nativeConstructor(Object _obj);
	private native void nativeDestructor();
	
	private native TPrizeItem GetItem(int _idx);
	private native boolean GetItem(int _idx, TPrizeItem _item);
	private native int GetItemCount();

	/**
	 * If the target was collected, the event is logged and dropped; otherwise it is queued as a
	 * Message for the main thread.
	 */
	private static void callback(Object _obj, int _what, int _arg1, int _arg2) {
		CMPrizeList _dst = (CMPrizeList)((WeakReference<?>)_obj).get();
		if(_dst == null) {
			Log.e(TAG, "CMPrizeList obj from callback is null");
			return;
		}
		Message m = _dst.mHandler.obtainMessage(_what, _arg1, _arg2, null);
		_dst.mHandler.sendMessage(m);
	}
}
