/*
 * Shows a timeline of reading records in a pull-to-refresh, load-more list, grouping entries under
 * year headers, day headers and day separators. The fragment owns a CMReadingRecordsList and
 * registers itself as its update listener. The nested RecordAdapter serves as both the list's
 * adapter and its refresh and load-more listener, forwarding those gestures to the records list.
 * When the list reports a finished update through OnUpdateDataFinish, the fragment ends the list's
 * loading state and rebinds every row. Row type is decided by comparing each record's read date
 * with the previous record's, or with the current year for the first row.
 */
package com.soldenor.mlplayer.coreading;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.business.CMReadingRecordsList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReadingRecordsItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CMReadRecordFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    CMReadingRecordsList mRecordList;
    private RecordAdapter mRecordAdapter;
    private XRecyclerView mlistView = null;

    /**
     * Arguments are attached as an empty Bundle, so the fragment reads no launch parameters.
     */
    public static CMReadRecordFragment newInstance() {
        CMReadRecordFragment f = new CMReadRecordFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_record_read, container, false);
        return view;
    }

    /**
     * The records list, the list view reference and the adapter are each created only when still
     * null, so a recreated view reuses the records already loaded. The listener is set again on
     * every call so update callbacks reach this instance.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mRecordList==null){
            mRecordList = new CMReadingRecordsList();
        }
        mRecordList.SetListener(this);

        if (mlistView==null){
            mlistView = (XRecyclerView) getView().findViewById(R.id.readRecyclerView);
        }
        if (mRecordAdapter==null){
            mRecordAdapter = new RecordAdapter();
        }
        mlistView.setmIXListViewListener(mRecordAdapter);
        mlistView.addItemDecoration(null);
        mlistView.setAdapter(mRecordAdapter);
        if (mlistView != null) {
            // Posting defers the initial refreshData until after this callback returns, so it runs
            // once the list has its adapter and listener attached.
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
    }

    /**
     * One holder class serves all four row layouts; findViewById yields null for ids a layout
     * lacks, so yearLayout and textYear stay null except in layouts that contain them.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        public ViewGroup contentLayout;
        public TextView textTitle, textEndTime, textdate,textTime;
        public ViewGroup pointLayout;
        public LinearLayout yearLayout;
        public TextView textYear;
        public ImageView point;
        public View line1, line2,fixTaskLine;
        /**
         * Stores the type the holder was created for; binding uses getItemViewType instead.
         */
        public int viewType = 0;

        public ViewHolder(View view, int viewType, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textEndTime = view.findViewById(R.id.textEndTime);
            textdate = view.findViewById(R.id.textdate);
            textTime = view.findViewById(R.id.textTime);

            pointLayout = view.findViewById(R.id.pointLayout);
            contentLayout = view.findViewById(R.id.contentLayout);

            point = view.findViewById(R.id.point);

            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);

            fixTaskLine = view.findViewById(R.id.fixTaskLine);
            //年
            View year = view.findViewById(R.id.yearLayout);
            if (year != null) {
                yearLayout = (LinearLayout) year;
            }
            TextView textYear = view.findViewById(R.id.textYear);
            if (textYear != null) {
                this.textYear = textYear;
            }
            this.viewType = viewType;
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Row types are derived from neighbouring read dates rather than stored, so inserting or
     * reloading records can change the type of the following row.
     */
    public class RecordAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {


        public static final int VIEW_TYPE_TASKS_HEAD_YEAR = 5;
        public static final int VIEW_TYPE_TASKS_HEAD = 6;
        public static final int VIEW_TYPE_TASKS_NORMAL = 7;
        public static final int VIEW_TYPE_TASKS_CUT = 8;
        /**
         * Today's year, month and day as zero-padded strings, captured once when the adapter is
         * built and compared field by field in getSpanString.
         */
        private String[] date = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;

        public RecordAdapter() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.format(new Date()).split("-");

            // The shared click listener opens CMCourseInfoFragment for the clicked record's course
            // id; it requires the host activity to be a BaseActivity.
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, getItem(position).GetCourseId(), 0);
                    ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

                }
            };
        }

        /**
         * Each view type inflates its own layout, and an unknown type falls back to the content
         * layout used by normal rows.
         */
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = null;
            switch (viewType) {
                case VIEW_TYPE_TASKS_HEAD_YEAR:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_record_year, parent, false);
                    return new ViewHolder(convertView, viewType, onItemClickListener);
                case VIEW_TYPE_TASKS_HEAD:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_record_head, parent, false);
                    return new ViewHolder(convertView, viewType, onItemClickListener);
                case VIEW_TYPE_TASKS_NORMAL:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_record_content, parent, false);
                    return new ViewHolder(convertView, viewType, onItemClickListener);
                case VIEW_TYPE_TASKS_CUT:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_record_cut, parent, false);
                    return new ViewHolder(convertView, viewType, onItemClickListener);
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_record_content, parent, false);
                    return new ViewHolder(convertView, viewType, onItemClickListener);
            }
        }

        /**
         * Colours, images, line states and text are set on every bind because holders are recycled
         * between positions and would otherwise keep the previous row's state.
         */
        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            ViewHolder viewHolder = (ViewHolder) holder;
            TReadingRecordsItem item = getItem(position);
            if (item == null) {
                return;
            }

            int viewType = getItemViewType(position);
            viewHolder.textTitle.setTextColor(getResources().getColor(R.color.text_dark));
            viewHolder.textdate.setTextColor(getResources().getColor(R.color.text_dark));
            viewHolder.textTime.setTextColor(getResources().getColor(R.color.text_dark));
            viewHolder.point.setImageResource(R.drawable.recent_point_round_h);
            viewHolder.line2.setVisibility(View.VISIBLE);

            viewHolder.line2.setSelected(true);
            viewHolder.line1.setSelected(true);
            viewHolder.point.setImageResource(R.drawable.recent_point_round_n);
            viewHolder.line1.setSelected(false);

            viewHolder.textTitle.setText(item.GetTitle());
            viewHolder.textEndTime.setVisibility(View.VISIBLE);
            String time = "";
            // A read date in the form yyyy-MM-dd HH:mm is rewritten as yyyy-MM-dd-HH:mm, so
            // splitting on hyphens yields exactly four parts: year, month, day and the HH:mm time.
            // On a parse failure time stays empty and the else branch below runs.
            try {
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date parse = format1.parse(item.GetReadDate());
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                time = format2.format(parse);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Normal rows share their day with the row above, so their date label is cleared;
            // header and separator rows get the day label from getSpanString.
            if (!TextUtils.isEmpty(time) && time.split("-").length == 4) {
                String[] times = time.split("-");
                if (viewType == VIEW_TYPE_TASKS_NORMAL) {
                    viewHolder.textdate.setText("");
                } else {
                    viewHolder.textdate.setText(getSpanString(times));
                }
                viewHolder.textTime.setText(times[3]);
            } else {
                //如果服务器给的Str错误的时间，也需要显示。
                viewHolder.textdate.setText(item.GetReadDate());
                viewHolder.textTime.setText("");
            }
            viewHolder.textTime.setVisibility(View.GONE);

            viewHolder.textdate.setVisibility(View.VISIBLE);
            // For a year header the year is the text before the first hyphen of the raw read date,
            // followed by the localized year word.
            if (viewType == VIEW_TYPE_TASKS_HEAD_YEAR) {
                viewHolder.fixTaskLine.setVisibility(View.GONE);
                viewHolder.yearLayout.setVisibility(View.VISIBLE);
                String temp = item.GetReadDate();
                String tempTime = temp.split("-")[0];
                viewHolder.textYear.setText(tempTime + getString(R.string.year));
            }


            // A row followed by a year or day header, and the last row, gets a bottom margin of
            // padding_normal and hides line2, ending the visual group. Any other row gets no
            // margin, so the connecting line runs into the next row of the same day.
            if (position != getItemCount() - 1) {
                int viewTypeNext = getItemViewType(position + 1);
                if (viewTypeNext == VIEW_TYPE_TASKS_HEAD_YEAR || viewTypeNext == VIEW_TYPE_TASKS_HEAD) {
                    //如果是下一项是新的年份，或者是新的一天,给个统一的间距
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    params.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_normal));
                    viewHolder.line2.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.line2.setSelected(false);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);

                }
            } else {
                //这种是最后一项的
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                params.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_normal));
                viewHolder.line2.setVisibility(View.INVISIBLE);
            }
            viewHolder.textTitle.setText(item.GetBookName());
            viewHolder.textEndTime.setText(item.GetReadDate());
        }

        /**
         * The first row is a year header when its read date falls in a year other than the current
         * one, and a day header otherwise, including when the date fails to parse. Later rows
         * compare with the previous record: both dates empty gives a normal row, one empty gives a
         * day header. A false result from Utils.compileWithYear gives a year header; otherwise a
         * true result from Utils.compileWithTime gives a normal row and a false one gives a
         * separator.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                //如果是第一条数据。
                try {
                    // The pattern covers only the date part; SimpleDateFormat.parse(String) stops
                    // after the matched prefix, so a trailing HH:mm is ignored.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date parse = format.parse(getItem(position).GetReadDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(parse);
                    Calendar end = Calendar.getInstance();
                    Date date = new Date();
                    end.setTime(date);
                    if (calendar.get(Calendar.YEAR) != end.get(Calendar.YEAR)) {
                        //如果阅读时间不是今年，那么就是不同年份的Head
                        return VIEW_TYPE_TASKS_HEAD_YEAR;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return VIEW_TYPE_TASKS_HEAD;
            }
            String lastTime = getItem(position - 1).GetReadDate();
            String currentTime = getItem(position).GetReadDate();

            if (TextUtils.isEmpty(lastTime) && TextUtils.isEmpty(currentTime)) {
                return VIEW_TYPE_TASKS_NORMAL;
            }
            if (TextUtils.isEmpty(lastTime) || TextUtils.isEmpty(currentTime)) {
                return VIEW_TYPE_TASKS_HEAD;
            }

            //两个阅读时间都有，分年份不同、同一天和不同天

            if (!Utils.compileWithYear(lastTime, currentTime)) {
                //如果不在同一年
                return VIEW_TYPE_TASKS_HEAD_YEAR;
            } else {
                //判断是否在同一天
                if (Utils.compileWithTime(lastTime, currentTime)) {
                    return VIEW_TYPE_TASKS_NORMAL;
                } else return VIEW_TYPE_TASKS_CUT;
            }
        }

        public TReadingRecordsItem getItem(int position) {
            return mRecordList.get(position);
        }

        /**
         * Zero rows are reported until the records list exists, so the list can be laid out before
         * onActivityCreated builds it.
         */
        @Override
        public int getItemCount() {
            return mRecordList == null ? 0 : mRecordList.size();
        }

        @Override
        public void onRefresh() {
            mRecordList.RequestReadingRecordsList();
        }

        @Override
        public void onLoadMore() {
            mRecordList.RequestMore();
        }

        /**
         * More pages are offered until the records list reports its end.
         */
        @Override
        public boolean hasMore() {
            return mRecordList.IsEnd() ? false : true;
        }

        /**
         * Returns the localized today string when year, month and day all match the adapter's
         * captured date. Otherwise it joins the day, the month and the month word, styling only
         * the day digits. For example, a day part of length 2 styles characters 0 to 2. Fewer than
         * three parts gives an empty string.
         */
        private SpannableString getSpanString(String[] times) {
            if (times.length < 3) {
                return new SpannableString("");
            }
            SpannableString string = null;
            int length;
            if (times[0].equals(date[0]) && times[1].equals(date[1]) && times[2].equals(date[2])) {
                string = new SpannableString(getString(R.string.today));
            }
            if (string == null) {
                string = new SpannableString(times[2] + times[1] + getString(R.string.month));
                length = times[2].length();
                string.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_body_dark), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                string.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_body_dark), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return string;
        }
    }


    /**
     * The early return skips callbacks that arrive after the fragment's view is gone, since the
     * list view and adapter belong to that view. Ending the load state comes before the rebind,
     * and the flag is also passed to showCallbackMsg for user feedback.
     */
    @Override
    public void OnUpdateDataFinish(int flag) {
        if (getView() == null) {
            return;
        }
        mlistView.finishLoad(flag);
        mRecordAdapter.notifyDataSetChanged();
        showCallbackMsg(flag);
    }

    @Override
    public void OnUpdateDataProgress(int flag) {

    }
}
