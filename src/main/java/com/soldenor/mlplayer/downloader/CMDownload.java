/*
 * Client-side helper that binds to CMDownloadService, turns the returned binder into an
 * IDownloadToService, and forwards lookups and start or resume requests to it. The
 * ServiceConnection callbacks set the connection flag, so bindService must be called and
 * onServiceConnected must arrive before the getDownload calls can return anything but null. Events
 * from the service come back through the single mCallback stub, which relays each one to the
 * OnDownloadListener given to the constructor.
 */
package com.soldenor.mlplayer.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class CMDownload {
	/**
	 * Assigned only in onServiceConnected, so it stays null until the first connection.
	 */
	IDownloadToService mService = null;
	private Context mCxt;
	/**
	 * Flipped only by the connection callbacks, not by bindService itself; it guards both lookups
	 * and unBindService.
	 */
	private boolean isConnected = false;
	private ServiceConnection mServiceConnection = null;
	private Downloader.OnDownloadListener mDownloadListener = null;

	public CMDownload(Context cxt, Downloader.OnDownloadListener listener) {
		this.mCxt = cxt;
		this.mDownloadListener = listener;
		// asInterface hands back the service object itself when it lives in this process,
		// otherwise a Proxy that marshals each call.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName cn, IBinder binder) {
				isConnected = true;
				mService = IDownloadToService.Stub.asInterface(binder);
				if (mDownloadListener != null) {
					mDownloadListener.onServiceConnected();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName cn) {
				isConnected = false;
				if (mDownloadListener != null) {
					mDownloadListener.onServiceDisconnected();
				}
			}
		};
	}

	/**
	 * Null comes back when not connected, when the remote call throws, or when the service answers
	 * with a 0 presence marker.
	 */
	public Downloader getDownload(String url) {
		if (!isConnected) {
			return null;
		}
		try {
			return mService.findDownloader(url);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same guard and error handling as the one-argument lookup, with the md5 passed on unchanged.
	 */
	public Downloader getDownload(String url, String md5) {
		if (!isConnected) {
			return null;
		}
		try {
			return mService.findDownloaderWithMD5(url, md5);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean IsConnected() {
		return isConnected;
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
	 * mServiceConnection.
	 */
	public void bindService() {
		Intent intent = new Intent(mCxt, CMDownloadService.class);
		mCxt.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Skipped when onServiceConnected never fired.
	 */
	public void unBindService() {
		if (isConnected) {
			mCxt.unbindService(mServiceConnection);
		}
	}

	/**
	 * mCallback goes along so the service can report this download's events back; a
	 * RemoteException is only printed.
	 */
	public void startDownload(String url) {
		try {
			mService.startDownload(url, mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void resumeDownload(String url) {
		try {
			mService.resumeDownload(url, mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each method passes its arguments unchanged to mDownloadListener; when the service is in
	 * another process these calls arrive on binder threads.
	 */
	private IDownloadCallback mCallback = new IDownloadCallback.Stub() {
		@Override
		public void onStart(int id) throws RemoteException {
			mDownloadListener.onStart(id);
		}

		@Override
		public void onProgress(int id, int position, long currSize,
				long totalSize, long speed) throws RemoteException {
			mDownloadListener.onProgress(id, position, currSize, totalSize,
					speed);
		}

		@Override
		public void onPause(int id) throws RemoteException {
			mDownloadListener.onPause(id);
		}

		@Override
		public void onCancel(int id) throws RemoteException {
			mDownloadListener.onCancel(id);
		}

		@Override
		public void onFail(int id) throws RemoteException {
			mDownloadListener.onFail(id);
		}

		@Override
		public void onSuccess(int id, String downPath) throws RemoteException {
			mDownloadListener.onSuccess(id, downPath);
		}

		@Override
		public void onDowning(int id) throws RemoteException {
			mDownloadListener.onDowning(id);
		}
	};
}
