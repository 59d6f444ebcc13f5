/*
 * Wraps a native video player behind native methods and turns player events into observer
 * callbacks. Events posted with PostToFunc are packed into a Message (what, arg1, arg2) and sent
 * to handlerMsg, which runs CallMessage on the handler's thread and dispatches to the observer or
 * to the native Stop. Frame pixel data passed to PostToVideoDraw skips the handler and reaches the
 * observer on the calling thread. The observer must be non-null before any event or frame arrives,
 * because neither path checks it.
 */
package com.soldenor.mlplayer;

import android.os.Handler;
import android.os.Message;
import android.view.Surface;

public class CMPlayerUtility {
	public IMDataInter.IMPlayerUtilityObserver mPlayerObserver = null;
	
	public String m_sDes = null; // 视频码流描述
	public String mStatusText = null; // 状态描述
	public int mNativeContext = 0;
	
	public CMPlayerUtility(IMDataInter.IMPlayerUtilityObserver observer) {
		mPlayerObserver = observer;
	}
	
	public void SetObserver(IMDataInter.IMPlayerUtilityObserver observer) {
		mPlayerObserver = observer;
	}
	
	@SuppressWarnings("unused")
	public void SetSurface(Surface surface, int nWidth, int nHeight) {
		SetDrawSize(nWidth, nHeight);
	}
	
	/**
	 * Maps an event code to one observer call and returns false for unknown codes, so
	 * handleMessage can fall back to the default Handler behaviour. For example, what=2, arg1=30,
	 * arg2=100 becomes ProgressChange(30, 100). MSG_NotifyStop calls the native Stop on the
	 * handler's thread rather than notifying the observer.
	 */
	private boolean CallMessage(int nMsg, int iWParam, int nLParam) {
		boolean bHasHandled = true;
		switch (nMsg) {
		case MSG_StateChange:
			mPlayerObserver.StateChange(iWParam, nLParam);
			break;
			
		case MSG_ProgressChange:
			mPlayerObserver.ProgressChange(iWParam, nLParam);
			break;
			
		case MSG_OnAllCompleted:
			mPlayerObserver.OnAllCompleted();
			break;
			
		case MSG_OnError:
			mPlayerObserver.OnError(iWParam);
			break;
			
		case MSG_NotifyStop:
			Stop();
			break;
		
		default:
			bHasHandled = false;
		}
		return bHasHandled;
	}

	/**
	 * These codes must match the nMsg values passed to PostToFunc, since CallMessage switches on
	 * them directly.
	 */
	private final int MSG_StateChange = 1;
	private final int MSG_ProgressChange = 2;
	private final int MSG_OnAllCompleted = 3;
	private final int MSG_OnError = 4;
	private final int MSG_NotifyStop = 5;
	/**
	 * A Handler built with the no-argument constructor binds to the Looper of the thread that
	 * constructs this object, so observer callbacks run on that thread. Constructing on a thread
	 * without a Looper throws.
	 */
	private Handler handlerMsg = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			if (! CallMessage(msg.what, msg.arg1,msg.arg2)) {
				super.handleMessage(msg);
		    }
		}
	};
	/**
	 * 发送消息
	 * @param nMsg
	 * @param wParam
	 * @param lParam
	 */
	@SuppressWarnings("unused")
	public void PostToFunc(int nMsg, int wParam, int lParam) {
		sendmessage(nMsg, wParam, lParam);
	}
	
	/**
	 * 发送消息
	 * @param nMsg
	 * @param wParam
	 * @param lParam
	 */
	private void sendmessage(int nMsg, int wParam, int lParam) {
		android.os.Message msg = new android.os.Message();
		msg.what = nMsg;
	    msg.arg1 = wParam;
	    msg.arg2 = lParam;
	    if (handlerMsg != null)
	    	handlerMsg.sendMessage(msg);
	}
	
	@SuppressWarnings("unused")
	public void PostToVideoDraw(int[] iData, int nevW, int nevH) {
		// Runs synchronously on the caller's thread, so the observer's VideoDraw must handle being
		// called off the handler's thread.
		mPlayerObserver.VideoDraw(iData, nevW, nevH);
	}
	
	/**
	 * 初始化对象
	 * @return
	 */
	public native boolean Init();
	
	/**
	 * 关闭对象
	 */
	public native void Close();

	/**
	 * [非接口使用]拖动
	 * @param iPos 拖动位置
	 */
	public native void SetPosition(int iPos);
	
	/**
	 * [非接口使用]设置线性拖动的百分比值
	 * @param iVolPer
	 */
	public native void SetVolPer(int iVolPer);
	
	/**
	 * [非接口使用]设置线性拖动的实际值
	 * @param iValue
	 */
	public native void SetVolume(int iValue);
	
	/**
	 * [非接口使用]获取实际音量
	 * @return
	 */
	public native int GetVolume();

	/**
	 * 获取总时长
	 * @return 视频播放的总时长
	 */
	public native int Duration();
	
	/**
	 * 停止
	 */
	public native void Stop();
	
	/**
	 * [非接口使用]最大音量
	 * @return
	 */
	public native int MaxVolume();
	
	public native void SetBufTime(int iBuftime);
	public native void OpenUrl(String sUrl, int nStartTime, String sPassword);
	public native boolean IsDataCompleted();
	public native int GetOpenType();
	/**
	 * 播放视频
	 */
	public native void Play();
	/**
	 * [非接口调用]设置手动停止状态
	 * @param isManuPause 是否手动停止
	 */
	public native void SetManuPause(boolean isManuPause);
	/**
	 * 获取当前播放进度
	 * @return 当前进度
	 */
	public native int GetPosition();
	/**
	 * 暂停视频
	 */
	public native void Pause();
	public native void OpenFile(String sFile, int nStartTime);
	public native void VolDown();
	/**
	 * [非接口使用]音量增加
	 */
	public native void VolUp();
	
	public native void SetDrawSize(int nWidth, int nHeight);
	public native boolean IsPlaying();
	public native boolean IsManuPause();
	public native int GetRotation();
	public native void SetRotation(int nRotation);
}
