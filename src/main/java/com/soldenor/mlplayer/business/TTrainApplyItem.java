/*
 * Wraps a native training-application record whose fields, server requests and cancellation are
 * implemented in native methods, while Java handles object lifetime and event delivery. The public
 * constructor hands native code a weak reference to this object. Native code later invokes the
 * static callback with that reference and an event code, and the callback posts a Message to
 * mHandler. Because the handler is bound to the main looper, listener methods always run on the
 * main thread, whatever thread raised the event. Until SetListener supplies listeners, events are
 * received and discarded.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TTrainApplyItem {
	private static final String TAG = "TTrainApplyItem-Java";
	
    /**
     * Event codes map to listeners: 1 reports progress and 2 reports completion to listener1, and
     * 3 reports a result to listener2. Each passes only arg1; the arg2 from the callback is
     * ignored here. A null listener drops the event without logging.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null)
                    	m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;
                    
                case 2:
                    if (m_pListener1 != null)
                    	m_pListener1.OnUpdateDataFinish(msg.arg1);
                    break;
                    
                case 3:
                    if (m_pListener2 != null)
                    	m_pListener2.OnRequestFinish(msg.arg1);
                    break;

                default: {
                    Log.e(TAG, "[ TTrainApplyItem handleMessage ] Unknown type: " + msg.what);
                }
                break;
            }
        }
    };

	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;  
	
    public TTrainApplyItem()
    {
        super();
        // mHandler is a field initializer, so it already exists when native code receives the
        // reference. The weak reference lets this object still be collected and finalized as long
        // as native code holds only that reference.
        nativeConstructor(new WeakReference<TTrainApplyItem>(this));
    }

    /**
     * Stores a handle supplied by the caller instead of asking native code to create an object, so
     * this constructor registers no weak reference with native code.
     */
    protected TTrainApplyItem(int iNativeObj)
    {
        super();
        mNativeObj = iNativeObj;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Native resources tied to this object are released here at finalization, whose timing the
        // garbage collector decides.
        nativeDestructor();
    }
    
    private native void nativeConstructor(Object aObject);

    private native void nativeDestructor();

	public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		
		// The fields are kept on the Java side because the handler reads them, and the same
		// listeners are also handed to native code.
		nativeSetListener(listener1, listener2);
	}
	
	// Called from native code; forwards the event to the main thread.
	private static void callback(Object weakReference, int what, int arg1, int arg2) {
		// get() returns null once this object has been collected, so native events that arrive
		// later are logged and dropped rather than delivered.
		TTrainApplyItem obj = (TTrainApplyItem) ((WeakReference) weakReference).get();
		if (obj == null) {
			Log.e(TAG, "TTrainApplyItem obj from callback is null");
			return;
		}

		Handler handler = obj.mHandler;
		// obtainMessage takes a pooled Message with what, arg1 and arg2 copied as given. For
		// example, a native event (2, 100, 0) becomes a call to OnUpdateDataFinish(100) on the
		// main thread.
		Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
    
	public native void nativeSetListener(Object listener1, Object listener2);
	
	public native boolean  Apply();
	public native boolean  CancelApply();
    public native boolean  RequestInfo();  // 请求数据
    public native boolean  Update();       // Update information to the server, for operation
    public native boolean  Refresh();      // Refresh the objects in this class
	public native String   GetID();
	public native boolean  SetID(String sValue);
	public native String   GetTrainID();
	public native boolean  SetTrainID(String sValue);
	public native String   GetTitle();
	public native boolean  SetTitle(String sValue);
	public native String   GetDesc();
	public native boolean  SetDesc(String sValue);
	public native String   GetImageURL();
	public native boolean  SetImageURL(String sImageURL);
	public native int      GetAppliedNum();
	public native boolean  SetAppliedNum(int iAppliedNum);
	public native int      GetIsPass();                  // required 是否需要审核 1:需要审核 2 :直接通过
	public native boolean  SetIsPass(int bIsPass);
	public native String   GetPlanPerson();
	public native boolean  SetPlanPerson(String sPlanPerson);
	public native String   GetAddress();
	public native boolean  SetAddress(String sAddress);
	public native String   GetTrainTime();
	public native boolean  SetTrainTime(String sTrainTime);
	public native String   GetApplyTime();
	public native boolean  SetApplyTime(String sApplyTime);
	public native boolean  GetIsTeacher();
	public native boolean  SetIsTeacher(boolean bIsTeacher);
	public native String   GetClassTeacherName();
	public native boolean  SetClassTeacherName(String sClassTeacherName);
	public native String   GetFlag();
	public native boolean  SetFlag(String sValue);
	public native String   GetValidTime();
	public native boolean  SetValidTime(String sValidTime); // 报名时间段
	public native String   GetAppliedTime();
	public native boolean  SetAppliedTime(String sAppliedTime);
	public native int      GetEnableApply();
	public native boolean  SetEnableApply(int iValue);
	public native int      GetEnableCancelApply();
	public native boolean  SetEnableCancelApply(int iValue);
	public native int      GetEnableReview();
	public native boolean  SetEnableReview(int iValue);
	
	public native TTrainApplyItem  CopyFromTTrainApplyItem(TTrainApplyItem pItem);

	public native void Cancel();
}
