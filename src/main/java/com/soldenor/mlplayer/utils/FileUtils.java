/*
 * Holds the app's cache root, the external cache folder or else the internal one, and three
 * folders under it: image, update and imagetemp. initCacheDirectory sets the root, and getRoot
 * sets it on demand from CMGlobal.mApp, so every getter works even if init was never called. The
 * other methods are stateless helpers: recursive delete and size, size text, file MD5, copying
 * assets, and turning picker URIs into file paths through the MediaStore DATA column.
 */
package com.soldenor.mlplayer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.soldenor.mlplayer.CMGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 应用缓存目录与文件操作
 */
public class FileUtils {

    /**
     * Null until initialized, and read only through getRoot.
     */
    private static File sCacheRoot = null;

    /**
     * 建立缓存目录：图片缓存、升级/附件下载、临时图片
     */
    public static void initCacheDirectory(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback
        // to internal cache.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        sCacheRoot = root;
        // getCacheDirectory, unlike the other two getters, does not create its folder, so it is
        // created here.
        getCacheDirectory().mkdirs();
        getAppUpdateDir().mkdirs();
        getImageTempDir().mkdirs();
    }

    private static File getRoot() {
        if (sCacheRoot == null) {
            // Uses CMGlobal.mApp as the context, so a getter called before explicit init depends
            // on that field being set.
            initCacheDirectory(CMGlobal.mApp);
        }
        return sCacheRoot;
    }

    /**
     * 图片缓存目录（Fresco磁盘缓存）
     */
    public static File getCacheDirectory() {
        return new File(getRoot(), "image");
    }

    /**
     * 安装包及附件下载目录
     */
    public static File getAppUpdateDir() {
        File dir = new File(getRoot(), "update");
        // mkdirs on each call recreates the folder if it was deleted, for example by clearing the
        // cache; its false result for an existing folder is ignored.
        dir.mkdirs();
        return dir;
    }

    /**
     * 临时图片目录（拍照、压缩）
     */
    public static File getImageTempDir() {
        File dir = new File(getRoot(), "imagetemp");
        dir.mkdirs();
        return dir;
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for plain files, so only directories recurse; children go first
        // because a non-empty directory can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result of delete() is not checked.
        file.delete();
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // A directory's size is the sum of every file beneath it; the directory entries themselves
        // add nothing.
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Thresholds are powers of 1024: 1023 gives 1023B, 1536 gives 1.50KB and 5,242,880 gives
     * 5.00MB; DecimalFormat uses the default locale, so the separator may be a comma.
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Streams the file in 8 KB chunks into an MD5 digest and passes the result to
     * CMGlobal.toHexString; any failure, such as a missing file or a read error, returns an empty
     * string instead of throwing.
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return CMGlobal.toHexString(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 把assets下的目录（或文件）复制到destPath
     */
    public static void CopyAssetsTo(AssetManager assets, String assetPath, String destPath) throws IOException {
        // assets.list gives a directory's entries and an empty array for a file, so a non-empty
        // result means recurse and anything else means copy bytes.
        String[] names = assets.list(assetPath);
        if (names != null && names.length > 0) {
            // Creates the destination folder before the recursion writes into it.
            new File(destPath).mkdirs();
            for (String name : names) {
                CopyAssetsTo(assets, assetPath + "/" + name, destPath + "/" + name);
            }
            return;
        }
        // The output file is created or truncated; its parent must already exist, which the
        // directory branch ensures for nested entries.
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(destPath);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 由系统文件选择器返回的Uri得到文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // Document URIs from the system picker are handled by provider authority; other content
        // URIs are queried directly, and file URIs give their path unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids look like volume:relative path, so primary:Download/a.pdf maps to
                // Download/a.pdf under external storage; other volumes fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: prefix carries the absolute path right after its 4 characters.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Numeric ids are looked up in the public downloads table; any other id format
                    // returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids look like type:number, such as image:42, and are queried by _id in the
                // matching MediaStore table; unknown types use the general external files table.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Same as getPath without the document-provider handling: a file URI gives its path,
     * everything else goes through the DATA column.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Reads the DATA column of the first row; no match, a null cursor or any query error gives
     * null, and an opened cursor is always closed.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
