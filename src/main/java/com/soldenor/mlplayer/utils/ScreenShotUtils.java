/*
 * Captures a WebView's rendered picture into a bitmap and saves bitmaps as PNG images under DCIM
 * on a background thread. captureWebView produces the bitmap. saveBitmapToFile names it with
 * getDateName and then picks one of two paths: below Android Q it writes a file into the folder
 * from getCachePhotoDir, and otherwise it inserts a MediaStore entry and streams into it. Success
 * and failure from the worker reach SaveBitmapCallback through the activity's UI thread.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 截屏工具类
 */

public class ScreenShotUtils {

    /**
     * 截图到bitmap
     */
    public static Bitmap captureWebView(WebView webView) {
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = null;
        int width = snapShot.getWidth(), height = snapShot.getHeight();
        // A zero-size picture, for which Bitmap.createBitmap would throw, is skipped, so the
        // caller gets null instead.
        if (width > 0 && height > 0) {
            // RGB_565 stores 2 bytes per pixel with no alpha, so a 1080 x 5000 page takes
            // 1080*5000*2 = 10,800,000 bytes.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas cas = new Canvas(bmp);
            snapShot.draw(cas);
        }
        return bmp;
    }

    /**
     * 获取缓存图片路径地址
     */
    public static String getCachePhotoDir() {
        // The trailing separator lets callers append a file name directly, as the MediaStore
        // success path does.
        StringBuilder photoDir = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
                .append(File.separator).append(Environment.DIRECTORY_DCIM)
                .append(File.separator);

        File file = new File(photoDir.toString());
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        return photoDir.toString();
    }

    /**
     * 生成日期名称
     */
    public static String getDateName( String name){
        // Millisecond precision gives two saves within the same second different names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String date = format.format(new Date());
        // A name such as "shot" gives "shot_" plus the timestamp with no extension, while a null
        // or empty name gives the timestamp followed by ".png".
        if(!TextUtils.isEmpty(name)){
            date = name + "_" + date;
        }else{
            date = date+".png";
        }
        return date;
    }

    /**
     * 保存到bitmap到文件URL地址（内置存储卡）
     */
    public static void saveBitmapToFile(final Activity activity, final Bitmap bmp, final String name, final SaveBitmapCallback callback){
        // This check runs on the calling thread before any worker starts, so this onFail is not
        // posted to the UI thread.
        if(bmp == null || bmp.isRecycled()){
            callback.onFail(new NullPointerException("Bitmap is null"));
            return;
        }
        // A new thread per call keeps PNG encoding and storage I/O off the UI thread, so callbacks
        // must be posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Before Android 10 (API 29) the image is written to a plain file path, and from Q
                // onward it goes through MediaStore.
                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    final String cacheDir = getCachePhotoDir();
                    if(TextUtils.isEmpty(cacheDir)){
                        return;
                    }
                    final File file = new File(cacheDir, getDateName(name) + ".png");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value 100 has no effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This path reports the written File together with an empty name
                                // string.
                                callback.onSuccess(file, "");
                            }
                        });
                    } catch (final Exception e) {
                        // Any exception is caught here, including a failure to open the file, and
                        // is reported on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(e);
                            }
                        });
                    }
                }else {
                    final String displayName = getDateName(name)+".png";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.TITLE, displayName);
                    // RELATIVE_PATH places the new entry in the shared DCIM folder.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = activity.getContentResolver();
                    Uri insertUri = resolver.insert(external, values);
                    OutputStream os = null;
                    // When insert returns null, nothing is written and no callback is made.
                    if (insertUri != null) {
                        try {
                            os = resolver.openOutputStream(insertUri);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No File exists on this path, so null is passed along with a
                                    // path rebuilt from the DCIM directory and the display name.
                                    callback.onSuccess(null, getCachePhotoDir()+displayName);
                                }
                            });

                        } catch (final IOException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(e);
                                }
                            });

                        } finally {
                            // The stream is closed here because it was opened outside
                            // try-with-resources, and a failure while closing is only logged.
                            if (os != null)
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * onSuccess receives either a File with an empty name or a null File with a path string,
     * depending on the Android version.
     */
    public interface SaveBitmapCallback {
        void onSuccess(File file, String fileName);
        void onFail(Exception e);
    }
}
