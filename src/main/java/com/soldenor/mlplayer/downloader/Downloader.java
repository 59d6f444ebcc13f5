/*
 * ORMLite-persisted record of one download, keyed by URL in the "downloads" table, and Parcelable
 * so it can cross the binder in IDownloadToService replies. getOrCreateFromDB loads or inserts the
 * row for a URL and then normalises it. A completed record whose file is missing, or has no
 * expected MD5 or a different one, is reset with its file deleted. A record still marked
 * downloading is moved to paused. refresh and update reread or write a record through the same DAO
 * taken from XmppConnection, and only the seven annotated fields go into the parcel.
 */
package com.soldenor.mlplayer.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.sql.SQLException;

@DatabaseTable(tableName = "downloads")
public class Downloader implements Parcelable {
	/** 完成 **/
	public static final int STATE_COMPLETE = 0;
	/** 暂停 **/
	public static final int STATE_PAUSE = 1;
	/** 取消 **/
	public static final int STATE_CANCEL = 2;
	/** 失败 **/
	public static final int STATE_FAIL = 3;
	/** 下载中 **/
	public static final int STATE_DOWNING = 4;

	/**
	 * Filled in by dao.create, so a record built in memory has 0 here until it is inserted.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	/** 下载地址 **/
	@DatabaseField(canBeNull = false)
	public String downUrl;
	/** 当前下载大小 **/
	@DatabaseField(canBeNull = true)
	public long currSize = 0;
	/** 总大小 **/
	@DatabaseField(canBeNull = true)
	public long totalSize = 0;
	/** 文件名称 **/
	@DatabaseField(canBeNull = true)
	public String filename = null;
	/** 后缀 **/
	@DatabaseField(canBeNull = true)
	public String suffix = null;
	/** 下载状态 {@code STATE_COMPLETE,STATE_PAUSE,STATE_CANCEL,STATE_FAIL,STATE_DOWNING} **/
	@DatabaseField(canBeNull = true)
	public int status = -1;

	/**
	 * This field and the two below carry no DatabaseField annotation and are not written to the
	 * parcel, so they are neither stored nor sent across the binder.
	 */
	public int notificationId = 0;
	public NotificationCompat.Builder builder = null;
	public IDownloadCallback listener = null;

	public Downloader() {
	}

	public Downloader(String url) {
		this.downUrl = url;
	}

	/**
	 * The first seven methods mirror IDownloadCallback and are fed by CMDownload's stub; the last
	 * two report CMDownload's binding state.
	 */
	public interface OnDownloadListener {
		void onStart(int id);

		void onProgress(int id, int position, long currSize, long totalSize,
				long speed);

		void onCancel(int id);

		void onPause(int id);

		void onFail(int id);

		void onSuccess(int id, String downPath);

		void onDowning(int id);

		void onServiceDisconnected();

		void onServiceConnected();
	}

	/**
	 * On SQLException the trace is printed and whatever was built so far is returned: null if the
	 * query failed, or an unsaved object if create failed.
	 */
	public static Downloader getOrCreateFromDB(String url, String md5) {
		Downloader downloader = null;
		try {
			Dao<Downloader, Integer> dao = XmppConnection.getInstance()
					.getHelper().getDownloaderDao();
			QueryBuilder<Downloader, Integer> qb = dao.queryBuilder();
			Where<Downloader, Integer> where = qb.where();
			where.eq("downUrl", url);
			// Compiles the query downUrl = url; queryForFirst gives the first matching row or
			// null.
			PreparedQuery<Downloader> pq = qb.prepare();
			downloader = dao.queryForFirst(pq);
			// A new row starts with status -1 and zero sizes, so none of the checks below apply to
			// it.
			if (downloader == null) {
				downloader = new Downloader(url);
				dao.create(downloader);
			}

			// Only completed records with a file name are checked; for example an empty md5 resets
			// the record even when its file exists, while an existing file whose MD5 equals md5
			// keeps it as is.
			if (downloader.status == Downloader.STATE_COMPLETE
					&& downloader.filename != null
					&& downloader.filename.length() > 0) {
				// The file is looked for as <update dir>/<filename>.<suffix>, the same path
				// resetDownloader deletes.
				File tempFile = new File(FileUtils.getAppUpdateDir(),
						downloader.filename + "." + downloader.suffix);
				// The short-circuit order means getFileMD5 only runs when md5 is non-empty and the
				// file exists.
				if (md5 == null || md5.length() == 0 || !tempFile.exists()) {
					resetDownloader(downloader);
				} else if (!FileUtils.getFileMD5(tempFile).equals(md5)) {
					resetDownloader(downloader);
				}
				// Saved whether or not a reset happened.
				dao.update(downloader);
			}
			// A record loaded while still marked downloading is rewritten to STATE_PAUSE and saved
			// before it is returned.
			if(downloader.status == Downloader.STATE_DOWNING){
				downloader.status = Downloader.STATE_PAUSE;
				dao.update(downloader);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return downloader;
	}

	/**
	 * Keeps id, downUrl and totalSize, so the same row is reused, and clears the name, suffix,
	 * status and progress.
	 */
	private static void resetDownloader(Downloader downloader) {
		File tempFile = new File(FileUtils.getAppUpdateDir(),
				downloader.filename + "." + downloader.suffix);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		downloader.filename = null;
		downloader.suffix = null;
		downloader.status = -1;
		downloader.currSize = 0;
	}

	/**
	 * Reloads this object's fields from the row with the same id.
	 */
	public static void refresh(Downloader downloader) {
		try {
			XmppConnection.getInstance().getHelper().getDownloaderDao()
					.refresh(downloader);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void update(Downloader downloader) {
		try {
			XmppConnection.getInstance().getHelper().getDownloaderDao()
					.update(downloader);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the exact order createFromParcel reads them; reordering either
		// side shifts every later value.
		dest.writeInt(id);
		dest.writeString(downUrl);
		dest.writeLong(currSize);
		dest.writeLong(totalSize);
		dest.writeString(filename);
		dest.writeString(suffix);
		dest.writeInt(status);
	}

	// 用来创建自定义的Parcelable的对象。
	public static final Creator<Downloader> CREATOR = new Creator<Downloader>() {
		@Override
		public Downloader createFromParcel(Parcel source) {
			// Built with the no-argument constructor, so notificationId, builder and listener keep
			// their defaults on the receiving side.
			Downloader downinfo = new Downloader();
			downinfo.id = source.readInt();
			downinfo.downUrl = source.readString();
			downinfo.currSize = source.readLong();
			downinfo.totalSize = source.readLong();
			downinfo.filename = source.readString();
			downinfo.suffix = source.readString();
			downinfo.status = source.readInt();
			return downinfo;
		}

		@Override
		public Downloader[] newArray(int size) {
			return new Downloader[size];
		}
	};
}
