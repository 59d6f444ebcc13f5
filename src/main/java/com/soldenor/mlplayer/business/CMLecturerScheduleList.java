package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 课程签到的截止和开启
 * 步骤：1.创建list对象和设置监听器 2.发送请求 3.操作：截止或开启签到
 * 
 */
public class CMLecturerScheduleList {
	private static final String TAG = "CMLecturerScheduleList-Java";

	protected int mNativeObj = 0;      // saved by native
	private int mJniData = 0;  
	protected IMCommon.IMUpdateDataListener m_pListener1 = null; 
	protected IMCommon.IMSimpleResultListener m_pListener2 = null; 
    
    public CMLecturerScheduleList() {
    	nativeConstructor(new WeakReference<CMLecturerScheduleList>(this));
	}
    
    protected CMLecturerScheduleList(int nativeObj) {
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
     * @param listener2 the IMSimpleResultListener to attach to this list
     */
    public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
    	m_pListener1 = listener1;
    	m_pListener2 = listener2;
		nativeSetListener(listener1, listener2); 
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
            case 3: // request finished
            	 if (m_pListener2 != null) m_pListener2.OnRequestFinish(msg.arg1); 
                break;
            default:
            	 Log.e(TAG, "[ CMLecturerScheduleList handleMessage ] Unknown type: " + msg.what);  
            	 break; 
            }            
        }
    };  
    
    /**
     * Called from native code. The first parameter is the weak reference to the
     * original Java object; the message is posted to the main thread.
     */
    private static void callback(Object mediaplayer_ref, int type, int arg1, int arg2) {
       	CMLecturerScheduleList cml = (CMLecturerScheduleList)((WeakReference)mediaplayer_ref).get();
        if (cml == null) {
        	 Log.e(TAG, "CMLecturerScheduleList obj from callback is null");
        	return;
        }
        
        Message m = cml.mHandler.obtainMessage(type, arg1, arg2, null);
        cml.mHandler.sendMessage(m);
    } 
	  
	//JNI method
	private native void         nativeConstructor(Object weak_this);  
	private native void         nativeDestructor();
	public  native void         nativeSetListener(Object listener1, Object listener2);
	
	public native void         SetRequestType(int nRequestType);      // 设置请求类型, IM_REQUEST_TYPE
	/**
	 * 发送课程排期请求
	 * @param sLiveId
	 * @param sSortGuid
	 * @param sTerminalId
	 * @return
	 */
	public native boolean      Request(String sLiveId, String sSortGuid, String sTerminalId);  // 请求
	public native boolean      RequestMore();
	public native void         Cancel(); 

	public native boolean      IsEnd();      // 是否有更多数据可以获取		
	public native boolean      IsRefresh();     
	public native boolean      IsRunning();     

	private native int          GetItemCount();         // 数据数量
	private native boolean      GetItem(int i, CMItem pItem);          // 获取单个完整的数据信息
	private native CMItem       GetItem(int i);  // 获取单个不完整的数据信息
	
	public  native boolean      Update(CMItem pItem);     // 提交评价
	public  native boolean      Refresh(CMItem pItem);    // 草稿箱
	public  native void         Remove(int index);   
 
	/**
	 * 课程签到开启与截止
	 * @param sLiveId
	 * @param sScheduleId
	 * @param nStatus 0代表发起签到，1代表取消签到
	 * @param nTerminalId
	 * @return
	 */
	public native boolean      ToggleScheduleStatus(String sLiveId, String sScheduleId, int nStatus, int nTerminalId);  
}
