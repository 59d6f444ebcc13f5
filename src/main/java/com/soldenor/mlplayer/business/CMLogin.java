/*
 * Bridges a native login object to a Java listener. Native code raises events through the static
 * callback, which posts them to mHandler so that OnLogin and OnSMSCode run on the main thread. The
 * methods that start work (Login, LoginOffline, RequestSMSCode) are native, and their results come
 * back as those events. Enterprise and image data are read by passing a caller-made object to
 * GetItem or GetImagesItem, and native code fills it in.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMLogin {
	private final static String TAG="CMLogin-Java";
	
	protected IMCommon.IMLoginListener m_pListener1;

	/**
	 * Message type 4 carries the two login result values in arg1 and arg2. Type 5 carries an
	 * SMS-code result in arg1, and any other type is only logged.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: {
				if (m_pListener1 != null)
					m_pListener1.OnSMSCode(msg.arg1);
				break;
			}
			case 4: {
				if (m_pListener1 != null)
					m_pListener1.OnLogin(msg.arg1, msg.arg2);
				break;
			}
			default:
				Log.e(TAG, "[ CMLogin handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};



	protected int mNativeObj=0;
	private int mJniData=0;

	
	public native void LoginOffline(String userName, String password,
			String enterpriseCode, boolean autoLogin);
	
	
	


	public native boolean isFirstLogin(String userName);



	/**
	 * The listener is set before nativeConstructor, so it is already in place for the first
	 * callback. There is no public setter to replace it later.
	 */
	public CMLogin(IMCommon.IMLoginListener iMUpdateDataListener) {
		m_pListener1 = iMUpdateDataListener;

		nativeConstructor(new WeakReference<CMLogin>(this));
	}

	protected CMLogin(int i) {
	}

	public native void CancelLogin();

	public native void SetRequestType(int refreshType);

	public native void Cancel();

	public native boolean IsRefresh();

	public native boolean IsEnd();

	public native boolean GetAutoLogin();

	public native boolean IsRunning();

	public native void LoadFromDbs();

	public native boolean RequestSMSCode(String phoneNumber, String group,
			String enterpriseCode, String appId, String type);

	public native boolean SetPhoneNum(String phoneNum);

	public native String GetPhoneNum();

	/**
	 * This overload and the next differ only in the trailing type argument.
	 */
	public native void Login(String userName, String password,
			String enterpriseCode, String appId, boolean rememberAccount);

	public native void Login(String userName, String password,
			String enterpriseCode, String appId, boolean rememberAccount,
			String type);


	public native void Remove(int index);

	public native boolean Refresh(CMEnterpriseInfo pDst);

	public native boolean Update(CMEnterpriseInfo pDst);

	public native int GetItemCount();

	public native int GetHangupdurationminute();

	public native int GetHangupdurationsecond();

	public native int GetIshangup();

	/**
	 * Does not return an item. It fills pDst and reports success as a boolean, so the caller owns
	 * and reuses the target object.
	 */
	public native boolean GetItem(int index, CMEnterpriseInfo pDst);

	public native boolean RequestMore();

	public native int GetImagesItemCount();

	public native boolean GetImagesItem(int index, TADImages pDst);

	public native String GetUserName();

	public native String GetPassWord();

	public native int GetChangepwd();

	public native boolean GetEnterpriseInfo(CMEnterpriseInfo pDst);

	

	private native void nativeConstructor(Object weak_this);

	private native void nativeDestructor();


	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	// Called from native code; forwards the event to the main thread.
	@SuppressWarnings("unused")
	private static void callback(Object cmo_ref, int what, int wParam,
			int lParam) {
		// If the wrapper has already been collected, the weak reference resolves to null and the
		// event is logged and dropped.
		CMLogin android_cmo = (CMLogin) ((WeakReference<?>) cmo_ref).get();
		if (android_cmo == null) {
			Log.e(TAG,
					"CMLogin obj from callback is null");
			return;
		}

		// wParam and lParam become arg1 and arg2 of the posted message.
		Message msg = android_cmo.mHandler.obtainMessage(what, wParam, lParam,
				null);
		android_cmo.mHandler.sendMessage(msg);
		return;
	}
}
