package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 步骤：1、构造  2、设置监听listener  3、发出请求
 * 
 */
public class CMLecturerProjectHomeworkList {
	private static final String TAG = "CMLecturerProjectHomeworkList-Java";

	protected int mNativeObj = 0;      // saved by native
	private int mJniData = 0;  
	protected IMCommon.IMUpdateDataListener m_pListener1 = null; 
    
    public CMLecturerProjectHomeworkList() {
    	nativeConstructor(new WeakReference<CMLecturerProjectHomeworkList>(this));
	}
    
    protected CMLecturerProjectHomeworkList(int nativeObj) {
        // Does not call the native constructor
    }
    
	@Override
	protected void finalize() throws Throwable
	{
		nativeDestructor();	
	}
	
	private ArrayList<CMItem> mItems = new ArrayList<CMItem>();
	
	public int size() {
		return mItems.size();
	}
	
	public CMItem get(int location) {
		CMItem item = null;
		try {
			item = mItems.get(location);
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "CMItem get error. "+location+" of "+size());
		}
        return item;
	}	
	
	/**
     * Sets a listener to be invoked when the update data finishes or when there is a progress during the update.
     *
     * @param listener1 the IMUpdateDataListener to attach to this list
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1) {
    	m_pListener1 = listener1;
		nativeSetListener(listener1); 
    }	 
	 
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // update progress
            	if (m_pListener1 != null) m_pListener1.OnUpdateDataProgress(msg.arg1);
                break;
            case 2: { // update finished
            	int start = mItems.size();
    			int end = GetItemCount();
    			if (IsRefresh()) {
    				mItems.clear();
    				start = 0;
    			}
    			for (int i = start; i < end; i++)
    			{
    				mItems.add(GetItem(i));
    			}  
    			if (msg.arg1 != 100 && m_pListener1 != null) m_pListener1.OnUpdateDataFinish(msg.arg1);
            	break;
            }
            default:
            	 Log.e(TAG, "[ CMLecturerProjectHomeworkList handleMessage ] Unknown type: " + msg.what);  
            	 break; 
            }            
        }
    };  
    
    /**
     * Called from native code. The first parameter is the weak reference to the
     * original Java object; the message is posted to the main thread.
     */
    private static void callback(Object mediaplayer_ref, int type, int arg1, int arg2) {
    	CMLecturerProjectHomeworkList cml = (CMLecturerProjectHomeworkList)((WeakReference)mediaplayer_ref).get();
        if (cml == null) {
        	 Log.e(TAG, "CMLecturerProjectHomeworkList obj from callback is null");
        	return;
        }
        
        Message m = cml.mHandler.obtainMessage(type, arg1, arg2, null);
        cml.mHandler.sendMessage(m);
    } 
	  
	//JNI method
	private native void         nativeConstructor(Object weak_this);  
	private native void         nativeDestructor();
	public  native void         nativeSetListener(Object listener1);
	
	public native void         SetRequestType(int nRequestType);      // 设置请求类型, IM_REQUEST_TYPE

	/**
	 * 发送请求 
	 * @param sProjectId
	 * @return
	 */
	public native boolean      Request(String sProjectId);  
	
	/**
	 * 更多 
	 * @return
	 */
	public native boolean      RequestMore();    
	
	/**
	 * 取消请求
	 */
	public native void         Cancel();    
 
	
	/**
	 * 是否有下一页数据可获取
	 * @return
	 */
	public native boolean      IsEnd();   
	 
	/**
	 * 是否加载刷新
	 * @return
	 */
	public native boolean      IsRefresh();    
	
	/**
	 * 是否正在运行
	 * @return
	 */
	public native boolean      IsRunning();    

	/**
	 * 获取数据个数
	 * @return
	 */
	private native int          GetItemCount();  
	
	/**
	 * 获取单个完整对象数据
	 * @param i
	 * @param pItem
	 * @return
	 */
	private native boolean      GetItem(int i, CMItem pItem);  
	
	/**
	 * 获取单个未完整对象数据
	 * @return
	 */
	private native CMItem       GetItem(int i); 
	
	/**
	 * 提交评价（包括草稿箱）
	 * @param pItem
	 * @return
	 */
	public  native boolean      Update(CMItem pItem);    
	
	/**
	 * 草稿箱
	 * @param pItem
	 * @return
	 */
	public  native boolean      Refresh(CMItem pItem);   
	
	/**
	 * 删除单个数据
	 * @param index
	 */
	public  native void         Remove(int index);          
}
