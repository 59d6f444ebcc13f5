/*
 * Starts the system camera with a file to write into and shrinks images to a bounded JPEG.
 * dispatchTakePictureIntent creates the target file first and stores its path, which the caller
 * reads back through getCurrentPhotoPath once the camera returns. compressPhoto is static and
 * independent of that state: it reads a file path and writes a new JPEG beside the other temporary
 * images.
 */
package com.soldenor.mlplayer.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 调用相机拍照，以及上传前压缩图片
 */
public class ImageCaptureManager {

    private static final int MAX_SIDE = 1280;

    private final Context mContext;
    /**
     * Null until dispatchTakePictureIntent succeeds; after that it holds the file from the latest
     * call only.
     */
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        mContext = context;
    }

    /**
     * @return 拍照的Intent，照片存到getCurrentPhotoPath()
     */
    public Intent dispatchTakePictureIntent() throws IOException {
        File file = new File(FileUtils.getImageTempDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // createNewFile returns false if the name already exists, and that case is reported as an
        // IOException instead of reusing the file.
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        mCurrentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * 把图片缩到长边不超过1280并存为JPEG
     *
     * @return 压缩后文件的路径
     */
    public static String compressPhoto(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions first, so the subsample factor can be chosen before any pixels
        // are loaded.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while halving it once more would still leave at least 1280 px: a
        // 4000x3000 image gets 2 (2000 ≥ 1280), stops before 4 (1000 < 1280) and decodes at
        // 2000x1500.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null decode, such as for a file that is not an image, becomes an IOException.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            // Subsampling only works in powers of two, so an exact scale finishes the job:
            // 2000x1500 scales by 0.64 to 1280x960.
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // Each call writes a new timestamped file, and the input file is left untouched.
        File out = new File(FileUtils.getImageTempDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            // The stream is closed and the bitmap freed even when compression throws.
            os.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
