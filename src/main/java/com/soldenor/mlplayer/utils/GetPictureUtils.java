/*
 * Runs a picture flow on a BaseActivity: getPicWithAlbum opens PhotoPickerFragment, and
 * onFragmentResult either hands the first picked photo to the listener or opens CropFragment for a
 * square crop, reporting the cropped file when that returns. Both fragments are started with this
 * object as the result listener, and the two request codes tell their results apart. mCrop is
 * written by getPicWithAlbum and read only when the pick result arrives, so a second call before
 * then replaces the crop choice.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.CropFragment;
import com.soldenor.mlplayer.photopicker.fragment.PhotoPickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 从相册（或拍照）取一张图片，可再裁剪成正方形，结果交给OnSelectPicFinishListener
 */
public class GetPictureUtils implements BaseActivity.OnFragmentResultListener {

    /**
     * Values passed as from, telling whether the photo is the picked original or the cropped copy.
     */
    public static final int FROM_ALBUM = 1;
    public static final int FROM_CROP = 2;

    /**
     * Request codes matched in onFragmentResult to route each result.
     */
    private static final int REQUEST_PICK = 1101;
    private static final int REQUEST_CROP = 1102;
    /**
     * Upper bound in pixels, passed as both the maximum width and height of the crop output.
     */
    private static final int CROP_SIZE = 800;

    public interface OnSelectPicFinishListener {
        /**
         * @param from FROM_ALBUM 或 FROM_CROP
         */
        void selectPicFinish(int from, Photo photo);
    }

    private final Activity mActivity;
    private final OnSelectPicFinishListener mListener;
    private boolean mCrop;

    public GetPictureUtils(Activity activity, OnSelectPicFinishListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * @param crop 选好后是否裁剪为正方形（头像、图标）
     */
    public void getPicWithAlbum(boolean crop) {
        mCrop = crop;
        // The activity given to the constructor must be a BaseActivity; the cast throws otherwise.
        PhotoPickerFragment fragment = PhotoPickerFragment.newInstance(true, false, 4, 1);
        ((BaseActivity) mActivity).startDialogFragmentForResult(fragment, REQUEST_PICK, this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result ends the flow without calling the listener.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            if (photos == null || photos.isEmpty()) {
                return;
            }
            // Only the first selected photo is used, whether cropped or returned directly.
            if (mCrop) {
                startCrop(photos.get(0).getPath());
            } else {
                mListener.selectPicFinish(FROM_ALBUM, photos.get(0));
            }
        } else if (requestCode == REQUEST_CROP) {
            // The result is read under the same output URI key that startCrop put into the crop
            // arguments.
            Uri output = data.getParcelableExtra("com.soldenor.learning.preview.OutputUri");
            if (output != null) {
                // The cropped file is wrapped in a new Photo whose int id comes from the hash of a
                // random UUID.
                mListener.selectPicFinish(FROM_CROP, new Photo(UUID.randomUUID().hashCode(), output.getPath(), true));
            }
        }
    }

    private void startCrop(String path) {
        // A timestamped name gives each crop its own file in the temp folder, which
        // getImageTempDir creates if needed.
        File output = new File(FileUtils.getImageTempDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.soldenor.learning.preview.InputUri", Uri.fromFile(new File(path)));
        bundle.putParcelable("com.soldenor.learning.preview.OutputUri", Uri.fromFile(output));
        // A 1:1 ratio makes the crop square, capped at CROP_SIZE on each side.
        bundle.putFloat("com.soldenor.learning.preview.AspectRatioX", 1);
        bundle.putFloat("com.soldenor.learning.preview.AspectRatioY", 1);
        bundle.putInt("com.soldenor.learning.preview.MaxSizeX", CROP_SIZE);
        bundle.putInt("com.soldenor.learning.preview.MaxSizeY", CROP_SIZE);
        ((BaseActivity) mActivity).startDialogFragmentForResult(CropFragment.newInstance(bundle), REQUEST_CROP, this);
    }
}
