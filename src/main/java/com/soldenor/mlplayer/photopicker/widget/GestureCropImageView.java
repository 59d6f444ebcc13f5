/*
 * Image view for cropping that keeps the image covering a crop rectangle given in view
 * coordinates. setCropRect stores the rectangle, derives the smallest scale at which the image
 * still covers it, and on the first call after each layout also places the image at that scale,
 * centred on the rectangle. Pinch and drag gestures change the matrix inherited from
 * TransformImageView; when the finger lifts, wrapCropBounds animates the image back over the
 * rectangle. cropAndSaveImage maps the rectangle back into bitmap pixels and writes that region to
 * the output Uri.
 */
package com.soldenor.mlplayer.photopicker.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.soldenor.mlplayer.photopicker.event.BitmapCropCallback;

import java.io.OutputStream;

/**
 * 可拖动、双指缩放的裁剪图片视图：图片始终覆盖裁剪框，裁剪后保存到输出Uri
 */
public class GestureCropImageView extends TransformImageView {

    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    private final RectF mCropRect = new RectF();
    /**
     * Crop width divided by height; 0 means the bitmap's own ratio, and setTargetAspectRatio
     * replaces it with that ratio once a bitmap is loaded.
     */
    private float mTargetAspectRatio = 0;
    /**
     * Upper zoom limit as a multiple of mMinScale: with a minimum of 0.9 and a multiplier of 10,
     * pinching stops at 9.
     */
    private float mMaxScaleMultiplier = 10f;
    private long mWrapAnimDuration = 500;
    /**
     * Size limits for the saved crop; scaling applies only when both are positive.
     */
    private int mMaxResultImageSizeX = 0;
    private int mMaxResultImageSizeY = 0;
    /**
     * Smallest scale at which the image still covers the crop rectangle; set in setCropRect.
     */
    private float mMinScale = 1f;
    /**
     * False until setCropRect has placed the image for the current layout; onImageLaidOut clears
     * it so the next crop rectangle resets the matrix.
     */
    private boolean mMatrixReady = false;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                // The requested scale is clamped to the range from mMinScale to mMinScale times
                // the multiplier, and the matrix is changed by the ratio of target to current: at
                // 8 with a factor of 1.5 the target 12 is clamped to 9, so the matrix scales by
                // 9/8.
                float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * mMaxScaleMultiplier));
                postScale(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports scroll distance as previous minus current position, so it
                // is negated to make the image follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mCropBoundsChangeListener = listener;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        mWrapAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    /**
     * @param targetAspectRatio 裁剪框宽高比，0为原图比例
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        // A ratio of 0 becomes the bitmap's width over height, e.g. 4000x3000 gives 1.333.
        if (mBitmap != null && mTargetAspectRatio == 0) {
            mTargetAspectRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
        }
        // The listener is told only about a positive ratio, so with no bitmap loaded and ratio 0
        // nothing is reported.
        if (mTargetAspectRatio > 0 && mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        }
    }

    @Override
    protected void onImageLaidOut() {
        mMatrixReady = false;
        // Re-running the ratio logic gives a 0 ratio the new bitmap's proportions and lets the
        // listener respond with a fresh crop rectangle.
        setTargetAspectRatio(mTargetAspectRatio);
    }

    /**
     * 裁剪框改变（由OverlayView通知）
     */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        // The larger of the two ratios makes both image sides at least as long as the crop sides:
        // a 900x900 crop on a 2000x1000 bitmap gives max(0.45, 0.9) = 0.9, so the image shows at
        // 1800x900.
        mMinScale = Math.max(mCropRect.width() / mBitmap.getWidth(), mCropRect.height() / mBitmap.getHeight());
        if (!mMatrixReady) {
            mMatrixReady = true;
            // The first placement replaces the whole matrix, so any earlier zoom or pan is dropped
            // and the scaled image is centred on the crop rectangle.
            mCurrentImageMatrix.setScale(mMinScale, mMinScale);
            mCurrentImageMatrix.postTranslate(mCropRect.centerX() - mBitmap.getWidth() * mMinScale / 2,
                    mCropRect.centerY() - mBitmap.getHeight() * mMinScale / 2);
            setImageMatrix(mCurrentImageMatrix);
        } else {
            // Later crop changes keep the user's zoom unless it is now too small, then shift the
            // image back over the rectangle.
            if (getCurrentScale() < mMinScale) {
                postScale(mMinScale / getCurrentScale(), mCropRect.centerX(), mCropRect.centerY());
            }
            wrapCropBounds();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // Both detectors see every event, so a pinch and a drag can move the image during the same
        // gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Bounds are restored only when the gesture ends, so during the drag the image may leave
        // gaps in the crop area.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            wrapCropBounds();
        }
        return true;
    }

    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mCurrentImageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 把图片移回到完全覆盖裁剪框的位置
     */
    private void wrapCropBounds() {
        RectF image = getImageRect();
        final float dx = image.left > mCropRect.left ? mCropRect.left - image.left
                : (image.right < mCropRect.right ? mCropRect.right - image.right : 0);
        final float dy = image.top > mCropRect.top ? mCropRect.top - image.top
                : (image.bottom < mCropRect.bottom ? mCropRect.bottom - image.bottom : 0);
        if (dx == 0 && dy == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mWrapAnimDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Translation already applied, as a fraction of the total shift; each frame applies
            // only the difference, so the frames sum to exactly dx and dy. With dx = -30, frames
            // at 0.5 and 1.0 move -15 and then -15.
            private float applied = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                postTranslate(dx * (f - applied), dy * (f - applied));
                applied = f;
            }
        });
        animator.start();
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        try {
            Matrix inverse = new Matrix();
            // The inverse matrix maps the crop rectangle from view coordinates into bitmap pixels:
            // with scale 2 and translation (-100, -50), the view rectangle (100, 100, 500, 500)
            // becomes (100, 75, 300, 275), so x = 100, y = 75 and the crop is 200x200.
            mCurrentImageMatrix.invert(inverse);
            RectF rect = new RectF(mCropRect);
            inverse.mapRect(rect);
            // The origin is clamped to 0 and the size to the bitmap's far edge, so rounding cannot
            // make createBitmap read outside the bitmap.
            int x = Math.max(0, Math.round(rect.left));
            int y = Math.max(0, Math.round(rect.top));
            int width = Math.min(mBitmap.getWidth() - x, Math.round(rect.width()));
            int height = Math.min(mBitmap.getHeight() - y, Math.round(rect.height()));
            Bitmap result = Bitmap.createBitmap(mBitmap, x, y, width, height);
            if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0
                    && (width > mMaxResultImageSizeX || height > mMaxResultImageSizeY)) {
                // Scales by the tighter limit so both sides fit while keeping the proportions:
                // 2000x1000 with limits 1000x1000 uses 0.5 and gives 1000x500.
                float scale = Math.min((float) mMaxResultImageSizeX / width, (float) mMaxResultImageSizeY / height);
                result = Bitmap.createScaledBitmap(result, Math.round(width * scale), Math.round(height * scale), true);
            }
            OutputStream out = getContext().getContentResolver().openOutputStream(mOutputUri);
            try {
                result.compress(format, quality, out);
            } finally {
                out.close();
            }
            // The offset is reported in the loaded bitmap's pixels, and the size is that of the
            // possibly downscaled result.
            callback.onBitmapCropped(mOutputUri, x, y, result.getWidth(), result.getHeight());
        } catch (Exception e) {
            // Any exception while cropping, scaling or writing is passed to the callback instead
            // of being thrown.
            callback.onCropFailure(e);
        }
    }
}
