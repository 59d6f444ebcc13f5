/*
 * Wraps a native comment list for a reading feature and mirrors its items into a Java-side cache
 * that callers read through size and get. Native events arrive through the static callback, which
 * posts them onto a main-looper Handler. There, type 1 forwards progress, type 2 copies newly
 * available items out of the native list and reports completion, and type 3 forwards a simple
 * request result. Because the cache changes only inside handleMessage, it is updated on the main
 * thread.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMReadingCommentList {

	private final static String TAG = "CMReadingCommentList-Java";
    protected int mNativeObj = 0;	
	private int mJniData = 0;	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	/**
	 * Java-side copy of the native items, filled only when message type 2 is handled, so it can
	 * lag behind GetItemCount until that message runs.
	 */
	private ArrayList<TReadingCommentListItem> mItems = new ArrayList<TReadingCommentListItem>();
	public CMReadingCommentList() {		
		// Field initializers run before this body, so mHandler and mItems already exist here; the
		// native side gets only a weak reference, which lets this object be collected while native
		// code still holds it.
		this.nativeConstructor(new WeakReference<CMReadingCommentList>(this));
	}
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {		            
	            case 1:
	            	if (m_pListener1 != null)
	            		m_pListener1.OnUpdateDataProgress(msg.arg1);
	            	break;
	            case 2:
	            {
            	
	            	// Appends only the tail the cache lacks: with 20 cached and 30 native items,
	            	// indexes 20 to 29 are fetched; on a refresh the cache is cleared and all 30
	            	// are copied from index 0.
	            	int begin = mItems.size();
	            	int size = GetItemCount();
	            	if(IsRefresh())
	            	{
	            		mItems.clear();
	            		begin = 0;
	            	}
	            	for (int i = begin; i < size; i++)
	            	{	
	            		mItems.add(GetItem(i));
	            	}
	
	            	// An arg1 of 100 still syncs the cache but raises no finish callback.
	            	if (msg.arg1 != 100)
	            	{
	            		if (m_pListener1 != null)
	            			m_pListener1.OnUpdateDataFinish(msg.arg1);
	            	}
	                break;
	            }		            
	            case 3:
	            {            	            		            	
	            	if (m_pListener2 != null)
	            		m_pListener2.OnRequestFinish(msg.arg1);
	            	
	                break;
	            }
	            default:
	                Log.e(TAG, "[ CMReadingCommentList handleMessage ] Unknown type: " + msg.what);
	        }

	    }
	};
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
	protected CMReadingCommentList(int reference) {		
	}	
	private native void nativeConstructor(Object obj);
	private native void nativeDestructor();
	private native int  GetItemCount();
	private native TReadingCommentListItem  GetItem(int index);
	private native boolean  GetItem(int index,TReadingCommentListItem output);
	
	
	public int size(){
		return mItems.size();
	}
	
	public TReadingCommentListItem get(int index) {
		TReadingCommentListItem value = null;
		try
		{
			// An out-of-range index, negative included, is logged and yields null instead of
			// throwing.
			value = mItems.get(index); 
		}
		catch(IndexOutOfBoundsException e)
		{
			Log.w(TAG, "TReadingCommentListItem get error. " + index + " of " + size());
		}
		return value;
	}
	public native boolean  RequestList(String arg1,String arg2);
	public native boolean  Refresh(TReadingCommentListItem request);
	public native boolean  Update(TReadingCommentListItem request);
	public native boolean  RequestMore();
	public native void  SetRequestType(int type);
	public native boolean  IsEnd();
	public native boolean  IsRefresh();	
	public native boolean  IsRunning();	
	public native void Cancel();	
	public native boolean EditCommentContent(String commentid, String comment, String extra); // 编辑评论、回复
	public native boolean  DeleComment(String commentid); // 删除评论、回复
	public native boolean ReportCommentOrExperience(String commentid, String message, String useridlist, String extra); //评论举报， 心得过滤
	public native void  Remove(int index);
	public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2)
	{
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
		nativeSetListener(pListener1, pListener2);
	}
	public native void  nativeSetListener(Object pCallBack1, Object pCallBack2);
	
	
	@SuppressWarnings("unused")
	private static void callback(Object obj_ref, int type, int arg1, int arg2) {
	    // Returns early if the owner was already collected, so late native events are dropped.
	    CMReadingCommentList client = (CMReadingCommentList) ((WeakReference) obj_ref).get();
	    if (client == null) {
	        Log.e(TAG, "CMReadingCommentList obj from callback is null");
	        return;
	    }

	    Message m = client.mHandler.obtainMessage(type, arg1, arg2, null);	    
	    client.mHandler.sendMessage(m);
	}
}
