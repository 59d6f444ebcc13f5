/*
 * Keeps a Java list of forum post items mirrored from a native object and passes native progress,
 * completion and result events to listeners on the main thread. The public constructor registers a
 * weak reference to itself natively. callback turns each event into a Message on mHandler. A what
 * 2 event copies new items from the native list into mItems. size and get read only mItems, so
 * they see items only after such an event has been handled, never the native list directly.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// 论坛帖子列表
public class CMPostList {

	private static final String TAG = "CMPostList-Java";
	
	// Handler处理Native消息
	private final Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message _m) {

			// what 1 forwards arg1 as progress, what 2 merges items and then reports arg1, and
			// what 3 reports arg1 as a request result; any other value is only logged.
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
					// Appends only the items past those already held: with 20 cached and
					// GetItemCount returning 35, indices 20 to 34 are fetched. If the native count
					// is not above the cached size, nothing is added.
					int _first = mItems.size(); 
					int _end = GetItemCount();
					
					// On a refresh the cache is rebuilt from index 0, so with 20 cached and a
					// native count of 10 the list ends with exactly 10 items.
					if(IsRefresh()) {
						mItems.clear();
						_first = 0;
					}
					
					for(int i = _first; i < _end; ++i)
						mItems.add(GetItem(i));
					
					// The listener runs after mItems is updated, so it can call size and get and
					// see the new contents.
					if(m_pListener1 != null)
						m_pListener1.OnUpdateDataFinish(_m.arg1);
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
				Log.e(TAG, "[ CMPostList handleMessage ] Unknown type: " + _m.what);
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
	private ArrayList<CMItem> mItems = new ArrayList<CMItem>();
	
	// ------------------------------------------------------------
	// 构造析构
	
	protected CMPostList(int id) {}
	
	public CMPostList() {
		// Only this constructor creates the native side; the protected int constructor skips
		// nativeConstructor. The weak reference lets callback find this object without keeping it
		// alive.
		nativeConstructor(new WeakReference<CMPostList>(this));
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releases the native side when the garbage collector reclaims this object.
		nativeDestructor();
	}
	
	// ------------------------------------------------------------
	// 数据读取
	public int size() {
		return mItems.size();
	}
	
	/**
	 * Returns null and logs a warning instead of throwing when _idx is negative or not below size.
	 */
	public CMItem get(int _idx) {
		CMItem _out = null;
		try {
			_out = mItems.get(_idx);
		} catch(IndexOutOfBoundsException e) {
			Log.w(TAG, "CMItem get error. " + _idx + " of " + size());
		}
		return _out;
	}
	
	// ------------------------------------------------------------
	// 功能接口
	
	public void SetListener(IMCommon.IMUpdateDataListener _listener1, IMCommon.IMSimpleResultListener _listener2) {
		// The Java copies drive the main-thread handler; the same listeners are also handed to
		// native code.
		m_pListener1 = _listener1;
		m_pListener2 = _listener2;
		nativeSetListener(_listener1, _listener2);
	}
	/**
	 * 
	 * @param _cateid	栏目ID
	 * @param _keyword	关键字
	 */
	public native boolean RequestByFlagAndCategory(String flag, String _cateid, String _keyword);
	public native boolean RequestByFlagAndCategory(String flag, String _cateid, String CateName, String _keyword);
	
	public native boolean RequestByFlag(String flag, String _keyword, String Input_key);
	public native boolean RequestByFlag(String flag);
	
	public native boolean RequestByFlagAndProjectid(String flag, String ProjectId, String _keyword);
	public native boolean RequestByFlagAndProjectCategory(String flag, String ProjectId, String CateId, String _keyword);
	
	public native boolean RequestByFlagAndTrainid(String flag, String TrainId, String _keyword);
	public native boolean RequestByFlagAndTrainCategory(String flag, String TrainId, String CateId, String _keyword);
	
	public native boolean RequestAll();
	
	public native boolean RequestMyPv();
	
	public native boolean RequestMyPosts();
	public native boolean RequestMyReplys();
	
	
	public native boolean PublishPost(String user_id,
			String title, String tittle_color, String summary, String content,
			String category_id, int post_typeint, 
			boolean appendsohare, boolean isonline,
			boolean isemail, String emailto, String emailcc);
	
	public native boolean PublishPost(String user_id,
			String title, String tittle_color, String summary, String content,
			String category_id, boolean appendsohare, 
			boolean isonline, String key1, String key2);
	
	public native boolean RecommendPosts(String PostId,
			String user_firstname);
	
	public native boolean TopPosts(String PostId,
			String user_firstname);
	
	public native boolean DeletePosts(String PostIds);
	
	public native boolean AddPic(String path, boolean isMax);
	
	public native void ClearFormData();
	
	
	public native boolean Search(String _keyword);
	public native boolean SearchByCategoryid(String _categoryid, String _keyword);
	public native boolean SearchByProjectid(String _projectid, String _keyword);
	public native boolean SearchByTrainid(String _Trainid, String _keyword);	
	
	public native boolean RequestMore();
	public native void Cancel();
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean Refresh(CMItem _item);
	public native boolean Update(CMItem _item);
	public native void Remove(int _idx);
	
	public native boolean SetAllowanonymty(String _allowanonymty);
	public native void SetRequestType(int nRequestType);
	public native String GetAllowanonymty();
	public native  boolean SetTotalUnread(int _t);
	public native  int GetTotalUnread();
	public native String Get_sResult_Data();
	public native boolean Set_sResult_Data(String _t);
	public native int getPostTotalCount();
	
	// ------------------------------------------------------------
	// Native回调
	
	private native void nativeConstructor(Object _obj);
	private native void nativeDestructor();
	public native void nativeSetListener(Object _listener1, Object _listener2);
	
	/**
	 * The handler calls this once per index to fill mItems.
	 */
	private native CMItem GetItem(int _idx);
	private native boolean GetItem(int _idx, CMItem _item);
	private native int GetItemCount();


	/**
	 * Expects _obj to be a WeakReference to a CMPostList. If that object has been collected, the
	 * event is logged and dropped. Otherwise it is queued as a Message carrying what, arg1 and
	 * arg2, so it is handled later on the main thread rather than inside this call.
	 */
	private static void callback(Object _obj, int _what, int _arg1, int _arg2) {
		CMPostList _dst = (CMPostList)((WeakReference<?>)_obj).get();
		if(_dst == null) {
			Log.e(TAG, "CMPostList obj from callback is null");
			return;
		}
		Message m = _dst.mHandler.obtainMessage(_what, _arg1, _arg2, null);
		_dst.mHandler.sendMessage(m);
	}
}
