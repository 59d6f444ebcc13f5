/*
 * Runs file downloads as an Android service, one background task per URL, and drives each
 * download's status notification and callback listener. Requests arrive through the binder stub or
 * as start intents carrying a "state" extra from notification buttons; both routes end in
 * startDownload, pauseDown, resumeDown or cancelDown. The tasks map, keyed by URL, is the state
 * these methods share: an entry exists while a download is queued, running or paused. Pause and
 * cancel only set a flag on a running task, and the task's onPostExecute then finishes the work on
 * the main thread. Each change of the status field is saved through Downloader.update.
 */
package com.soldenor.mlplayer.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.soldenor.mlplayer.utils.FileOpenUtils;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Status codes kept in Downloader.status: 0 finished, 1 paused, 2 cancelled, 3 failed, 4
 * downloading; the first four are also the results returned by DownAsyc.doInBackground.
 */
public class CMDownloadService extends Service {
    private static final String tag = CMDownloadService.class.getSimpleName();

    /**
     * Created lazily by the first startDownload call; the pause, resume, cancel and destroy paths
     * call it without checking for null.
     */
    private NotificationManager updateNotificationManager = null;

    /**
     * One entry per download URL; it is removed on success, cancel or failure and kept after a
     * pause, so a later resume can find the same Downloader and notification.
     */
    private HashMap<String, DownAsyc> tasks = new HashMap<String, DownAsyc>();

    /**
     * Values sent as the "state" extra in notification intents, and also written to DownAsyc.state
     * to tell a running loop to stop.
     */
    public static final int PAUSE = 5;
    public static final int RESUME = 6;
    public static final int CANCEL = 7;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 8.0 a started service must go to the foreground, which needs a notification
        // on a registered channel. This channel is separate from the per-download channel made in
        // startDownload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 起以前台服务运行
            //通知渠道的id
            String id = "service_channel_id";
            //用户可以看到的通知渠道的名字.
            CharSequence name = "service_channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setShowBadge(false);
            //最后在notificationmanager中创建该通知渠道
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Without a notification manager no channel can be created, so the service stays in
            // the background.
            if (mNotificationManager == null) {
                return;
            }
            mNotificationManager.createNotificationChannel(mChannel);

