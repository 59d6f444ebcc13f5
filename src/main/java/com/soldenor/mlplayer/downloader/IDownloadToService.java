/*
 * Binder interface through which CMDownload asks the download service to look up Downloader
 * records and to start or resume downloads. It follows the same Stub and Proxy split as
 * IDownloadCallback. A lookup reply carries an int presence marker, 1 followed by the parcelled
 * Downloader or 0 for null. Start and resume send the caller's IDownloadCallback as a strong
 * binder so the service can call back over it.
 */
package com.soldenor.mlplayer.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadToService extends IInterface {
	Downloader findDownloader(String downUrl) throws RemoteException;

	Downloader findDownloaderWithMD5(String url, String md5)
			throws RemoteException;

	/**
	 * A null callback is sent as a null binder, and the receiving asInterface turns it back into
	 * null.
	 */
	void startDownload(String downUrl, IDownloadCallback l)
			throws RemoteException;

	void resumeDownload(String downUrl, IDownloadCallback l)
			throws RemoteException;

	public abstract class Stub extends Binder implements IDownloadToService {
		/**
		 * Token written by every Proxy call and checked by enforceInterface on arrival.
		 */
		private static final String DESCRIPTOR = "com.soldenor.mlplayer.downloader.IDownloadToService";
		/**
		 * These codes are shared by onTransact and Proxy and must stay the same on both sides.
		 */
		static final int TRANSACTION_findDownloader = 1;
		static final int TRANSACTION_findDownloaderWithMD5 = 2;
		static final int TRANSACTION_startDownload = 3;
		static final int TRANSACTION_resumeDownload = 4;

		public Stub() {
			// Lets queryLocalInterface find this object, so asInterface skips the Proxy inside the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null binder gives null; a local Stub is returned directly, and any other binder is
		 * wrapped in a Proxy.
		 */
		public static IDownloadToService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			return (iin != null && iin instanceof IDownloadToService) ? (IDownloadToService) iin
					: new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_findDownloader: {
				data.enforceInterface(DESCRIPTOR);
				// The reply is built as the no-exception header, then the presence marker, then
				// the Downloader's seven fields when present.
				Downloader downloader = findDownloader(data.readString());
				reply.writeNoException();
				if (downloader != null) {
					reply.writeInt(1);
					// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; Downloader.writeToParcel does not
					// read its flags.
					downloader.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_findDownloaderWithMD5: {
				data.enforceInterface(DESCRIPTOR);
				Downloader downloader = findDownloaderWithMD5(data.readString(),
						data.readString());
				reply.writeNoException();
				if (downloader != null) {
					reply.writeInt(1);
					downloader.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_startDownload: {
				data.enforceInterface(DESCRIPTOR);
				startDownload(data.readString(),
						IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resumeDownload: {
				data.enforceInterface(DESCRIPTOR);
				resumeDownload(data.readString(),
						IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}
			// Unlisted codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IDownloadToService {
			private IBinder mRemote;

			Proxy(IBinder mRemote) {
				this.mRemote = mRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			@Override
			public Downloader findDownloader(String downloadUrl)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// Stays null when the reply marker is 0.
				Downloader downloader = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(downloadUrl);
					mRemote.transact(Stub.TRANSACTION_findDownloader, _data,
							_reply, 0);
					_reply.readException();
					// The marker must be read before createFromParcel; skipping it would shift
					// every field read after it.
					if ((0 != _reply.readInt())) {
						downloader = Downloader.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return downloader;
			}

			@Override
			public Downloader findDownloaderWithMD5(String downUrl, String md5)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Downloader downloader = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(downUrl);
					_data.writeString(md5);
					mRemote.transact(
							Stub.TRANSACTION_findDownloaderWithMD5, _data,
							_reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt())) {
						downloader = Downloader.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return downloader;
			}

			@Override
			public void startDownload(String downUrl, IDownloadCallback l)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(downUrl);
					// Guards against a null callback so writeStrongBinder receives null rather
					// than throwing on asBinder.
					_data.writeStrongBinder((l != null) ? l.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_startDownload, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resumeDownload(String downUrl, IDownloadCallback l)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(downUrl);
					_data.writeStrongBinder((l != null) ? l.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_resumeDownload, _data,
							_reply, 0);
					// Rethrows an exception the service recorded while starting or resuming the
					// download.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
