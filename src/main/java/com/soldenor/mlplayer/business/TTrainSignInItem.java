/*
 * Wraps a train sign-in record kept in native code, where field accessors, the sign-in and refresh
 * operations, the copy and Cancel are all native methods. Construction gives native code a weak
 * reference to the Java object. Native code later reports events through the static callback,
 * which posts them to a main-looper Handler that passes them to the two listeners given to
 * SetListener. The handler reads the listener fields only when it delivers a message, so listeners
 * should be set before starting an operation whose events matter.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TTrainSignInItem extends CMItem {
	private static final String TAG = "TTrainSignInItem-Java";
	
    /**
     * Because it is bound to the main looper, listener methods run on the UI thread whichever
     * thread native code calls from. Code 1 goes to the update-data listener as progress, 2 to the
     * same listener as finish, and 3 to the simple-result listener. arg1 is passed through and
     * arg2 is ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null listener silently drops the event, and nothing is queued for a
                    // listener set later.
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
                    // Codes other than 1 to 3 are only logged and reach no listener.
                    Log.e(TAG, "[ TTrainSignInItem handleMessage ] Unknown type: " + msg.what);
                }
                break;
            }
        }
    };
	
	private int mJniData = 0;
	
	/**
	 * Kept on the Java side so the handler can reach them; SetListener writes both fields and also
	 * forwards them to native code.
	 */
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	
    public TTrainSignInItem()
    {
        super(0);
        nativeConstructor(new WeakReference<TTrainSignInItem>(this));
    }

    /**
     * Wraps an existing native object. When iNativeObj is 0, the handle is not stored and
     * nativeConstructor is not called, so no weak reference is handed to native code.
     */
    protected TTrainSignInItem(int iNativeObj)
    {
        super(0);
        if (iNativeObj != 0) {
        	mNativeObj = iNativeObj;
	        nativeConstructor(new WeakReference<TTrainSignInItem>(this));
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Runs when the collector finalizes this object, for both built and wrapped instances.
        nativeDestructor();
    }
    
    private native void nativeConstructor(Object aObject);

    private native void nativeDestructor();

	/**
	 * The listeners are stored for main-thread dispatch before they are passed to native code.
	 * Passing null clears a slot, and the handler then drops later events meant for it.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener listener1, IMCommon.IMSimpleResultListener listener2) {
		m_pListener1 = listener1;
		m_pListener2 = listener2;
		
		nativeSetListener(listener1, listener2);
	}
	
	// Called from native code; forwards the event to the main thread.
	private static void callback(Object weakReference, int what, int arg1, int arg2) {
		// The reference is the one given to nativeConstructor. Once the item has been collected,
		// get() returns null and the event is logged and discarded. For example, what=1 with
		// arg1=40 reaches OnUpdateDataProgress(40) on the main thread.
		TTrainSignInItem obj = (TTrainSignInItem) ((WeakReference) weakReference).get();
		if (obj == null) {
			Log.e(TAG, "TTrainSignInItem obj from callback is null");
			return;
		}

		Handler handler = obj.mHandler;
		// what, arg1 and arg2 travel unchanged in a pooled Message, and obj stays null.
		Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
    
	public native void nativeSetListener(Object listener1, Object listener2);
	
	public native boolean  SignInTrain();
    public native boolean  RequestInfo();  // 请求数据
    public native boolean  Update();       // Update information to the server, for operation
    public native boolean  Refresh();      // Refresh the objects in this class
	@Override
	public native String   GetID();
	@Override
	public native boolean  SetID(String sValue);
	public native String   GetTrainID();
	public native boolean  SetTrainID(String sValue);
	@Override
	public native String   GetTitle();
	@Override
	public native boolean  SetTitle(String sValue);
	@Override
	public native String   GetType();
	@Override
	public native boolean  SetType(String sType);
	public native String   GetImageURL();
	public native boolean  SetImageURL(String sImageURL);
	public native String   GetTime();
	public native boolean  SetTime(String sTime);
	public native String   GetAddress();
	public native boolean  SetAddress(String sAddress);
	public native int      GetSignInNum();
	public native boolean  SetSignInNum(int iSignInNum);
	public native int      GetNoSignInNum();
	public native boolean  SetNoSignInNum(int iNoSignInNum);
	public native String   GetSignInTime();          // 签到时间
	public native boolean  SetSignInTime(String sSignInTime);
	public native String   GetActivityID();
	public native boolean  SetActivityID(String sValue);
	public native int      GetMode();     // 1: GPS模式 2: 二维码模式
	public native boolean  SetMode(int iValue);
	@Override
	public native String   GetFlag();
	@Override
	public native boolean  SetFlag(String sValue);
	public native String   GetProjectTitle();
	public native boolean  SetProjectTitle(String sValue);
	public native String   GetProjectID();
	public native boolean  SetProjectID(String sValue);
	public native int      GetShowExcitation();
	public native boolean  SetShowExcitation(int iValue);
	public native boolean  GetIsOperation();
	public native boolean  SetIsOperation(boolean bValue);
	public native boolean  GetIsClassTeacher();
	public native boolean  SetIsClassTeacher(boolean bValue);
	
	public native TTrainSignInItem  CopyFromTTrainSignInItem(TTrainSignInItem pItem);

	public native void Cancel();
}
