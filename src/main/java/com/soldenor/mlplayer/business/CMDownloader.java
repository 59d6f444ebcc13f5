/*
 * Lets a worker thread pass download progress and version events to native handlers that run on
 * the main thread, blocking until each is handled. OnProgress and OnDownload post a message and
 * wait on it; mHandler calls the matching native method and then notifies the waiting thread.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CMDownloader
{
	private int mObj;

	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			synchronized (msg)
			{
				switch (msg.what)
				{
					case 2:
						nativeOnProgress(msg.arg1);
						break;

					case 1:
						nativeOnDownload(msg.arg1, msg.arg2);
						break;

					default:
						break;
				}

				// wake the thread waiting in OnProgress / OnDownload
				msg.notify();
			}
		}
	};

	public CMDownloader()
	{

	}

	public void OnProgress(int nProgress)
	{
		Message m = mHandler.obtainMessage(2, nProgress, 0, null);
		// Holding the monitor while sending means the handler, which needs the same monitor,
		// cannot notify before wait releases it. Calling this on the main thread would block
		// forever, because the handler runs there.
		synchronized (m)
		{
			mHandler.sendMessage(m);
			try
			{
				m.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void OnDownload(int nOldVersion, int nNewVersion)
	{
		Message m = mHandler.obtainMessage(1, nOldVersion, nNewVersion, null);
		synchronized (m)
		{
			mHandler.sendMessage(m);
			try
			{
				m.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private native void nativeOnProgress(int nProgress);

	private native void nativeOnDownload(int nOldVersion, int nNewVersion);
}
