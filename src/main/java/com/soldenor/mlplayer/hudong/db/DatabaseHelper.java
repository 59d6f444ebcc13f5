/*
 * Opens the SQLite database "hudong.db" through ORMLite, creates tables for eight entity classes
 * and hands out a DAO for each. Every getter builds its DAO on first call and then caches it in a
 * field, so later calls reuse one instance. onCreate builds all the tables. onUpgrade from version
 * 5 only adds the Downloader table and keeps existing data; any other upgrade drops every table
 * and rebuilds them empty. SQL errors in both callbacks are logged and not rethrown.
 */
package com.soldenor.mlplayer.hudong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldenor.mlplayer.downloader.Downloader;
import com.soldenor.mlplayer.hudong.AdminMessage;
import com.soldenor.mlplayer.hudong.CMChat;
import com.soldenor.mlplayer.hudong.CMMessage;
import com.soldenor.mlplayer.hudong.CMUser;
import com.soldenor.mlplayer.hudong.SendPhoto;
import com.soldenor.mlplayer.hudong.ShareCourse;
import com.soldenor.mlplayer.hudong.ShareQuestion;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onUpgrade compares newVersion with this constant. Only an upgrade from version 5 to this
     * value keeps existing data, so changing it changes which upgrades wipe the tables.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "hudong.db";
    private static final String LOG_NAME = DatabaseHelper.class.getName();

    private Dao<CMUser, String> userDao;
    private Dao<CMChat, Integer> chatDao;
    private Dao<CMMessage, Integer> msgDao;
    private Dao<ShareCourse, Integer> shareCourse;
    private Dao<ShareQuestion, Integer> shareQuestion;
    private Dao<SendPhoto, Integer> sendPhoto;
    private Dao<AdminMessage, Integer> adminMessage;
    private Dao<Downloader, Integer> downloader;

    public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * 获取用户表操作类Dao
     */
    public Dao<CMUser, String> getUserDao() throws SQLException {
      // Lazy cache without synchronization: getDao runs only while the field is null, and later
      // calls return the stored DAO. Every getter below follows this pattern.
      if (userDao == null) {
        userDao = getDao(CMUser.class);
      }
      return userDao;
    }

    /**
     * 获取聊天表Dao
     */
    public Dao<CMChat, Integer> getChatDao() throws SQLException {
      if (chatDao == null) {
        chatDao = getDao(CMChat.class);
      }
      return chatDao;
    }

    /**
     * 获取消息表Dao
     */
    public Dao<CMMessage, Integer> getMsgDao() throws SQLException {

      if (msgDao == null) {
        msgDao = getDao(CMMessage.class);
      }

      return msgDao;
    }

    /**
     * 获取管理员消息表Dao
     */
    public Dao<AdminMessage, Integer> getAdminMsgDao() throws SQLException {

      if (adminMessage == null) {
        adminMessage = getDao(AdminMessage.class);
      }

      return adminMessage;
    }

    /**
     * 获取资源分享表Dao
     */
    public Dao<ShareCourse, Integer> getShareCourseDao() throws SQLException {

      if (shareCourse == null) {
        shareCourse = getDao(ShareCourse.class);
      }

      return shareCourse;
    }

    /**
     * 获取传图记录Dao
     */
    public Dao<SendPhoto, Integer> getSendPhotoDao() throws SQLException {

      if (sendPhoto == null) {
        sendPhoto = getDao(SendPhoto.class);
      }

      return sendPhoto;
    }

    /**
     * 获取问题分享Dao
     */
    public Dao<ShareQuestion, Integer> getShareQuestionDao() throws SQLException {

      if (shareQuestion == null) {
        shareQuestion = getDao(ShareQuestion.class);
      }

      return shareQuestion;
    }

    /**
     * 获取下载任务Dao
     */
    public Dao<Downloader, Integer> getDownloaderDao() throws SQLException {

      if (downloader == null) {
        downloader = getDao(Downloader.class);
      }

      return downloader;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
      // Tables are created in order. If one createTable throws, the rest are skipped and only a
      // log entry records it, so later tables would be missing.
      try {

        // 建用户表
        TableUtils.createTable(connectionSource, CMUser.class);

        // 建聊天表
        TableUtils.createTable(connectionSource, CMChat.class);

        // 建消息表
        TableUtils.createTable(connectionSource, CMMessage.class);

        // 建管理员消息表
        TableUtils.createTable(connectionSource, AdminMessage.class);

        // 建分享资源表
      TableUtils.createTable(connectionSource, ShareCourse.class);

        // 建分享问题表
      TableUtils.createTable(connectionSource, ShareQuestion.class);

      // 建图片消息记录表
      TableUtils.createTable(connectionSource, SendPhoto.class);

      // 建下载任务记录表
      TableUtils.createTable(connectionSource, Downloader.class);

      } catch (SQLException e) {
        Log.e(LOG_NAME, "Could not create new table", e);
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
        int newVersion) {
      try {
        // Example: upgrading from version 5 to version 6 only creates the Downloader table.
        // Upgrading from version 4 to version 6 takes the else branch and loses all stored data.
        if(newVersion == DATABASE_VERSION && oldVersion == 5) {
          // 只添加下载任务表，保留其他表的数据
          TableUtils.createTable(connectionSource, Downloader.class);
        }
        else {
          // Drop the tables.
          TableUtils.dropTable(connectionSource, AdminMessage.class, true);
          // Passing true ignores drop errors, so a table that is absent from an older database
          // does not stop the remaining drops.
          TableUtils.dropTable(connectionSource, ShareCourse.class, true);
          TableUtils.dropTable(connectionSource, CMMessage.class, true);
          TableUtils.dropTable(connectionSource, CMChat.class, true);
          TableUtils.dropTable(connectionSource, CMUser.class, true);
          TableUtils.dropTable(connectionSource, SendPhoto.class, true);
          TableUtils.dropTable(connectionSource, ShareQuestion.class, true);
          // After this last drop, onCreate rebuilds all eight tables empty.
          TableUtils.dropTable(connectionSource, Downloader.class, true);

          // Recreate them again.
          onCreate(database, connectionSource);
        }
      } catch (SQLException e) {
        // The exception is not rethrown, so opening the database continues with whatever tables
        // exist at that point.
        Log.e(LOG_NAME, "Could not upgrade the table", e);
      }
    }

}
