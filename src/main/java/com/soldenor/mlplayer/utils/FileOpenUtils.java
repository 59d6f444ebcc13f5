/*
 * Turns a file into an ACTION_VIEW intent for another app. The MIME type comes from the lowercased
 * extension, with APK files mapped explicitly. From Android N on the URI is a FileProvider content
 * URI with read permission granted; before that it is a plain file URI.
 */
package com.soldenor.mlplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * 生成用系统应用打开文件的Intent
 */
public class FileOpenUtils {

    /**
     * @return 打开该文件的Intent；无法识别文件类型时返回null
     */
    public static Intent openFileIntent(File file, Context context) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name without an extension, or an extension with no known type, yields null, so callers
        // must check before starting the intent; REPORT.PDF is looked up as pdf.
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        String mime = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider and must match a FileProvider
            // authority configured for the app, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mime);
        return intent;
    }
}
