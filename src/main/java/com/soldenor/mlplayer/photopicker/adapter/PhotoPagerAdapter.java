/*
 * Pages full-screen photos. Each page is a new Fresco view that loads the photo's path, using the
 * thumbnail as a low-resolution placeholder when one is set. The view itself serves as the page
 * key.
 */
package com.soldenor.mlplayer.photopicker.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.soldenor.mlplayer.photopicker.entity.Photo;

import java.util.List;

/**
 * 大图浏览的分页适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final List<Photo> paths;

    public PhotoPagerAdapter(List<Photo> paths) {
        this.paths = paths;
    }

    private static Uri toUri(String path) {
        return path.contains("://") ? Uri.parse(path) : Uri.parse("file://" + path);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Photo photo = paths.get(position);
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        String thumb = photo.getThumbUrl();
        // A null or empty thumbnail skips the low-resolution request, so only the full image
        // loads.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(TextUtils.isEmpty(thumb) ? null : ImageRequest.fromUri(toUri(thumb)))
                .setImageRequest(ImageRequest.fromUri(toUri(photo.getPath())))
                .setOldController(imageView.getController())
                .build());
        // The page is added at full size and returned as the key that isViewFromObject compares by
        // identity.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages instead of
        // keeping stale ones.
        return POSITION_NONE;
    }
}
