/*
 * Binder interface the download service uses to push per-download events back to the client. Stub
 * is the receiving side: subclasses implement the seven methods, and onTransact reads each
 * incoming transaction code, decodes its arguments in order and calls the matching method. Proxy
 * is the sending side: each method writes the interface token and its arguments into a Parcel,
 * makes a blocking transact and rethrows any exception recorded in the reply. asInterface chooses
 * between the local object and a Proxy, so callers need not know whether the other end shares
 * their process.
 */
package com.soldenor.mlplayer.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {
	public abstract class Stub extends Binder implements IDownloadCallback {
		/**
		 * Written as the interface token by every Proxy call and checked by enforceInterface, so
		 * both ends must agree on this string.
		 */
		private static final String DESCRIPTOR = "com.soldenor.mlplayer.downloader.IDownloadCallback";
		/**
		 * These codes are shared by Proxy and onTransact; changing a number on one side only would
		 * dispatch a call to the wrong method.
		 */
		static final int TRANSACTION_onStart = 1;
		static final int TRANSACTION_onProgress = 2;
		static final int TRANSACTION_onPause = 3;
		static final int TRANSACTION_onCancel = 4;
		static final int TRANSACTION_onFail = 5;
		static final int TRANSACTION_onSuccess = 6;
		static final int TRANSACTION_onDowning = 7;

		/**
		 * Registering the descriptor lets queryLocalInterface return this object to callers in the
		 * same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null, a same-process binder yields the Stub itself with no
		 * marshalling, and anything else is wrapped in a Proxy.
		 */
		public static IDownloadCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			return (iin != null && iin instanceof IDownloadCallback) ? (IDownloadCallback) iin
					: new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without calling any callback.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStart: {
				// Throws SecurityException when the token written by the caller does not match
				// DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				onStart(data.readInt());
				// Writes the no-exception header that the Proxy's readException consumes.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onProgress: {
				data.enforceInterface(DESCRIPTOR);
				// Reads int, int, long, long, long, the same order Proxy.onProgress writes them.
				onProgress(data.readInt(), data.readInt(), data.readLong(),
						data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onPause: {
				data.enforceInterface(DESCRIPTOR);
				onPause(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCancel: {
				data.enforceInterface(DESCRIPTOR);
				onCancel(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onFail: {
				data.enforceInterface(DESCRIPTOR);
				onFail(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onSuccess: {
				data.enforceInterface(DESCRIPTOR);
				// The path string may be null, since writeString and readString carry null
				// through.
				onSuccess(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDowning: {
				data.enforceInterface(DESCRIPTOR);
				onDowning(data.readInt());
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Holds the remote binder and turns each method call into one transaction on it.
		 */
		private static class Proxy implements IDownloadCallback {
			private IBinder mRemote;

			Proxy(IBinder binder) {
				mRemote = binder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onStart(int id) throws RemoteException {
				// Both parcels come from a pool and are recycled in the finally block even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					// Flags 0 make a two-way call, so the caller waits until the remote onTransact
					// returns.
					mRemote.transact(Stub.TRANSACTION_onStart, _data, _reply, 0);
					// Rethrows an exception the receiving side recorded in the reply instead of
					// the no-exception header.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onProgress(int id, int position, long currSize,
					long totalSize, long speed) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					// position is sent as the second int, right after id, matching the order
					// onTransact reads.
					_data.writeInt(position);
					_data.writeLong(currSize);
					_data.writeLong(totalSize);
					_data.writeLong(speed);
					mRemote.transact(Stub.TRANSACTION_onProgress, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPause(int id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_onPause, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onCancel(int id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_onCancel, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onFail(int id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onSuccess(int id, String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onDowning(int id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_onDowning, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
		}
	}

	/**
	 * The methods below are what Stub subclasses implement and what Proxy sends; each carries the
	 * download id first.
	 */
	void onDowning(int id) throws RemoteException;

	void onStart(int id) throws RemoteException;

	void onProgress(int id, int position, long currSize, long totalSize,
			long speed) throws RemoteException;

	void onPause(int id) throws RemoteException;

	void onCancel(int id) throws RemoteException;

	void onFail(int id) throws RemoteException;

	void onSuccess(int id, String path) throws RemoteException;
}
