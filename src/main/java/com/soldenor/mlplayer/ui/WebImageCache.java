package com.soldenor.mlplayer.ui;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small view and time helpers: child views looked up once and kept in the parent's tag,
 * and the current time as text.
 */
public class WebImageCache {

    /** The child of view with the given id, found once and then kept in view's tag. */
    @SuppressWarnings("unchecked")
    public static View get(View view, int id) {
        SparseArray<View> holder;
        if (view.getTag() instanceof SparseArray) {
            holder = (SparseArray<View>) view.getTag();
        } else {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }

    /** Now, in the given date pattern or, if empty, as yyyy-MM-dd HH:mm:ss. */
    public static String createTimestamp(String pattern) {
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault())
                .format(new Date());
    }
}
