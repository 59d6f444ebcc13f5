/*
 * Java side of a native course download manager, reached through the lazily created single
 * instance from GetInstance. Course entries, courseware selection, start and stop, file paths,
 * status text and sizes are all queried natively. No Java list is kept: callers read entries with
 * GetItem(idx, CMCourseInfo), which fills an object they supply. Native events pass through the
 * static callback to a main-looper Handler, which sends message 1 to the progress method and
 * message 2 to the finish method of the listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMCourseDownload {
	private static final String TAG = "CMCourseDownload-Java";
	
	/**
	 * The Handler runs listener calls on the main thread, whatever thread invoked callback.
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
	    			// Because nothing is cached and arg1 is not filtered, every message 2 reaches
	    			// OnUpdateDataFinish, including one whose arg1 is 100.
	    			if ( null != m_pListener1) {
	    				m_pListener1.OnUpdateDataFinish(msg.arg1);
	    			}
	    			break;
	    			
				default:
	    			Log.e(TAG, "[ CMCourseDownload handleMessage ] Unknown type: " + msg.what);
					break;
			}
		}
	};
	
	// c++ data pointer
    protected int mNativeObj = 0;
    
    // JNI data
    private int mJniData = 0;
    
    private native void nativeConstructor(Object courseDownloadWeak);
    private native void nativeDestructor();
    
    @SuppressWarnings("unused")
    protected CMCourseDownload(int obj) {
        // called by JNI pass in the obj reference to current java object    	
    }
    
    /**
     * The constructor is protected, so code outside the package and subclasses gets an instance
     * only through GetInstance.
     */
    protected CMCourseDownload() {
        nativeConstructor(new WeakReference<CMCourseDownload>(this)); 
    }
    
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    public native void Cancel();
    public native boolean IsRunning();
    public native boolean IsEnd();
    public native boolean IsRefresh();
    public native void SetRequestType(int requestType);
    public native boolean RequestMore();
    public native void Remove(int idx);
    public native int Append(CMCourseInfo item);
    public native void GoOnDownload();
    public native void Delete(int idx);
    public native int GetItemCount();
    public native int IndexOf(String id);
    public native int IndexOf(CMCourseInfo item);
    public native boolean GetItem(int idx, CMCourseInfo item);
    public native void CheckCourseware(int idx, int coursewareId);
    public native void UnCheckCourseware(int idx, int coursewareId);
    
    public native void LoadFromFile();
    public native boolean Start(int idx);
    public native void Stop();
    public native String GetEntryFilePath(String id);
    public native String GetLocalFilePath(String id);
    public native boolean IsDonwloaded(TCoursewareItem item);
    public native String GetStatusText(int status);
    public native String GetStatusText(int status, int error);

    public native String GetCourseWareSize(int idx, int coursewareId);
    public native String GetCourseWareSpeed(int idx, int coursewareId);
    public native String GetCourseWareDownedSize(int idx, int coursewareId);
    public native boolean Refresh(CMCourseInfo item);
    public native boolean Update(CMCourseInfo task);
    public native int Status(int idx);
    public native int GetCurrent();
    
    public native boolean isComplete(int idx, int coursewareId);
    
    /**
     * Creates the instance on first use. The static field keeps a strong reference, so the weak
     * reference given to native code stays resolvable, and finalize with nativeDestructor cannot
     * run while the field holds the instance.
     */
    public static CMCourseDownload GetInstance() {
    	if ( null == gCMCourseDownload) {
    		gCMCourseDownload = new CMCourseDownload();
    	}
    	return gCMCourseDownload;
    }
    
    private static CMCourseDownload gCMCourseDownload = null;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    public void SetListener(IMCommon.IMUpdateDataListener listener) {
    	m_pListener1 = listener;
    	nativeSetListener(listener);
    }
    public native void nativeSetListener(Object listener);
    
    // called by JNI 此处要求是静态方法
    @SuppressWarnings("unused")
    private static void callback(Object courseDownloadRef, int i, int arg1, int arg2) {
    	// The weak reference is resolved first, and the event is dropped with a log line if its
    	// target is gone.
    	WeakReference weakThiz = (WeakReference) courseDownloadRef;
        CMCourseDownload courseDownload = (CMCourseDownload) weakThiz.get();
        if (null == courseDownload) {
        	Log.e(TAG, "CMCourseDownload obj from callback is null");
        	return;
        }
        
        Message message = courseDownload.mHandler.obtainMessage(i, arg1, arg2, null);
        courseDownload.mHandler.sendMessage(message);
    }    
    
}
