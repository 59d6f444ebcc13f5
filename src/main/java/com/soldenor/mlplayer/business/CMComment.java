/*
 * Mirrors a native comment list in Java and turns native events into listener calls on the main
 * thread. The constructor hands the native side a weak reference to this object. The native side
 * calls the static callback with that reference, and the callback posts a message to mHandler. The
 * handler then either forwards progress, request and rating results to the three listeners, or
 * copies newly available native items into mItems. size(), get() and Remove() read or change that
 * local copy, so it must stay in step with the native list.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMComment {
	private static final String TAG = "CMComment-Java";
	
	/**
	 * Every listener call and every change to mItems made here runs on the main thread, whichever
	 * thread the native callback arrives on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) { // 1 显式设置下mainlooper
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
	    		case 1 :
	    			if ( null != m_pListener1) {
	    				m_pListener1.OnUpdateDataProgress(msg.arg1);
	    			}
	    			break;
	    			
	    		case 2 :
	    			// For example, with 20 local items and a native count of 30, indices 20 to 29
	    			// are appended. If IsRefresh() is true, the list is cleared and indices 0 to
	    			// 29 are copied instead.
	    			int oldCount = mItems.size();
	                int newCount = GetItemCount();
	                
	                if (IsRefresh()) {
	                    mItems.clear();
	                    oldCount = 0;
	                }

	                // The loop only appends from oldCount upward and never overwrites entries
	                // already held.
	                for (int i=oldCount; i<newCount; i++) {
	                    mItems.add(GetItem(i));
	                }

	                // arg1 为 100 时不通知完成
	                if (100 != msg.arg1 && null != m_pListener1) {
	                    m_pListener1.OnUpdateDataFinish(msg.arg1);
	                }
	    			break;
	    			
	    		case 3 :
	    			if ( null != m_pListener2 ) {
	    				m_pListener2.OnRequestFinish(msg.arg1);
	    			}
	    			break;

				case 6 :
					if(null != m_pListener3 ) {
						m_pListener3.OnRating(msg.arg1,msg.arg2);
					}
					break;
					
				default:
	    			Log.e(TAG, "[ CMComment handleMessage ] Unknown type: " + msg.what);
	                break;
			}
		}
	};

	// c++ data pointer
    protected int mNativeObj = 0;
    
    // JNI data
    private int mJniData = 0;
    
    private native void nativeConstructor(Object commentListWeak);
    private native void nativeDestructor();
    
    @SuppressWarnings("unused")
    protected CMComment(int obj) {
        // called by JNI pass in the obj reference to current java object    	
    }
    
    public CMComment() {
        // A weak reference lets this object be collected even though the native side still holds
        // it, and the callback checks whether it has been cleared.
        nativeConstructor(new WeakReference<CMComment>(this)); 
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Releases the native object when the garbage collector finalizes this Java object.
        nativeDestructor();
    }
    
    public native void Cancel();
    public native boolean Refresh(TCommentItem item);
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void SetRequestType(int requestType);
    public native boolean RequestCommentList(String id,String name,String region);
    public native boolean RequestMore();
    public void Remove(int idx) {
        // The native list is changed first, then the local copy. An index outside mItems makes
        // mItems.remove throw after the native removal has already happened.
        nativeRemove(idx);
        mItems.remove(idx);
    }
    private native void nativeRemove(int idx);
    private native TCommentItem GetItem(int idx);    
    private native boolean GetItem(int idx, TCommentItem item);    
    private native int GetItemCount();
    public native int RequesetTotalDataCount();
    
    public native boolean Update(TCommentItem task);    
    public native boolean RequestBriefComment(String id,String name,String region);
    public native boolean CommentLike(String id,String name ,String region ,String flag );
    public native boolean SendComment(String id,String name ,String state,String reason,boolean isAnonymous);
    public native boolean RequestHotCommentList(String id,String name,String region);

	public native boolean Set_sResult_Data(String strResult);
	public native String Get_sResult_Data();

    private ArrayList<TCommentItem>  mItems = new ArrayList<TCommentItem>();
    
    public int size() {
        return mItems.size();
    }
    
    /**
     * Returns null and logs a warning instead of throwing for an out-of-range index.
     */
    public TCommentItem get(int idx) {
    	try{
        return mItems.get(idx);
    	}catch(IndexOutOfBoundsException e) {
    		   Log.w(TAG, "TCommentItem get error. " + idx + " of " + size());
    		   return null;
    	}
    }

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected IMCommon.IMRatingListener m_pListener3 = null ;
	
	public void setListener( IMCommon.IMUpdateDataListener listener, IMCommon.IMSimpleResultListener listener2, IMCommon.IMRatingListener listener3 ) 
	{
		// The listeners are kept here for handler dispatch and also passed to native code. Any of
		// them may be null, because every handler case checks before calling.
		m_pListener1 = listener;
    	m_pListener2 = listener2;
		m_pListener3 = listener3;
    	nativesetListener(listener, listener2, listener3);
    }
	public native void nativesetListener(Object listener1, Object listener2, Object listener3);
    
    // called by JNI 此处要求是静态方法
    @SuppressWarnings("unused")
    private static void callback(Object commentListRef, int i, int arg1, int arg2) {
    	// If this object was already collected, the event is logged and dropped.
    	WeakReference weakThiz = (WeakReference) commentListRef;
        CMComment commentList = (CMComment) weakThiz.get();	// 1 get（）方法用于获取当前的引用指向的对象（和软/弱引用使用的不能强引用对象的场景相对）
        if (null == commentList) {
        	Log.e(TAG, "CMComment obj from callback is null");
        	return;
        }
        
        // The message is queued rather than handled inline, so the native caller returns before
        // any listener runs. Here i becomes msg.what, which selects the handler case.
        Message message = commentList.mHandler.obtainMessage(i, arg1, arg2, null);
        commentList.mHandler.sendMessage(message);
    }
    
}
