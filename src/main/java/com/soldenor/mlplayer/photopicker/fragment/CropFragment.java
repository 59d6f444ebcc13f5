/*
 * Runs a crop screen whose input and output URIs and crop options come from the fragment
 * arguments, and reports the outcome through the host activity's result. onCreateView inflates the
 * crop view and hooks up the load listener. onActivityCreated then applies the arguments through
 * setImageData, which calls processOptions before handing the URIs to the crop view, and sets up
 * the toolbar. The done item stays hidden until the image reports load completion. Tapping it
 * calls cropAndSaveImage, whose callback stores either the cropped URI with RESULT_OK or the error
 * with code 96, and then closes the screen.
 */
package com.soldenor.mlplayer.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.photopicker.event.BitmapCropCallback;
import com.soldenor.mlplayer.photopicker.widget.GestureCropImageView;
import com.soldenor.mlplayer.photopicker.widget.OverlayView;
import com.soldenor.mlplayer.photopicker.widget.TransformImageView;
import com.soldenor.mlplayer.photopicker.widget.UCropView;
import com.soldenor.wdxuexi.R;

public class CropFragment extends BaseFragment {

    /**
     * Used when the arguments give no compression format name or no quality value.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    private UCropView mUCropView;
    private GestureCropImageView mGestureCropImageView;
    private OverlayView mOverlayView;
    /**
     * Set from the arguments by processOptions and read by cropAndSaveImage at crop time.
     */
    private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
    private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;

    /**
     * The bundle must carry the InputUri and OutputUri keys read by setImageData, or the screen
     * finishes with an error as soon as its activity is created.
     */
    public static CropFragment newInstance(@NonNull Bundle bundle) {
        CropFragment cropFragment = new CropFragment();
        cropFragment.setArguments(bundle);
        return cropFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ui_crop, container, false);

        mUCropView = rootView.findViewById(R.id.ucrop);

        // The listener is attached here, before onActivityCreated passes in the URIs, so load
        // success and failure both reach mImageListener.
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        mGestureCropImageView.setTransformImageListener(mImageListener);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Must run after onCreateView because it configures mGestureCropImageView and
        // mOverlayView; the arguments are expected to be non-null.
        setImageData(getArguments());

        setLeftBack();

        setTitle(R.string.crop_title);

        setMenu(R.menu.menu_crop);

