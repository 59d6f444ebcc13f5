/*
 * Requests runtime permissions by category and reports the outcome through a PermissionGrant
 * callback. requestPermission maps the request code to permissions and calls back at once when
 * none are missing; otherwise it asks the system. To finish the flow, the activity must pass its
 * onRequestPermissionsResult data to requestPermissionsResult with the same callback.
 */
package com.soldenor.mlplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。请求码即权限类别：
 * CODE_CAMERA 拍照，CODE_STORAGE 读写存储。
 */
public class PermissionUtils {

    public static final int CODE_CAMERA = 0;
    public static final int CODE_STORAGE = 2;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied();
    }

    /**
     * Unknown codes, and CODE_STORAGE from Android 10 on, give an empty array, which
     * requestPermission treats as already granted.
     */
    private static String[] getPermissions(int requestCode) {
        List<String> list = new ArrayList<>();
        if (requestCode == CODE_CAMERA) {
            list.add(Manifest.permission.CAMERA);
        } else if (requestCode == CODE_STORAGE && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10起应用只用自己的目录，无需存储权限
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        // Only permissions not yet held are requested, so if the camera is already allowed, no
        // system prompt appears.
        List<String> denied = new ArrayList<>();
        for (String permission : getPermissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            grant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        // An empty result array, as when the request was interrupted, counts as denied.
        if (grantResults == null || grantResults.length == 0) {
            grant.onPermissionDenied();
            return;
        }
        // One refusal among several results fails the whole request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                grant.onPermissionDenied();
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
