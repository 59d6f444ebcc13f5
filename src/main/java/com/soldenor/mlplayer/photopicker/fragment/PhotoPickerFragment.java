/*
 * Shows device images as a grid, optionally led by a camera cell, and returns the chosen ones to
 * the host activity under the "SELECTED_PHOTOS" extra. onCreate reads the arguments written by
 * newInstance. onActivityCreated sets up the toolbar and loads images if storage permission is
 * already held; otherwise onRequestPermissionsResult loads them once it is granted. Grid taps and
 * newly taken photos both go through toggle, which edits the shared selected list, refreshes the
 * adapter and updates the done item. The camera flow runs takePhoto, and onFragmentResult then
 * reads the file path kept by the ImageCaptureManager.
 */
package com.soldenor.mlplayer.photopicker.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.utils.ImageCaptureManager;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 从手机相册（可含拍照）选择图片，结果以"SELECTED_PHOTOS"返回
 */
public class PhotoPickerFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {

    /**
     * Request codes for the two permission requests; onRequestPermissionsResult uses them to
     * decide whether to load the gallery or open the camera.
     */
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Request code for the camera result; onFragmentResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;

    private boolean showCamera;
    private boolean showGif;
    private int column;
    private int maxCount;
    /**
     * Gallery entries in display order; the adapter maps grid positions onto this list after
     * skipping the camera cell.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Current selection, never longer than maxCount; membership is tested with ArrayList.contains,
     * so it depends on Photo's equals.
     */
    private final ArrayList<Photo> selected = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Created fresh by each takePhoto call and kept so onFragmentResult can find the file the
     * camera wrote to; stays null until a capture is started.
     */
    private ImageCaptureManager captureManager;

    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, int column, int maxCount) {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("camera", showCamera);
        args.putBoolean("gif", showGif);
        args.putInt("column", column);
        args.putInt("count", maxCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        showCamera = args.getBoolean("camera");
        showGif = args.getBoolean("gif");
        // Both values are clamped to at least 1, so missing arguments (read as 0) still give one
        // column and one selectable photo, and the cell-size division by column never divides by
        // zero.
        column = Math.max(1, args.getInt("column"));
        maxCount = Math.max(1, args.getInt("count"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Toolbar toolbar = new Toolbar(context);
        toolbar.setId(R.id.toolbar);
        TextView title = new TextView(context);
        title.setId(R.id.titletext);
        title.setTextColor(Color.BLACK);
        toolbar.addView(title);
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.title_height));
        recyclerView = new RecyclerView(context);
        // The grid column count comes from the arguments, and onCreateViewHolder divides the width
        // by the same value to get square cells.
        recyclerView.setLayoutManager(new GridLayoutManager(context, column));
        recyclerView.setAdapter(new PhotoAdapter());
        root.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(R.string.picker_photo_title);
        setMenu(R.menu.menu_picker_picker);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Done returns a result only when something is selected; with an empty selection
                // the click is reported as unhandled and the screen stays open.
                if (item.getItemId() == R.id.done && selected.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("SELECTED_PHOTOS", selected);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                }
                return false;
            }
        });
        // Called after the menu is installed so the done item starts disabled and shows a count of
        // zero.
        updateDone();
        // If permission is missing, the request is sent here and loading is resumed in
        // onRequestPermissionsResult.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
            loadPhotos();
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it fires an asynchronous
     * request and returns false, leaving the caller's follow-up to onRequestPermissionsResult.
     */
    private boolean hasPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for one permission, so only the first result is checked; on denial
        // nothing happens, so the grid keeps only the camera cell, or nothing when showCamera is
        // off.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == REQUEST_STORAGE) {
            loadPhotos();
        } else if (requestCode == REQUEST_CAMERA) {
            takePhoto();
        }
    }

    /**
     * Rebuilds the photo list from MediaStore, newest first by DATE_ADDED; the query runs on the
     * calling thread.
     */
    private void loadPhotos() {
        photos.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indices follow the projection order: 0 is _ID, 1 is DATA (the file path),
                // 2 is MIME_TYPE.
                String path = cursor.getString(1);
                // Skips rows without a path, GIFs when showGif is off, and rows whose file no
                // longer exists on disk, so every listed photo can be opened by path.
                if (path == null || (!showGif && "image/gif".equals(cursor.getString(2))) || !new File(path).exists()) {
                    continue;
                }
                photos.add(new Photo(cursor.getInt(0), path));
            }
            cursor.close();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replacing captureManager means only the most recent capture's file is tracked; an
     * IOException from creating the target file is shown as a toast and no camera is started.
     */
    private void takePhoto() {
        captureManager = new ImageCaptureManager(getActivity());
        try {
            ((BaseActivity) getActivity()).startFragmentForResult(captureManager.dispatchTakePictureIntent(),
                    REQUEST_TAKE_PHOTO, this);
        } catch (IOException e) {
            toastShow(e.getMessage());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A null captureManager means no capture was started by this instance, so there is no path
        // to read.
        if (requestCode != REQUEST_TAKE_PHOTO || captureManager == null) {
            return;
        }
        File file = new File(captureManager.getCurrentPhotoPath());
        // The capture file is created before the camera opens, so on cancel or an empty file it is
        // deleted here to avoid leaving an empty placeholder behind.
        if (resultCode != Activity.RESULT_OK || file.length() == 0) {
            file.delete();
            return;
        }
        // The new photo has no MediaStore id, so a random int from a UUID hash stands in for one;
        // it is put at the head of the list to match the newest-first order.
        Photo photo = new Photo(UUID.randomUUID().hashCode(), file.getPath());
        photos.add(0, photo);
        // The captured photo is selected at once, subject to the same limit as a tap.
        toggle(photo);
    }

    /**
     * A selected photo is deselected; with maxCount 1 a new pick replaces the old one; otherwise a
     * pick is added only below the limit. With maxCount 3 and three photos chosen, a fourth tap
     * shows the over-limit toast and changes nothing.
     */
    private void toggle(Photo photo) {
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (maxCount == 1) {
            selected.clear();
            selected.add(photo);
        } else if (selected.size() < maxCount) {
            selected.add(photo);
        } else {
            toastShow(getString(R.string.picker_over_max_count_tips, maxCount));
        }
        // The whole grid is refreshed because the check state of any visible cell may have
        // changed.
        recyclerView.getAdapter().notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // The toolbar field may still be null before the base class has set it up, in which case
        // there is no item to update.
        MenuItem done = mToolbar == null ? null : mToolbar.getMenu().findItem(R.id.done);
        if (done != null) {
            done.setEnabled(selected.size() > 0);
            // The title is formatted with the selected count and the maximum as arguments.
            done.setTitle(getString(R.string.picker_done_with_count, selected.size(), maxCount));
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * With the camera cell shown, every photo sits one position later in the grid: position 5
         * shows photos.get(4).
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the camera cell and 1 is a photo cell; onCreateViewHolder builds
            // different children for each.
            return position < offset() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Cells are square, with side parent width divided by column count; if the
            // RecyclerView is not yet measured, the screen width is used instead, e.g. 1080 px
            // over 3 columns gives 360 px.
            int size = parent.getWidth() > 0 ? parent.getWidth() / column : context.getResources().getDisplayMetrics().widthPixels / column;
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            cell.setPadding(2, 2, 2, 2);
            if (viewType == 0) {
                TextView camera = new TextView(context);
                camera.setGravity(Gravity.CENTER);
                camera.setText(R.string.photo_take_upload);
                camera.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.but_getpic, 0, 0);
                cell.addView(camera, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Camera permission is checked on every tap; if it was missing, takePhoto
                        // runs later from onRequestPermissionsResult.
                        if (hasPermission(Manifest.permission.CAMERA, REQUEST_CAMERA)) {
                            takePhoto();
                        }
                    }
                });
            } else {
                SimpleDraweeView image = new SimpleDraweeView(context);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                cell.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                CheckBox check = new CheckBox(context);
                // The checkbox does not take clicks, so taps reach the cell's listener and
                // selection always goes through toggle.
                check.setClickable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The camera cell needs no binding; its click listener was attached when it was
            // created.
            if (position < offset()) {
                return;
            }
            final Photo photo = photos.get(position - offset());
            FrameLayout cell = (FrameLayout) holder.itemView;
            // Child 0 is the image and child 1 the checkbox, in the order onCreateViewHolder added
            // them.
            SimpleDraweeView image = (SimpleDraweeView) cell.getChildAt(0);
            int size = cell.getLayoutParams().width;
            // The request is resized to the cell size so large photos decode at thumbnail size,
            // and the old controller is passed in so the recycled view reuses it.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(photo.getPath())))
                            .setResizeOptions(new ResizeOptions(size, size)).build())
                    .setOldController(image.getController())
                    .build());
            ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(photo));
            // The listener is replaced on every bind so it captures the photo now shown in this
            // recycled cell.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Photo count plus one when the camera cell is shown.
            return photos.size() + offset();
        }
    }
}