        // Every menu item click starts the crop, because the item id is not checked.
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                cropAndSaveImage();
                return true;
            }
        });

        // Kept hidden until onLoadComplete makes it visible, so a crop cannot start before an
        // image is loaded.
        mToolbar.getMenu().findItem(R.id.done).setVisible(false);
    }

    private void setImageData(@NonNull Bundle bundle) {
        Uri inputUri = bundle.getParcelable("com.soldenor.learning.preview.InputUri");
        Uri outputUri = bundle.getParcelable("com.soldenor.learning.preview.OutputUri");

        // Options are applied before setImageUri, so they are already set when the image is
        // requested.
        processOptions(bundle);

        if (inputUri != null && outputUri != null) {
            try {
                // Any exception thrown while setting the URIs becomes an error result, and the
                // screen closes.
                mGestureCropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setResultError(e);
                finish();
            }
        } else {
            // Reached when either URI is missing; the error result is set before finish so the
            // caller receives it.
            setResultError(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }
    }

    private void processOptions(@NonNull Bundle intent) {
        // Bitmap options
        String compressionFormatName = intent.getString("com.soldenor.learning.preview.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        // A missing or empty name keeps JPEG. A non-empty name has to match a CompressFormat
        // constant exactly, such as "PNG", because Enum.valueOf is case-sensitive.
        if (!TextUtils.isEmpty(compressionFormatName)) {
            compressFormat = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        mCompressFormat = (compressFormat == null) ? DEFAULT_COMPRESS_FORMAT : compressFormat;

        // If the key is absent, quality stays at 90.
        mCompressQuality = intent.getInt("com.soldenor.learning.preview.CompressionQuality", DEFAULT_COMPRESS_QUALITY);

        // Gestures options
        mGestureCropImageView.setMaxBitmapSize(intent.getInt("com.soldenor.learning.preview.MaxBitmapSize", 0));
        // The scale multiplier defaults to 10 when absent, and the wrap-to-bounds animation always
        // lasts 500 ms.
        mGestureCropImageView.setMaxScaleMultiplier(intent.getFloat("com.soldenor.learning.preview.MaxScaleMultiplier", 10.0f));
        mGestureCropImageView.setImageToWrapCropBoundsAnimDuration(500L);

        // Crop image view options
        mOverlayView.setFreestyleCropEnabled(intent.getBoolean("com.soldenor.learning.preview.FreeStyleCrop", false));
        // Circle dimming defaults to off. The crop frame is always shown in white, whatever the
        // arguments say.
        mOverlayView.setCircleDimmedLayer(intent.getBoolean("com.soldenor.learning.preview.CircleDimmedLayer", false));
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setCropFrameColor(getResources().getColor(R.color.white));

        float aspectRatioX = intent.getFloat("com.soldenor.learning.preview.AspectRatioX", 0);
        float aspectRatioY = intent.getFloat("com.soldenor.learning.preview.AspectRatioY", 0);
        // Both parts must be positive to fix a ratio; for example X=16 and Y=9 give about 1.78. If
        // either is zero or negative, 0 is passed instead.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else {
            mGestureCropImageView.setTargetAspectRatio(0);
        }

        int maxSizeX = intent.getInt("com.soldenor.learning.preview.MaxSizeX", 0);
        int maxSizeY = intent.getInt("com.soldenor.learning.preview.MaxSizeY", 0);

        // Result size limits are applied only as a pair; if only one is positive, neither is set
        // here.
        if (maxSizeX > 0 && maxSizeY > 0) {
            mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
            mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    /**
     * Shows the done button and fades the crop view in once the image is loaded.
     */
    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        // Rotation and scale changes need no UI update on this screen.
        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadComplete() {
            mToolbar.getMenu().findItem(R.id.done).setVisible(true);
            // Animates alpha to 1 over 300 ms; the fade is only visible if the view starts with a
            // lower alpha.
            mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            // A load failure ends the screen with an error result, the same way a bad URI does in
            // setImageData.
            setResultError(e);
            finish();
        }

    };


    /**
     * This method puts the {@link Throwable} into the result intent and
     * returns it to the caller.
     *
     * @param throwable - the reason of activity cancellation
     */
    protected void setResultError(Throwable throwable) {
        // Code 96 marks failure, which lets callers tell it apart from the RESULT_OK that
        // setResultUri sets; the Throwable travels under the Error key.
        getActivity().setResult(96, new Intent().putExtra("com.soldenor.learning.preview.Error", throwable));
    }

    /**
     * This method is called when 'Done' button of {@link CropFragment} is clicked.
     */
    protected void cropAndSaveImage() {

        // Uses the format and quality chosen in processOptions. Both callback branches set a
        // result and then close the screen.
        mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {

            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // The aspect ratio is read from the view when the callback runs, not from the
                // arguments.
                setResultUri(resultUri, mGestureCropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                setResultError(t);
                finish();
            }
        });
    }

    /**
     * This method calls {@link Activity#setResult(int, Intent)} method and setups result with
     * incoming {@link Uri}, which points to the cropped image file, and other useful data.
     *
     * @param uri              - uri of the cropped image
     * @param resultAspectRatio - aspect ratio of the cropped image
     * @param offsetX          - top left corner offset X of the cropped image related to the original one
     * @param offsetY          - top left corner offset Y of the cropped image related to the original one
     * @param imageWidth       - width of the cropped image
     * @param imageHeight      - height of the cropped image
     */
    protected void setResultUri(Uri uri, float resultAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        // The cropped URI is returned under the same OutputUri key that the arguments used to
        // supply the destination.
        getActivity().setResult(Activity.RESULT_OK, new Intent()
                .putExtra("com.soldenor.learning.preview.OutputUri", uri)
                .putExtra("com.soldenor.learning.preview.CropAspectRatio", resultAspectRatio)
                .putExtra("com.soldenor.learning.preview.ImageWidth", imageWidth)
                .putExtra("com.soldenor.learning.preview.ImageHeight", imageHeight)
                .putExtra("com.soldenor.learning.preview.OffsetX", offsetX)
                .putExtra("com.soldenor.learning.preview.OffsetY", offsetY));
    }
}
