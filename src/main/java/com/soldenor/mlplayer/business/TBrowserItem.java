/*
 * Wraps a native item object behind Java getters and setters, and passes native events on to Java
 * listeners. Each instance gives nativeConstructor a WeakReference to itself. The static callback
 * resolves that reference, packs a message code and two integers into a Message, and posts it to a
 * Handler on the main looper. The Handler calls the update-data listener for codes 1 and 2 and the
 * rating listener for code 6. An event that arrives before SetListener has stored the matching
 * listener is dropped.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TBrowserItem extends CMItem {
	
	private static final String TAG = "TBrowserItem-Java";

	/**
	 * Because this Handler is bound to the main looper, handleMessage always runs on the UI
	 * thread, whichever thread posted the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 passes arg1 to OnUpdateDataProgress, code 2 passes arg1 to
			// OnUpdateDataFinish, and code 6 passes arg1 and arg2 to OnRating. Any other code is
			// only logged, and a message whose listener is null does nothing.
			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 6:
				if (m_pListener2 != null) {
					m_pListener2.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG, "[ TBrowserItem handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};

	/** accessed by native methods */
	@SuppressWarnings("unused")
	private int mJniData = 0;

	public TBrowserItem() {
		super(0);
		// Only a weak reference is handed over, so the native side does not keep this object
		// reachable and finalize can still run.
		nativeConstructor(new WeakReference<TBrowserItem>(this));
	}

	/**
	 * When cObj is 0, nothing is stored and no native constructor runs. TClassItem and
	 * TCoursewareItem pass 0 here, so only their own nativeConstructor registers them.
	 */
	protected TBrowserItem(int cObj) {
		super(0);
		if (cObj != 0) {
			mNativeObj = cObj;
			nativeConstructor(new WeakReference<TBrowserItem>(this));
		}
	}

	/**
	 * Once the object is unreachable its weak reference is already cleared, so callback logs and
	 * drops any event that arrives late.
	 */
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	/**
	 * mHandler reads these fields: m_pListener1 serves codes 1 and 2, and m_pListener2 serves code
	 * 6. They are protected so that the SetListener overrides in subclasses fill the same fields.
	 */
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMRatingListener m_pListener2 = null;

	/**
	 * Keeps both listeners in Java for mHandler and also gives them to native code; passing null
	 * for either one silences its events.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener1,
			IMCommon.IMRatingListener pListener2) {
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
		nativeSetListener(pListener1, pListener2);
	}

	/**
	 * Maps msgID to what, intValue1 to arg1 and intValue2 to arg2. weak_this must be a
	 * WeakReference to a TBrowserItem, or the casts throw.
	 */
	private static void callback(Object weak_this, int msgID, int intValue1,
			int intValue2) {
		TBrowserItem o = (TBrowserItem) ((WeakReference<?>) weak_this).get();
		if (o == null) {
			Log.e(TAG, "TBrowserItem obj from callback is null");
			return;
		}

		// sendMessage only queues the message, so this method returns at once and the listener
		// runs later on the main thread.
		Message msg = o.mHandler.obtainMessage(msgID, intValue1, intValue2,
				null);
		o.mHandler.sendMessage(msg);
	}

	private native void nativeConstructor(Object weak_this);

	private native void nativeDestructor();

	public native void Cancel();

	public native TBrowserItem CopyFromTBrowserItem(TBrowserItem pSrcItem);

	public native String GetAuthor();

	public native String GetBrief();

	public native boolean GetCanDrag();

	public native int GetCanSpeed();

	public native int GetCommentcount();

	public native int GetCoursewarecount();

	public native String GetDescriptionUrl();

	public native boolean GetEnableExternalShare();

	public native boolean GetEnablecomment();

	public native boolean GetEnabledownload();

	public native boolean GetEnablerating();

	public native String GetFavoritedate();

	public native int GetHangupDurationMinute();

	public native int GetHangupDurationSecond();

	public native int GetHistoryRecord();

	public native int GetIsHangup();

	public native boolean GetIsHeadItem();

	public native boolean GetIsNewest();

	public native boolean GetIsRated();

	public native String GetLargeimage();

	public native int GetLearnedCount();

	public native String GetMarkID();

	public native String GetMarkPicUrl();

	public native String GetMarkTitle();

	public native int GetModel();

	public native boolean GetMyCompany();

	public native int GetPV();

	public native String GetPubdate();

	public native String GetPublishBy();

	public native String GetScore();

	public native String GetShareUrl();

	public native int GetShowExcitation();

	public native int GetSumPlayTime();

	public native String GetTag();

	public native String GetThumbs();

	public native String GetUrl();

	public native int GetVC();

	public native String Get_sResult_Data();

	public native boolean Rating();

	public native boolean RatingCourseinfo();

	public native boolean Refresh();

	public native boolean SendComment(String pszManager, boolean bAnonymous);

	public native boolean SetAuthor(String pVal);

	public native boolean SetBrief(String pVal);

	public native boolean SetCanDrag(boolean newVal);

	public native boolean SetCanSpeed(int newVal);

	public native boolean SetCommentcount(int newVal);

	public native boolean SetCoursewarecount(int newVal);

	public native boolean SetDescriptionUrl(String pVal);

	public native boolean SetEnableExternalShare(boolean newVal);

	public native boolean SetEnablecomment(boolean newVal);

	public native boolean SetEnabledownload(boolean newVal);

	public native boolean SetEnablerating(boolean newVal);

	public native boolean SetFavoritedate(String pVal);

	public native boolean SetHangupDurationMinute(int newVal);

	public native boolean SetHangupDurationSecond(int newVal);

	public native boolean SetHistoryRecord(int newVal);

	public native boolean SetIsHangup(int newVal);

	public native boolean SetIsHeadItem(boolean newVal);

	public native boolean SetIsNewest(boolean newVal);

	public native boolean SetIsRated(boolean newVal);

	public native boolean SetLargeimage(String pVal);

	public native boolean SetLearnedCount(int newVal);

	public native boolean SetMarkID(String pVal);

	public native boolean SetMarkPicUrl(String pVal);

	public native boolean SetMarkTitle(String pVal);

	public native boolean SetModel(int newVal);

	public native boolean SetMyCompany(boolean newVal);

	public native boolean SetPV(int newVal);

	public native boolean SetPubdate(String pVal);

	public native boolean SetPublishBy(String pVal);

	public native boolean SetScore(String pVal);

	public native boolean SetShareUrl(String pVal);

	public native boolean SetShowExcitation(int newVal);

	public native boolean SetSumPlayTime(int newVal);

	public native boolean SetTag(String pVal);

	public native boolean SetThumbs(String pVal);

	public native boolean SetUrl(String pVal);

	public native boolean SetVC(int newVal);

	public native boolean Set_sResult_Data(String pVal);

	public native boolean Update();

	/**
	 * Subclasses redeclare this method, so SetListener reaches the native implementation of the
	 * runtime class.
	 */
	public native void nativeSetListener(Object pListener1, Object pListener2);

	public native CMItem Clone();
}
