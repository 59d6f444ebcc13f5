/*
 * ImageView that shows a bitmap through an explicit matrix and lets subclasses scale and translate
 * it. setImageUri decodes the input on a background thread, capped by a maximum side, then posts
 * the result back to the view's thread, where onBitmapLoaded installs it or reports the failure.
 * After a new bitmap, the next layout with a real width calls the onImageLaidOut hook, which
 * subclasses use to set up their matrix. postScale and postTranslate both change
 * mCurrentImageMatrix and reapply it to the view.
 */
package com.soldenor.mlplayer.photopicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以矩阵显示位图的ImageView，可平移、缩放
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * Shared with subclasses; every transform is applied to this matrix and then copied into the
     * view.
     */
    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected TransformImageListener mTransformImageListener;
    protected Bitmap mBitmap;
    /**
     * Stored here for subclasses that write results; this class only keeps it.
     */
    protected Uri mOutputUri;
    private int mMaxBitmapSize = 0;
    /**
     * Whether onImageLaidOut has already run for the current bitmap.
     */
    private boolean mLaidOut = false;
    /**
     * Reused buffer for reading matrix values, so getCurrentScale does not allocate.
     */
    private final float[] mValues = new float[9];

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw the bitmap with the image matrix instead of
        // fitting it itself.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        mTransformImageListener = listener;
    }

    /**
     * @param maxBitmapSize 解码后位图长边的上限，0为屏幕长边的两倍
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    /**
     * 在后台解码图片，完成后在主线程回调TransformImageListener
     */
    public void setImageUri(@NonNull final Uri inputUri, Uri outputUri) {
        mOutputUri = outputUri;
        // With no limit set, twice the longer screen side is used: a 1080x1920 screen gives 3840.
        final int maxSize = mMaxBitmapSize > 0 ? mMaxBitmapSize : Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decode(inputUri, options);
                    options.inSampleSize = 1;
                    // Doubles the sample size until the longer side fits: an 8000x6000 image with
                    // a 3840 limit goes 8000 → 4000 → 2000 and decodes with sample size 4.
                    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    bitmap = decode(inputUri, options);
                    // A decode that returns null is turned into an error so the listener always
                    // hears about the failure.
                    if (bitmap == null) {
                        error = new IOException("Cannot decode " + inputUri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                // post runs the result handling on the view's thread, where views and listeners
                // may be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onBitmapLoaded(result, failure);
                    }
                });
            }
        }).start();
    }

    private void onBitmapLoaded(Bitmap bitmap, Exception error) {
        // On failure the previous bitmap and matrix stay as they were.
        if (error != null) {
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadFailure(error);
            }
            return;
        }
        mBitmap = bitmap;
        // Clearing the flag and requesting layout makes onLayout call onImageLaidOut for this
        // bitmap even if the view size has not changed.
        mLaidOut = false;
        setImageBitmap(bitmap);
        requestLayout();
        if (mTransformImageListener != null) {
            mTransformImageListener.onLoadComplete();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        // openInputStream can return null for some providers; that is turned into an IOException.
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The hook needs both a bitmap and a measured width; it runs once per new bitmap and again
        // on each size change.
        if (mBitmap != null && (changed || !mLaidOut) && getWidth() > 0) {
            mLaidOut = true;
            onImageLaidOut();
        }
    }

    /**
     * 位图已载入且视图已有尺寸
     */
    protected void onImageLaidOut() {
    }

    /**
     * Reads the x scale entry, which equals the zoom since only uniform scaling and translation
     * are applied here.
     */
    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Scales around the point (px, py), so that point stays fixed on screen; the listener then
     * gets the new absolute scale.
     */
    public void postScale(float deltaScale, float px, float py) {
        mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
        }
    }

    /**
     * Unlike postScale, this does not notify the listener.
     */
    public void postTranslate(float dx, float dy) {
        mCurrentImageMatrix.postTranslate(dx, dy);
        setImageMatrix(mCurrentImageMatrix);
    }
}
