/*
 * Builds dialogs in code: a progress dialog, bottom dialogs, bottom sheets of options, grid
 * pickers, a share dialog and a location prompt. showProgressDialog, createRecyclerDialog,
 * createShareDialog and askGeolocation show their dialog themselves, while the other builders
 * return it unshown for the caller to show. Every option-sheet builder ends in
 * createSheetWithCancel, which makes the cancel view dismiss the sheet. Option rows come from
 * BottomSheetAdapter, which uses string resource ids and BottomSheetHolder rows, and the rows are
 * either inflated from a layout or built by createItemView.
 */
package com.soldenor.mlplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.lang.reflect.Method;

/**
 * 各种对话框的创建
 */
public class DialogUtils {

    /**
     * Returns a builder with nothing set; askGeolocation adds its message and buttons to it.
     */
    public static AlertDialog.Builder createAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * 显示等待对话框
     */
    public static Dialog showProgressDialog(Context context, String msg, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        // padding_normal is used both around the whole row and as the gap between the spinner and
        // the text.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        // With a null or empty message, only the spinner is shown.
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            text.setText(msg);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(layout);
        // cancelable decides whether the back button can cancel; a touch outside never cancels,
        // and cancelListener runs only on a cancel.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is already showing when returned, so the caller must dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * 底部弹出的对话框
     */
    public static Dialog createBottomDialog(Context context, View view) {
        // Returned without being shown.
        return new DialogBotttomUtils(context, view);
    }

    public static BottomSheetDialogCustom createBottomSheetDialog(Context context, View view) {
        // No cancel button is wired here; the opening state is set by BottomSheetDialogCustom
        // itself.
        BottomSheetDialogCustom dialog = new BottomSheetDialogCustom(context);
        dialog.setContentView(view);
        return dialog;
    }

    public static BottomSheetDialogCustom createBottomSheetDialog(Context context, BottomSheetAdapter adapter) {
        // Passing a null title means no title row is added.
        return createBottomSheetDialogWithTitle(context, adapter, null);
    }

    /**
     * 选项列表在layoutId中的id为recyclerView，取消按钮id为btnCancel
     */
    public static BottomSheetDialogCustom createBottomSheetDialog(Context context, BottomSheetAdapter adapter, int layoutId) {
        // Inflated with no parent, so any layout_ attributes on the layout's root are ignored.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // A missing recyclerView id makes the next line throw, so the layout must contain that id.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // If btnCancel is absent, findViewById returns null and createSheetWithCancel skips the
        // click wiring.
        return createSheetWithCancel(context, view, view.findViewById(R.id.btnCancel));
    }

    public static BottomSheetDialogCustom createBottomSheetDialogWithTitle(Context context, BottomSheetAdapter adapter, String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The title reuses the option-row style but in gray and with no click listener.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = BottomSheetHolder.createItemView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.GRAY);
            layout.addView(titleView);
        }
        // The option list stacks under the title and above the cancel row in the vertical layout.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView);
        // The cancel row is set apart from the options by a top margin of padding_normal_less and
        // is full width because of the params passed.
        TextView cancel = BottomSheetHolder.createItemView(context);
        cancel.setText(R.string.cancel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal_less);
        layout.addView(cancel, lp);
        return createSheetWithCancel(context, layout, cancel);
    }

    /**
     * Common final step for every option-sheet builder: builds the sheet around view and makes
     * cancel dismiss it.
     */
    private static BottomSheetDialogCustom createSheetWithCancel(Context context, View view, View cancel) {
        final BottomSheetDialogCustom dialog = createBottomSheetDialog(context, view);
        // A null cancel view still gives a working sheet, but with nothing wired for dismissal.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * 以网格显示分类选择的对话框。适配器若有setCateDialog(Dialog)，会拿到该对话框以便选中后关闭。
     */
    public static Dialog createRecyclerDialog(Context context, RecyclerView.Adapter adapter, int col) {
        // The grid is built the same way as in createRecyclerDialogWithPaid, with col columns.
        RecyclerView recyclerView = createGrid(context, adapter, col);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(recyclerView).create();
        try {
            // getMethod finds only public methods, including inherited ones. The dialog is handed
            // over before show, so the adapter can dismiss it once a choice is made.
            Method method = adapter.getClass().getMethod("setCateDialog", Dialog.class);
            method.invoke(adapter, dialog);
        } catch (Exception ignored) {
        }
        // Shown before returning; the returned dialog is the same one given to the adapter.
        dialog.show();
        return dialog;
    }

    /**
     * 打赏积分的对话框，显示当前积分与可选积分网格
     */
    public static AlertDialog.Builder createRecyclerDialogWithPaid(Context context, RecyclerView.Adapter adapter, int col, int integral) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        text.setPadding(padding, padding, padding, 0);
        // The current points are shown above the grid as the label, a colon and the number, for
        // example "label: 120".
        text.setText(context.getString(R.string.my_study_integral) + ": " + integral);
        layout.addView(text);
        layout.addView(createGrid(context, adapter, col));
        // Returns a builder with only a title and view set; the caller adds buttons and shows it.
        return new AlertDialog.Builder(context).setTitle(R.string.forum_post_pay).setView(layout);
    }

    private static RecyclerView createGrid(Context context, RecyclerView.Adapter adapter, int col) {
        RecyclerView recyclerView = new RecyclerView(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        recyclerView.setPadding(padding, padding, padding, padding);
        // col must be at least 1, because GridLayoutManager rejects smaller span counts.
        recyclerView.setLayoutManager(new GridLayoutManager(context, col));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * 分享对话框：缩略图、标题、描述和附言输入框
     *
     * @return 附言输入框
     */
    public static EditText createShareDialog(Context context, String image, int defImage, String title,
                                             String desc, DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancelListener) {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        LinearLayout content = new LinearLayout(context);
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // The placeholder is set before any load, so it shows while loading and stays in place
        // when image is empty.
        imageView.getHierarchy().setPlaceholderImage(defImage);
        if (!TextUtils.isEmpty(image)) {
            imageView.setImageURI(Uri.parse(image));
        }
        // The thumbnail is a square with sides of li_height_small.
        int size = context.getResources().getDimensionPixelOffset(R.dimen.li_height_small);
        content.addView(imageView, new LinearLayout.LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // Both title and description are limited to two lines so long text cannot stretch the
        // dialog.
        titleView.setMaxLines(2);
        texts.addView(titleView);
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = new TextView(context);
            descView.setText(desc);
            descView.setMaxLines(2);
            descView.setTextColor(Color.GRAY);
            texts.addView(descView);
        }
        // Zero width with weight 1 lets the text column take all the width the thumbnail leaves.
        content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(content);

        EditText editText = new EditText(context);
        layout.addView(editText);

        // Shown right away; only the note field is returned, so the caller reads its text inside
        // okListener.
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.share, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
        return editText;
    }

    /**
     * When given to BottomSheetAdapter, it replaces the default text binding for every row.
     */
    public interface BottomBindViewCallBack {
        void onBindViewHolder(BottomSheetHolder holder, int position);
    }

    public static class BottomSheetHolder extends XRecyclerView.ViewHolder {
        public TextView btn;

        public BottomSheetHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            // Rows inflated from a layout use their child with id btn; otherwise the row view
            // itself must be a TextView for the cast to succeed.
            View v = itemView.findViewById(R.id.btn);
            btn = (TextView) (v != null ? v : itemView);
            // Clicks on the row are reported to the listener passed in by the adapter.
            setOnItemClickListener(listener);
        }

        /**
         * Builds a centered, padded, white TextView with RecyclerView params so it can serve as a
         * row. The title and cancel views in createBottomSheetDialogWithTitle reuse it.
         */
        static TextView createItemView(Context context) {
            TextView textView = new TextView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return textView;
        }
    }

    /**
     * 底部选项列表的适配器，每项是一个字符串资源id
     */
    public static class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetHolder> {
        /**
         * Replaceable through updateStrId; a null array gives an empty list.
         */
        private int[] strIds;
        private final XRecyclerView.OnItemClickListener listener;
        private final BottomBindViewCallBack callBack;
        private final int layoutId;

        public BottomSheetAdapter(Context context, XRecyclerView.OnItemClickListener listener, int[] strIds,
                                  BottomBindViewCallBack callBack) {
            // Layout id 0 means rows are built by createItemView instead of inflated.
            this(context, listener, strIds, callBack, 0);
        }

        /**
         * @param layoutId 选项布局，其中按钮id为btn
         */
        public BottomSheetAdapter(Context context, XRecyclerView.OnItemClickListener listener, int[] strIds,
                                  BottomBindViewCallBack callBack, int layoutId) {
            this.listener = listener;
            this.strIds = strIds;
            this.callBack = callBack;
            this.layoutId = layoutId;
        }

        public void updateStrId(int[] strIds) {
            this.strIds = strIds;
            // Refreshes the whole list, since the new array may differ in length and content.
            notifyDataSetChanged();
        }

        /**
         * Returns the string resource id at position; strIds must be non-null and position in
         * range.
         */
        public int getItem(int position) {
            return strIds[position];
        }

        @Override
        public BottomSheetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A non-zero layoutId is inflated against the parent without attaching it, so its
            // layout params apply; 0 falls back to a built TextView.
            View view = layoutId != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
                    : BottomSheetHolder.createItemView(parent.getContext());
            return new BottomSheetHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(BottomSheetHolder holder, int position) {
            // A callback takes over binding entirely, so it must set the row text itself.
            if (callBack != null) {
                callBack.onBindViewHolder(holder, position);
            } else {
                holder.btn.setText(strIds[position]);
            }
        }

        @Override
        public int getItemCount() {
            return strIds == null ? 0 : strIds.length;
        }
    }

    /**
     * 网页请求定位时询问用户，拒绝或取消都不给定位
     */
    public static void askGeolocation(Context context, final String origin, final GeolocationPermissionsCallback callback) {
        // With no context there is nothing to show a dialog in, so the request is refused at once.
        if (context == null) {
            callback.invoke(origin, false, false);
            return;
        }
        // OK, Cancel and a cancel by back or outside touch each answer the callback. Only OK
        // grants the request, and the third argument is false on every path.
        createAlertDialog(context)
                .setMessage(origin + " wants to use your location.")
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .create().show();
    }
}
