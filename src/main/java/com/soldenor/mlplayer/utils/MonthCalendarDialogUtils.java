/*
 * Builds a centered dialog in code for picking a year and month. A header row steps the year down
 * or up, and a grid below lists twelve month cells. The year is held in mYear and shown by
 * mYearText, and setYear is the only place that changes them, so the two always agree. Each month
 * cell's holder gets the caller's listener, so the caller reads getYear() when a cell is clicked
 * and calls dismiss() itself.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 选择年月的对话框：顶部切换年份，下方12个月份格子
 */
public class MonthCalendarDialogUtils {

    private DialogCenterUtils mDialog;
    private int mYear;
    private TextView mYearText;

    public MonthCalendarDialogUtils(WeakReference<Activity> activityRef, int column,
                                    final XRecyclerView.OnItemClickListener listener) {
        // The weak reference must still hold the activity here, because the resources, views and
        // dialog are all built from it.
        Activity activity = activityRef.get();
        // Starts at the current calendar year, and the arrows can move it with no lower or upper
        // bound.
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.padding_normal);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView pre = createText(activity, "<", padding);
        mYearText = createText(activity, String.valueOf(mYear), padding);
        TextView next = createText(activity, ">", padding);
        head.addView(pre);
        // A zero width with weight 1 gives the year label all the space between the two arrows,
        // which keeps the arrows at the edges.
        head.addView(mYearText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        head.addView(next);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYear(mYear - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYear(mYear + 1);
            }
        });
        root.addView(head);

        RecyclerView monthList = new RecyclerView(activity);
        // column sets how many month cells share a row; with 3, the twelve months fill four rows.
        monthList.setLayoutManager(new GridLayoutManager(activity, column));
        monthList.setAdapter(new RecyclerView.Adapter<XRecyclerView.ViewHolder>() {
            @Override
            public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                XRecyclerView.ViewHolder holder = new XRecyclerView.ViewHolder(createText(parent.getContext(), "", parent.getResources().getDimensionPixelOffset(R.dimen.padding_normal)));
                holder.setOnItemClickListener(listener);
                return holder;
            }

            // Positions start at zero, so cell 0 reads as month 1 followed by the month string,
            // and cell 11 reads as month 12.
            @Override
            public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText((position + 1) + holder.itemView.getContext().getString(R.string.month));
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });
        root.addView(monthList);

        // The dialog is created once here and show and dismiss reuse it, so a changed year is
        // still there the next time it is shown.
        mDialog = new DialogCenterUtils(activity, root, true);
    }

    private static TextView createText(android.content.Context context, String text, int padding) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        return textView;
    }

    private void setYear(int year) {
        mYear = year;
        mYearText.setText(String.valueOf(year));
    }

    /**
     * Returns the year now shown in the header, including any arrow changes made since
     * construction.
     */
    public int getYear() {
        return mYear;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
