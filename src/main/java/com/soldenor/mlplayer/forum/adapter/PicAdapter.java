/*
 * Shows up to a grid of thumbnails built from a '|'-separated string of URL-encoded image paths,
 * each decoded and wrapped in a Photo with a random id. The update methods rebuild the list, set
 * the GridView to 2 columns for a single picture and 3 otherwise, and compute a decode size from
 * the screen width. getView loads each path through Fresco with that resize size. Tapping an item
 * pushes an ImagePagerFragment with the whole list onto the hosting BaseActivity.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.photopicker.fragment.ImagePagerFragment;
import com.soldenor.wdxuexi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

public class PicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private ArrayList<Photo> pics = null;
	private int imageSizeWidth = 0;
	private int imageSizeHeight = 0;
	private boolean isOne = false;
	/**
	 * Last non-empty string applied, compared on the next update to decide whether an edit needs a
	 * relayout.
	 */
	private String prePic = "";
	/**
	 * Only 1.78f changes the decode height, to 9/16 of the width; it is read during an update, so
	 * it must be set before updatePics runs.
	 */
	private float mAspectRatio = 1f;


	public PicAdapter(String prePic, GridView parent) {
		updatePics(prePic, parent, false);
	}

	public void setAspectRatio(float mAspectRatio) {
		this.mAspectRatio = mAspectRatio;
	}

	/**
	 * Same as updatePics except that it stops once three pictures decode successfully, so
	 * "a|b|c|d" yields a, b and c. An empty string clears the list but leaves the column count and
	 * prePic as they were, then notifies.
	 */
	public void updatePicsWithList(String prePic, GridView parent, boolean isEdit) {
		if (pics == null) {
			pics = new ArrayList<>();
		}
		pics.clear();
		if (!TextUtils.isEmpty(prePic)) {
			String[] pictures = prePic.split("\\|");
			for (int i = 0; i < pictures.length; i++) {
				String picture = pictures[i];
				try {
					// Each Photo gets a fresh random id, so the ids change on every update even
					// for the same path.
					pics.add(new Photo(UUID.randomUUID().hashCode(), URLDecoder.decode(picture, "utf-8"), true));
					if (pics.size() == 3) {
						break;
					}
				} catch (UnsupportedEncodingException e) {
					// If decoding fails the raw piece is kept undecoded; this branch does not
					// check the three-picture limit.
					pics.add(new Photo(UUID.randomUUID().hashCode(), picture, true));
					e.printStackTrace();
				}
			}
			// The decode size is computed for 2 columns in both branches, while the grid itself
			// shows 2 or 3 columns.
			if (pics.size() == 1) { //两列的时候
				isOne = true;
				setColumnNumber(parent.getContext(), 2);
				parent.setNumColumns(2);
			} else {
				isOne = false;
				setColumnNumber(parent.getContext(), 2);
				parent.setNumColumns(3);
			}
			// A relayout is requested only in edit mode and only when the string differs from the
			// previous one.
			if (!prePic.equals(this.prePic) && isEdit) {
				parent.requestLayout();
			}
			this.prePic = prePic;
		}
		notifyDataSetChanged();
	}


	/**
	 * Keeps every picture in the string, with no three-picture limit.
	 */
	public void updatePics(String prePic, GridView parent, boolean isEdit) {
		if (pics == null) {
			pics = new ArrayList<>();
		}
		pics.clear();
		if (!TextUtils.isEmpty(prePic)) {
			String[] pictures = prePic.split("\\|");
			for (int i = 0; i < pictures.length; i++) {
				String picture = pictures[i];
				try {
					pics.add(new Photo(UUID.randomUUID().hashCode(), URLDecoder.decode(picture, "utf-8"), true));
				} catch (UnsupportedEncodingException e) {
					pics.add(new Photo(UUID.randomUUID().hashCode(), picture, true));
					e.printStackTrace();
				}
			}
			if (pics.size() == 1) { //两列的时候
				isOne = true;
				setColumnNumber(parent.getContext(), 2);
				parent.setNumColumns(2);
			} else {
				isOne = false;
				setColumnNumber(parent.getContext(), 2);
				parent.setNumColumns(3);
			}
			if (!prePic.equals(this.prePic) && isEdit) {
				parent.requestLayout();
			}
			this.prePic = prePic;
		}
		notifyDataSetChanged();
	}

	public static class PicHolder {
		SimpleDraweeView imageView;
	}

	@Override
	public int getCount() {
		if (pics == null) {
			return 0;
		}
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position).getPath();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicHolder picHolder = null;

		if (convertView == null) {
			picHolder = new PicHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_pic, parent, false);
			picHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
			convertView.setTag(picHolder);
		} else {
			picHolder = (PicHolder) convertView.getTag();
		}

		String strImage = (String) getItem(position);
		// The view is always square, whatever mAspectRatio is; the ratio affects only the decode
		// size.
		picHolder.imageView.setAspectRatio(1f);
		// Uses the size from the last update; before any non-empty update both values are 0.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
				Uri.parse(strImage))
				.setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(imageSizeWidth, imageSizeHeight))
				.build();
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.setOldController(picHolder.imageView.getController())
				.build();
		picHolder.imageView.setController(controller);
		return convertView;
	}

	private void setColumnNumber(Context context, int columnNum) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		imageSizeWidth = metrics.widthPixels / columnNum;
		// Example: a 1080 px wide screen gives 540 px width, and with ratio 1.78f the height is
		// 540 * 9 / 16 = 303 in integer arithmetic.
		imageSizeHeight = mAspectRatio == 1.78f ? imageSizeWidth * 9 / 16 : imageSizeWidth;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Requires the clicked view's context to be a BaseActivity, because the cast below has no
		// fallback.
		ImagePagerFragment imagePagerFragment = ImagePagerFragment.newInstance(pics, position, 3);
		((BaseActivity) view.getContext()).PushFragmentToDetails(imagePagerFragment);
	}
}