            // Placeholder notification that keeps the service in the foreground. Its id comes from
            // a random UUID's hash, so it cannot be reused to update this notification later.
            Notification notification1 = new NotificationCompat.Builder(this, id)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            // 切换为前台服务
            startForeground((int)UUID.randomUUID().hashCode(), notification1);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        // Intents from notification buttons carry "state" and "downUrl"; -1 means the intent holds
        // no command, and the service only stays running.
        int state = intent.getIntExtra("state", -1);
        // A null downUrl goes straight into tasks.get, which finds nothing, so pause and cancel do
        // nothing; resume falls through to startDownload.
        if (state > -1) {
            String downUrl = intent.getStringExtra("downUrl");
            switch (state) {
                case CMDownloadService.PAUSE:
                    try {
                        this.pauseDown(downUrl);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case CMDownloadService.RESUME:
                    try {
                        this.resumeDown(downUrl, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case CMDownloadService.CANCEL:
                    try {
                        this.cancelDown(downUrl);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent, and onDestroy has already saved running downloads as paused.
        return START_NOT_STICKY;
    }

    /**
     * Binder returned from onBind; each method hands off directly to the service method of the
     * same purpose, with a null md5 for plain lookups.
     */
    private final IDownloadToService.Stub mBinder = new IDownloadToService.Stub() {

        @Override
        public Downloader findDownloader(String downUrl) throws RemoteException {
            return CMDownloadService.this.findDownloader(downUrl, null);
        }

        @Override
        public Downloader findDownloaderWithMD5(String downUrl, String md5) throws RemoteException {
            return CMDownloadService.this.findDownloader(downUrl, md5);
        }

        @Override
        public void startDownload(String downUrl, IDownloadCallback listener) throws RemoteException {
            CMDownloadService.this.startDownload(downUrl, listener);
        }

        @Override
        public void resumeDownload(String downUrl, IDownloadCallback listener) throws RemoteException {
            CMDownloadService.this.resumeDown(downUrl, listener);
        }
    };

    /**
     * Prefers the live Downloader held by an active or paused task, so a caller sees in-memory
     * progress; otherwise it loads a record from storage, or creates one, by URL and optional md5.
     */
    public Downloader findDownloader(String downUrl, String md5) {
        if (tasks == null) {
            tasks = new HashMap<String, DownAsyc>();
        }
        DownAsyc asyc = tasks.get(downUrl);
        if (asyc == null) {
            return Downloader.getOrCreateFromDB(downUrl, md5);
        } else {
            return asyc.downloader;
        }
    }

    /**
     * When a paused task still sits in the map, this rebuilds its notification with cancel and
     * pause buttons and keeps its old listener if none is given, then always hands off to
     * startDownload. With no entry, startDownload starts a fresh download.
     */
    public void resumeDown(String downUrl, IDownloadCallback listener) throws RemoteException {
        DownAsyc asyc = tasks.get(downUrl);
        if (asyc != null) {
            Intent pauseintent = new Intent(this, CMDownloadService.class);
            pauseintent.putExtra("state", CMDownloadService.PAUSE);
            pauseintent.putExtra("downUrl", downUrl);

            // 设置通知的显示参数
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
            } else {
                builder = new NotificationCompat.Builder(CMDownloadService.this);
            }
            builder
                    // 设置小图标
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                    // 首次进入时显示效果
                    .setTicker(CMDownloadService.this.getString(R.string.btn_downfix))
                    // 设置通知的标题
                    .setContentTitle(asyc.downloader.filename + "." + asyc.downloader.suffix)
                    // 设置通知的内容
                    .setContentText(CMDownloadService.this.getString(R.string.we_downing))
                    // 设置可以清除的标志
                    .setProgress(100, 0, true).setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent cancelIntent = new Intent(this, CMDownloadService.class);
                cancelIntent.putExtra("state", CMDownloadService.CANCEL);
                cancelIntent.putExtra("downUrl", downUrl);
                PendingIntent cancelpIntent = PendingIntent.getService(this, UUID.randomUUID().hashCode(), cancelIntent, 0);
                builder.addAction(R.drawable.noti_but_cancel, CMDownloadService.this.getString(R.string.we_cancel), cancelpIntent);
                // Pause intent.
                builder.addAction(R.drawable.noti_but_pause, CMDownloadService.this.getString(R.string.we_pause), PendingIntent.getService(this, UUID.randomUUID().hashCode(), pauseintent, 0));
                // Set the Notification UI parameters
                builder.setPriority(Notification.PRIORITY_MAX);
            }
            // Stored on the Downloader so onProgressUpdate can update this same builder instead of
            // making a new one.
            asyc.downloader.builder = builder;
            // 发出通知
            updateNotificationManager.notify(asyc.downloader.notificationId, builder.getNotification());
            // Resumes from a notification button pass a null listener; reusing the stored one
            // keeps progress reaching the original caller.
            if (listener == null)
                listener = asyc.downloader.listener;
        }
        this.startDownload(downUrl, listener);
    }

    /**
     * Pausing depends on the task's state. A running task is only flagged, and its loop stops at
     * the next chunk. A task still queued is marked paused at once, with a resume notification. A
     * finished task gets no notification at all.
     */
    public void pauseDown(String downUrl) throws RemoteException {
        DownAsyc asyc = tasks.get(downUrl);
        if (asyc != null) {
            Notification notification = null;
            // Only the text changes here; onPostExecute builds the full paused notification with
            // its resume button once the loop has returned 1.
            if (asyc.getStatus().equals(AsyncTask.Status.RUNNING)) {
                asyc.downloader.builder.setContentText(CMDownloadService.this.getString(R.string.we_pause_ing));
                notification = asyc.downloader.builder.getNotification();
                asyc.state = CMDownloadService.PAUSE;
            } else if (asyc.getStatus().equals(AsyncTask.Status.PENDING)) {
                // Queued but not yet run: no loop will ever see the flag, so the paused state is
                // saved and reported here instead.
                asyc.downloader.status = 1;

                Intent resumeintent = new Intent(this,
                        CMDownloadService.class);
                resumeintent.putExtra("state", CMDownloadService.RESUME);
                resumeintent.putExtra("downUrl", asyc.downloader.downUrl);

                // 设置通知的显示参数
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
                } else {
                    builder = new NotificationCompat.Builder(CMDownloadService.this);
                }
                builder
                        // 设置小图标
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                        // 首次进入时显示效果
                        .setTicker(CMDownloadService.this.getString(R.string.btn_downfix))
                        // 设置通知的标题
                        .setContentTitle(asyc.downloader.filename + "." + asyc.downloader.suffix)
                        // 设置通知的内容
                        .setContentText(CMDownloadService.this.getString(R.string.we_pause))
                        // 设置可以清除的标志
                        .setOngoing(false);
                Intent cancelIntent = new Intent(this,
                        CMDownloadService.class);
                cancelIntent.putExtra("state", CMDownloadService.CANCEL);
                cancelIntent.putExtra("downUrl", asyc.downloader.downUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.addAction(R.drawable.noti_but_cancel,
                            CMDownloadService.this.getString(R.string.we_cancel),
                            PendingIntent.getService(this,
                                    UUID.randomUUID().hashCode(), cancelIntent, 0));
                    builder.addAction(R.drawable.noti_but_resume, CMDownloadService.this.getString(R.string.we_resume),
                            PendingIntent.getService(this, UUID.randomUUID().hashCode(), resumeintent, 0));
                    // Set the Notification UI parameters
                    builder.setPriority(Notification.PRIORITY_MAX);
                }
                // The state flag is set too, so if the queued task does start, its loop stops at
                // the first chunk it reads.
                asyc.state = CMDownloadService.PAUSE;
                asyc.downloader.status = 1;
                Downloader.update(asyc.downloader);
                if (asyc.downloader.listener != null) {
                    asyc.downloader.listener.onPause(asyc.downloader.id);
                }
                notification = builder.getNotification();
                asyc.downloader.builder = builder;
            }

            // 发出通知
            if (notification != null)
                updateNotificationManager.notify(asyc.downloader.notificationId, notification);
        }
    }

    /**
     * The notification is removed at once. A running task is only flagged: its loop returns 2 and
     * onPostExecute deletes the temp file. Any other task is cleaned up here by deleting the temp
     * file, resetting the size to 0, setting status 2 and calling onCancel. The map entry is
     * dropped in every case.
     */
    public void cancelDown(String downUrl) throws RemoteException {
        DownAsyc asyc = tasks.get(downUrl);
        if (asyc != null) {
            updateNotificationManager.cancel(asyc.downloader.notificationId);
            // The temp file is left alone while the loop may still write to it.
            if (asyc.getStatus().equals(AsyncTask.Status.RUNNING)) {
                asyc.state = CMDownloadService.CANCEL;
            } else {
                // A queued task is also cancelled through AsyncTask, so doInBackground never runs.
                if (asyc.getStatus().equals(AsyncTask.Status.PENDING)) {
                    asyc.cancel(true);
                    asyc.downloader.status = 2;
                    asyc.downloader.currSize = 0;
                    File tmpfile = new File(FileUtils.getAppUpdateDir(), asyc.downloader.filename + ".tmp");
                    if (tmpfile.exists()) {
                        tmpfile.delete();
                    }
                    Downloader.update(asyc.downloader);

                    if (asyc.downloader.listener != null) {
                        asyc.downloader.listener.onCancel(asyc.downloader.id);
                    }
                }else{
                    // A finished task, for example one that is paused, has no thread left, so the
                    // partial file is removed here.
                    asyc.downloader.currSize = 0;
                    asyc.downloader.status = 2;
                    File tmpfile = new File(FileUtils.getAppUpdateDir(), asyc.downloader.filename  + ".tmp");
                    if (tmpfile.exists()) {
                        tmpfile.delete();
                    }
                    Downloader.update(asyc.downloader);
                    if (asyc.downloader.listener != null) {
                        asyc.downloader.listener.onCancel(asyc.downloader.id);
                    }
                }
            }
            // Removing it right away means a new startDownload for this URL builds a fresh task
            // and notification instead of reusing this one.
            tasks.remove(downUrl);
        }
    }

    /**
     * Starts or restarts the download for a URL and tracks it in tasks. If a task for the URL is
     * already queued or running and a listener is given, it only switches to that listener,
     * reports onDowning and returns. Otherwise it reuses the existing Downloader, or loads or
     * creates one with a new notification, then runs a new DownAsyc.
     */
    public void startDownload(String downUrl,
                              IDownloadCallback listener) throws RemoteException {

        // The manager and the per-download channel are created once, on first use, and later calls
        // reuse them.
        if (updateNotificationManager == null) {
            updateNotificationManager = (NotificationManager) CMDownloadService.this.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //通知渠道的id
                String id = "soldenor_channel_id";
                //用户可以看到的通知渠道的名字.
                CharSequence name = "soldenor_channel";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                //设置通知出现时的闪灯颜色（如果 android 设备支持的话）
                mChannel.setLightColor(getResources().getColor(R.color.theme_dark));
                mChannel.setShowBadge(true);
                //最后在notificationmanager中创建该通知渠道
                updateNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Downloader downloader = null;

        if (tasks == null) {
            tasks = new HashMap<String, DownAsyc>();
        }

        DownAsyc asyc = tasks.get(downUrl);

        if (asyc != null) {
            downloader = asyc.downloader;
            if (listener != null)
                downloader.listener = listener;

            // The early return only applies when a listener is given; a null listener goes on to
            // replace the map entry with a new task.
            if (listener != null
                    && (asyc.getStatus().equals(AsyncTask.Status.RUNNING) || asyc
                    .getStatus().equals(AsyncTask.Status.PENDING))) {
                downloader.status = 4;
                Downloader.update(downloader);
                listener.onDowning(downloader.id);
                return;
            }
        } else {
            // A Downloader loaded from storage keeps its filename and currSize, which lets
            // doInBackground continue an earlier partial file.
            downloader = Downloader.getOrCreateFromDB(downUrl, null);
            if (downloader == null) {
                downloader = new Downloader(downUrl);
            }
            Intent cancelIntent = new Intent(CMDownloadService.this, CMDownloadService.class);
            cancelIntent.putExtra("state", CMDownloadService.CANCEL);
            cancelIntent.putExtra("downUrl", downUrl);
            Intent pauseintent = new Intent(this, CMDownloadService.class);
            pauseintent.putExtra("state", CMDownloadService.PAUSE);
            pauseintent.putExtra("downUrl", downUrl);
            // 设置通知的显示参数
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
            } else {
                builder = new NotificationCompat.Builder(CMDownloadService.this);
            }
            // The title is empty for now because the filename may not be known until
            // doInBackground works it out; onProgressUpdate sets it later.
            builder
                    // 设置小图标
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                    // 首次进入时显示效果
                    .setTicker(
                            CMDownloadService.this
                                    .getString(R.string.btn_downfix))
                    // 设置通知的标题
                    .setContentTitle("")
                    // 设置通知的内容
                    .setContentText(CMDownloadService.this.getString(R.string.we_startdown))
                    // 设置可以清除的标志
                    .setProgress(100, 0, true).setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.addAction(R.drawable.noti_but_cancel,
                        CMDownloadService.this.getString(R.string.we_cancel),
                        PendingIntent.getService(this, UUID.randomUUID().hashCode(), cancelIntent, 0));
                builder.addAction(R.drawable.noti_but_pause, CMDownloadService.this.getString(R.string.we_pause),
                        PendingIntent.getService(this, UUID.randomUUID().hashCode(), pauseintent, 0));
                // Set the Notification UI parameters
                builder.setPriority(Notification.PRIORITY_MAX);
            }
            // The random id links every later notify or cancel call for this download to the same
            // notification.
            downloader.notificationId = UUID.randomUUID().hashCode();
            downloader.builder = builder;

            // 发出通知
            updateNotificationManager.notify(downloader.notificationId, builder.build());

            downloader.downUrl = downUrl;
            downloader.listener = listener;
        }
        // Status 4 is saved before the task runs, so a lookup through findDownloader sees the
        // download as active.
        downloader.status = 4;
        Downloader.update(downloader);
        DownAsyc asycTask = new DownAsyc(downloader);

        // Put into the map before the task runs, so pause or cancel intents that come in at once
        // can find it.
        tasks.put(downUrl, asycTask);

        // onStart fires on the calling thread before any network work.
        if (downloader.listener != null) {
            try {
                downloader.listener.onStart(downloader.id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The thread pool executor lets several downloads run at once, instead of AsyncTask's
        // default one-at-a-time executor.
        asycTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{""});
    }

    /**
     * Takes the final segment of the connection's URL, which may have changed after a redirect. A
     * name with no dot, or a dot only at index 0, gives "unknown.tmp": "/v/clip.mp4" gives
     * "clip.mp4", ".hidden" gives "unknown.tmp".
     */
    public String getRealName(HttpURLConnection conn) {
        String url = conn.getURL().toString();// 获取下载地址
        String realName = url.substring(url.lastIndexOf("/") + 1);// 获得文件名
        if (realName.lastIndexOf(".") <= 0)
            return "unknown.tmp";
        return realName;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Flags running tasks to stop, cancels queued ones, saves every download as paused (status 1)
     * and removes its notification, so each can be resumed after the service starts again.
     */
    @Override
    public void onDestroy() {
        if (tasks != null) {
            for (Map.Entry<String, DownAsyc> entry : tasks.entrySet()) {
                DownAsyc asyc = entry.getValue();
                if (asyc.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    asyc.state = CMDownloadService.PAUSE;
                } else {
                    if (asyc.getStatus().equals(AsyncTask.Status.PENDING))
                        asyc.cancel(true);
                }
                // Tells onPostExecute not to post a paused notification after the service is gone.
                asyc.serviceDestory = true;
                asyc.downloader.status = 1;
                Downloader.update(asyc.downloader);
                updateNotificationManager.cancel(asyc.downloader.notificationId);
            }
            tasks.clear();
        }
        super.onDestroy();
    }

    /**
     * One download. doInBackground streams the body into "<filename>.tmp" in the app update
     * directory and returns a result code; onPostExecute turns that code into a notification, a
     * stored status and a listener callback on the main thread.
     */
    private class DownAsyc extends AsyncTask<String, Long, Integer> {
        public Downloader downloader = null;
        /**
         * Set on the main thread by pauseDown, cancelDown or onDestroy, and checked by the read
         * loop before each chunk is written.
         */
        public int state = 0;
        public boolean serviceDestory = false;

        public DownAsyc(Downloader downloader) {
            this.downloader = downloader;
        }

        /**
         * The single String argument is ignored; all inputs come from the Downloader. It returns 0
         * when the body is fully read, 1 or 2 when a pause or cancel flag stops the loop, and 3 on
         * an HTTP status of 400 or more or on any exception.
         */
        @Override
        protected Integer doInBackground(String... args) {
            InputStream fs = null;
            RandomAccessFile oSavedFile = null;
            HttpURLConnection conn = null;
            File newFile = null;
            try {
                // The name is worked out only once; a Downloader loaded from storage already has
                // it, so its temp file name stays the same.
                if (downloader.filename == null
                        || downloader.filename.length() == 0) {
                    String filename = getFileName(downloader.downUrl);
                    if (!TextUtils.isEmpty(filename)) {
                        // Splits at the last dot, so "movie.v2.mp4" gives filename "movie.v2" and
                        // suffix "mp4"; "README" gives suffix "".
                        int lastIndex = filename.lastIndexOf(".");
                        if(lastIndex >= 0){
                            downloader.filename = filename.substring(0,  lastIndex);
                            downloader.suffix = filename.substring(lastIndex + 1, filename.length());
                        } else {
                            downloader.filename = filename;
                            downloader.suffix = "";
                        }

                    }
                }

                // getFileName opens its own connection above; this second connection carries the
                // actual download.
                URL url = new URL(downloader.downUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", "PacificHttpClient");

                // 已有临时文件时断点续传
                if (downloader.currSize > 0 && downloader.filename != null
                        && downloader.filename.length() > 0) {
                    String tmpfile = downloader.filename + ".tmp";
                    File f = new File(FileUtils.getAppUpdateDir(), tmpfile);
                    // The temp file's length, not the stored size, decides where to resume. With
                    // 1000 bytes on disk and a stored total of 5000, the header becomes
                    // "bytes=1000-5000".
                    if (f.exists() && f.length() > 0) {
                        downloader.currSize = f.length();
                        conn.setRequestProperty("RANGE", "bytes="
                                + downloader.currSize + "-"
                                + downloader.totalSize);
                    } else {
                        downloader.currSize = 0;
                    }
                }
                // The timeouts and the Range header must be set before getContentLength below,
                // because that call opens the connection.
                conn.setConnectTimeout(10 * 1000); // 10秒
                conn.setReadTimeout(20 * 1000); // 20s为读取数据时长
                // For a partial response the content length covers only the rest, so the earlier
                // bytes are added back to give the full size.
                long totalSize = downloader.currSize + conn.getContentLength();
                downloader.totalSize = totalSize;
                String tmpfileName = downloader.filename + ".tmp";
                newFile = new File(FileUtils.getAppUpdateDir(), tmpfileName);
                // A leftover temp file is deleted when this run starts from zero, so old bytes are
                // not mixed with new ones.
                if (newFile.exists() && downloader.currSize == 0) {
                    newFile.delete();
                }
                // Codes below 400, including redirects that HttpURLConnection has followed, are
                // treated as success.
                if (conn.getResponseCode() < 400) {
                    // A server that ignores Range answers with the whole body, not 206; the
                    // download then starts over from byte 0 with a new temp file.
                    if (downloader.currSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        downloader.currSize = 0;
                        totalSize = conn.getContentLength();
                        downloader.totalSize = totalSize;
                        newFile.delete();
                    }
                    fs = conn.getInputStream();
                    if (!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    oSavedFile = new RandomAccessFile(newFile, "rw");
                    // Writing starts at currSize, so a resumed download adds to the end of the
                    // bytes already saved.
                    oSavedFile.seek(downloader.currSize);
                    long cur = downloader.currSize;
                    byte[] mbyte = new byte[1024 * 4];
                    long startTime = System.currentTimeMillis();
                    long lastCur = downloader.currSize;
                    int l = 0;
                    // Reading stops once read returns 0 or -1, that is, at end of stream.
                    while ((l = fs.read(mbyte)) > 0) {
                        // The flag is checked after a read but before the write, so the chunk just
                        // read is dropped, and currSize still matches the bytes on disk for a
                        // later Range request.
                        if (state == CMDownloadService.PAUSE) {
                            try {
                                if (fs != null)
                                    fs.close();
                                oSavedFile.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                        if (state == CMDownloadService.CANCEL) {
                            try {
                                if (fs != null)
                                    fs.close();
                                oSavedFile.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 2;
                        }
                        // currSize is updated after each write so that a pause, a cancel or a
                        // stored record always reflects the bytes actually saved.
                        oSavedFile.write(mbyte, 0, l);
                        cur = cur + l;
                        downloader.currSize = cur;
                        // Progress carries the current bytes, the total, the bytes since the last
                        // update and the time since the last update, at most once a second.
                        long curTime = System.currentTimeMillis();
                        // 每秒最多刷新一次进度
                        if (curTime - 1000 >= startTime) {
                            publishProgress(new Long[]{cur,
                                    totalSize, cur - lastCur, curTime - startTime});
                            startTime = curTime;
                            lastCur = cur;
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        if (fs != null)
                            fs.close();
                        oSavedFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The finally block below closes the streams again; any exception from that is
                    // caught and printed.
                    return 0;
                } else {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // An HTTP error gives the same result as an exception, so onPostExecute shows
                    // the failure and deletes the temp file.
                    return 3;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            } finally {
                try {
                    if (fs != null)
                        fs.close();
                    if (oSavedFile != null)
                        oSavedFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * On the main thread, this applies the final result. A cancel flag always wins over the
         * returned code, because cancelDown may have set it after the loop had already finished.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Integer result) {
            if (state == CMDownloadService.CANCEL) {
                result = 2;
            }
            // Result codes and stored status values are the same numbers, so the status is copied
            // straight over.
            downloader.status = result.intValue();
            if (result.intValue() == 0) {
                File tmpfile = new File(FileUtils.getAppUpdateDir(),
                        downloader.filename + ".tmp");
                File file = new File(FileUtils.getAppUpdateDir(),
                        downloader.filename + "." + downloader.suffix);
                // Any older file with the final name is deleted first, so the rename of the temp
                // file can succeed.
                if (file.exists()) {
                    file.delete();
                }
                tmpfile.renameTo(file);
                // If no app can open the file, a toast is shown and the notification gets an
                // intent with no target, so tapping it does nothing.
                Intent fileIntent = FileOpenUtils.openFileIntent(file, CMDownloadService.this);

                PendingIntent retryIntent = null;

                if(fileIntent == null){
                    Toast.makeText(CMDownloadService.this, getString(R.string.we_openfail, file.getName()), Toast.LENGTH_SHORT).show();
                    retryIntent = PendingIntent.getActivity(CMDownloadService.this, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
                }else{
                    retryIntent = PendingIntent.getActivity(CMDownloadService.this, 0, fileIntent, 0);
                }

                // 设置通知的显示参数
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
                } else {
                    builder = new NotificationCompat.Builder(CMDownloadService.this);
                }
                builder
                        // 设置小图标
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                        // 首次进入时显示效果
                        .setTicker(CMDownloadService.this.getString(R.string.we_finishdown))
                        // 设置通知的标题
                        .setContentTitle(downloader.filename + "." + downloader.suffix)
                        // 设置通知的内容
                        .setContentText(CMDownloadService.this.getString(R.string.we_finishdown))
                        // 设置通知被点击一次是否自动取消
                        .setOngoing(false).setAutoCancel(true).setContentIntent(retryIntent).setDefaults(Notification.DEFAULT_SOUND);

                updateNotificationManager.notify(downloader.notificationId, builder.build());

                // Success ends the download's life in the service; a new request for the URL
                // starts a new task.
                tasks.remove(downloader.downUrl);
                Downloader.update(downloader);
                if (downloader.listener != null) {
                    try {
                        downloader.listener.onSuccess(downloader.id, file.getPath());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (result.intValue() == 1) {
                // The entry stays in tasks so that resumeDown can find the Downloader and continue
                // from currSize.
                if (!serviceDestory) {
                    Intent resumeIntent = new Intent(CMDownloadService.this, CMDownloadService.class);
                    // 在Intent中设置标志符
                    resumeIntent.putExtra("state", CMDownloadService.RESUME);
                    resumeIntent.putExtra("downUrl", downloader.downUrl);

                    Intent cancelIntent = new Intent(CMDownloadService.this,
                            CMDownloadService.class);
                    cancelIntent.putExtra("state", CMDownloadService.CANCEL);
                    cancelIntent.putExtra("downUrl", downloader.downUrl);

                    // 设置通知的显示参数
                    NotificationCompat.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
                    } else {
                        builder = new NotificationCompat.Builder(CMDownloadService.this);
                    }
                    builder
                            // 设置小图标
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                            // 首次进入时显示效果
                            .setTicker(CMDownloadService.this.getString(R.string.btn_downfix))
                            // 设置通知的标题
                            .setContentTitle(downloader.filename + "." + downloader.suffix)
                            // 设置通知的内容
                            .setContentText(CMDownloadService.this.getString(R.string.we_pause))
                            // 设置可以清除的标志
                            .setOngoing(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder.addAction(R.drawable.noti_but_cancel, CMDownloadService.this.getString(R.string.we_cancel),
                                PendingIntent.getService(CMDownloadService.this, UUID.randomUUID().hashCode(), cancelIntent, 0));
                        builder.addAction(R.drawable.noti_but_resume, CMDownloadService.this.getString(R.string.we_resume),
                                PendingIntent.getService(CMDownloadService.this, UUID.randomUUID().hashCode(), resumeIntent, 0));
                        // Set the Notification UI parameters
                        builder.setPriority(Notification.PRIORITY_MAX);
                    }
                    downloader.builder = builder;
                    // 发出通知
                    updateNotificationManager.notify(downloader.notificationId, builder.getNotification());
                }
                // The paused state and currSize are saved even when the service is being
                // destroyed, so the download can be resumed later.
                Downloader.update(downloader);
                if (downloader.listener != null) {
                    try {
                        downloader.listener.onPause(downloader.id);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (result.intValue() == 2) {
                // The notification is removed first, then the partial file, so a cancelled
                // download leaves nothing behind.
                updateNotificationManager.cancel(downloader.notificationId);
                File tmpfile = new File(FileUtils.getAppUpdateDir(),
                        downloader.filename + ".tmp");
                if (tmpfile.exists()) {
                    tmpfile.delete();
                }
                downloader.currSize = 0;
                Downloader.update(downloader);
                // After this, findDownloader falls back to the stored record, which now has status
                // 2 and currSize 0.
                CMDownloadService.this.tasks.remove(downloader.downUrl);
                if (downloader.listener != null) {
                    try {
                        downloader.listener.onCancel(downloader.id);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (result.intValue() == 3) {
                // 制作一个toast提示用户
                Context context = getApplicationContext();
                // A failure is shown twice, as a toast and as a notification that can be cleared;
                // the partial file is then thrown away, so a retry starts from zero.
                CharSequence text = getString(R.string.we_downfail);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                // 设置通知的显示参数
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(CMDownloadService.this, "soldenor_channel_id");
                } else {
                    builder = new NotificationCompat.Builder(CMDownloadService.this);
                }
                builder
                        // 设置小图标
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setLargeIcon(BitmapFactory.decodeResource(CMDownloadService.this.getResources(), R.drawable.icon))
                        // 首次进入时显示效果
                        .setTicker(CMDownloadService.this.getString(R.string.btn_downfix))
                        // 设置通知的标题
                        .setContentTitle(downloader.filename + "." + downloader.suffix)
                        // 设置通知的内容
                        .setContentText(CMDownloadService.this.getString(R.string.we_downfail))
                        // 设置可以清除的标志
                        .setOngoing(false);
                downloader.builder = builder;
                // 发出通知
                updateNotificationManager.notify(downloader.notificationId, builder.build());
                // A failed download is removed from tracking, so a retry goes through
                // startDownload's new-task path.
                tasks.remove(downloader.downUrl);
                // 删除文件
                File tmpfile = new File(FileUtils.getAppUpdateDir(),
                        downloader.filename + ".tmp");
                if (tmpfile.exists()) {
                    tmpfile.delete();
                }
                downloader.currSize = 0;
                Downloader.update(downloader);
                if (downloader.listener != null) {
                    try {
                        downloader.listener.onFail(downloader.id);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Posted from the read loop at most once a second. It updates the stored notification
         * builder with a percent, a speed and sizes, then sends the same numbers to the listener.
         */
        @Override
        protected void onProgressUpdate(Long... pars) {
            Long curr = pars[0];
            Long total = pars[1];
            Long delta_size = pars[2];
            Long delta_delta = pars[3];
            // The multiply by 100 comes before the divide, so integer division keeps precision:
            // 2,500,000 of 10,000,000 bytes gives 25.
            int percent2 = (int) (curr * (long) 100 / total);
            // Bytes since the last update over elapsed milliseconds, scaled to a second: 300,000
            // bytes in 1,200 ms gives 250,000 bytes per second.
            long speed = delta_size * 1000 / delta_delta;

            // The title is set here because the notification made in startDownload began with an
            // empty title.
            downloader.builder.setProgress(100, percent2, false)
                    .setContentText(
                            FileUtils.FormetFileSize(speed) + "/s  -  "
                                    + FileUtils.FormetFileSize(curr) + "/"
                                    + FileUtils.FormetFileSize(total))
                    .setContentTitle(
                            downloader.filename + "." + downloader.suffix);
            updateNotificationManager.notify(downloader.notificationId,
                    downloader.builder.build());
            if (downloader.listener != null) {
                try {
                    downloader.listener.onProgress(downloader.id, percent2, speed, curr, total);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a connection to read the response headers and takes a name from Content-Disposition,
     * or else from Content-Location. If both are missing, or the lookup fails, the last segment of
     * the URL is used. The result always passes through lastPathSegment, so any directory part is
     * removed.
     */
    public static String getFileName(String urlstr) {
        String filename = "";
        try {
            URL url = new URL(urlstr);
            URLConnection urlconnect = url.openConnection(); // 打开url链接
            if (urlconnect == null)
                return null;

            // Content-Disposition is checked first; Content-Location is used only when
            // Content-Disposition is absent.
            String disposition = urlconnect
                    .getHeaderField("Content-Disposition");// 获得Content-Disposition这个字段值
            String location = urlconnect.getHeaderField("Content-Location");
            if (disposition != null) {
                // Text after "filename=" (nine characters) up to the end, so "attachment;
                // filename=a.mp4" gives "a.mp4". A value where "filename=" sits at index 0 is
                // skipped.
                int i = disposition.indexOf("filename=");
                if (i > 0) {
                    filename = lastPathSegment(disposition.substring(i + 9,
                            disposition.length()));// 获得文件名
                }
            } else if (location != null) {
                // Keeps only the last path segment of the location, so "/files/b.pdf" gives
                // "b.pdf".
                filename = location.substring(location.lastIndexOf("/") + 1,
                        location.length());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (filename == null || "".equals(filename)) {
            filename = urlstr.substring(urlstr.lastIndexOf("/") + 1);
        }
        return lastPathSegment(filename);
    }

    /**
     * Removes any directory part, whether split by a forward slash or a backslash, and turns "."
     * or ".." into an empty string. Because of this, a name taken from a header can't point at a
     * different directory when it is joined to the download folder.
     */
    private static String lastPathSegment(String name) {
        if (name == null)
            return null;
        // The larger of the two separator indexes wins: "a/b\\c.txt" gives "c.txt"; with no
        // separator, -1 + 1 keeps the whole name.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base))
            return "";
        return base;
    }
}
