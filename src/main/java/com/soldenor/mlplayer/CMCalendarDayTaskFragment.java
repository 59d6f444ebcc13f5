/*
 * Shows the agenda activities of one selected day as a timeline list, with buttons that step the
 * day back or forward. The chosen day lives in mDate (yyyy-MM-dd, sent with each request) and
 * calendar (drives the yyyy/MM/dd label). A list refresh reaches MyAdapter.onRefresh, which asks
 * CMAgendaList for that day; the list calls back into OnUpdateDataFinish to end the load
 * indicator. Loading waits until the page is selected and the project's isRequest flag is set,
 * with mNeedLoad carrying a deferred request into onActivityCreated. Tapping a row opens a detail
 * fragment for result, and its return triggers a reload.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMAgendaList;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAgendaActivityItem;
import com.soldenor.mlplayer.teachform.CMFormGuideFragment;
import com.soldenor.mlplayer.teachform.CMFormListFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CMCalendarDayTaskFragment extends PageFragment implements
        BaseActivity.OnFragmentResultListener {

    /**
     * Request code passed to startDialogFragmentForResult when a row is opened, and matched in
     * onFragmentResult to reload the list on return.
     */
    public static final int REQUEST_INFO_DATA = 10;
    /**
     * Created only when null, so the same adapter and its today's-date snapshot survive view
     * recreation.
     */
    private MyAdapter mAdapter = null;
    private XRecyclerView mlistView = null;
    /**
     * Created lazily by LoadData and cancelled in onDestroyView, so an in-flight request does not
     * outlive the view.
     */
    private CMAgendaList mAgendaList = null;
    /**
     * Set by onSelected when the page is selected before its view exists or before isRequest is
     * set; onActivityCreated clears it and performs the load.
     */
    private boolean mNeedLoad = false;

    TextView left_btn;
    TextView text_calendar;
    TextView right_btn;
    ViewGroup dayLayout;
    /**
     * Day to request, in yyyy-MM-dd form; an empty value is replaced with the current date by
     * LoadData or updateTitle before use.
     */
    String mDate = "";

    /**
     * Day shown in the label. It is null until the first button press or updateTitle, and reset to
     * null in onDestroyView, so a button press while it is null starts from the current date
     * rather than from mDate.
     */
    Calendar calendar = null;

    /**
     * Stores the id under the "id" argument key so it is kept when the fragment is recreated.
     */
    public static CMCalendarDayTaskFragment newInstance(String id) {
        CMCalendarDayTaskFragment fragment = new CMCalendarDayTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; views are looked up in onActivityCreated, once getView() is
        // available.
        return inflater.inflate(R.layout.ui_everyday_task, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }

        left_btn = (TextView) getView().findViewById(R.id.left_btn);
        text_calendar = (TextView) getView().findViewById(R.id.text_calendar);
        right_btn = (TextView) getView().findViewById(R.id.right_btn);
        dayLayout = (ViewGroup) getView().findViewById(R.id.dayLayout);
        // Moves the shown day back by one. The label uses the slash pattern and mDate the dash
        // pattern, so both are reformatted from the same calendar before the list reloads for the
        // new mDate.
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == calendar) {
                    calendar = Calendar.getInstance();
                }
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                text_calendar.setText(sdf.format(calendar.getTime()));
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                mDate = sdf.format(calendar.getTime());

                if (mlistView != null) {
                    mlistView.refreshData();
                }
            }
        });
        // Same as the left button, but one day forward.
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == calendar) {
                    calendar = Calendar.getInstance();
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                text_calendar.setText(sdf.format(calendar.getTime()));
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                mDate = sdf.format(calendar.getTime());
                if (mlistView != null) {
                    mlistView.refreshData();
                }
            }
        });
        if (mAdapter == null)
            mAdapter = new MyAdapter();

        // The adapter is registered as the list's refresh and load-more listener, so list
        // refreshes end up in MyAdapter.onRefresh and onLoadMore.
        mlistView = (XRecyclerView) getView().findViewById(R.id.xRecyclerView);
        mlistView.addItemDecoration(null);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        mlistView.setEnableAnim(false);

        // Performs a load deferred by onSelected. Posting runs it after the current layout pass,
        // and the null check skips it if the view was destroyed in the meantime.
        if (mNeedLoad && CMGlobal.getInstance().mCMLearnProject.isRequest) {
            mNeedLoad = false;
            mlistView.post(new Runnable() {
                @Override
                public void run() {
                    if (mlistView != null) {
                        updateTitle();
                        mlistView.refreshData();
                    }
                }
            });
        }
    }

    /**
     * Acts only when nested in CMLearningCalendarFragment: shows the day bar, takes the parent's
     * reqeustDate as mDate and parses it into calendar. An empty value means the current date; if
     * parsing fails, calendar stays at the current time while mDate keeps the unparsed text.
     */
    public void updateTitle() {
        if(getParentFragment() instanceof CMLearningCalendarFragment){
            dayLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.taskLine).setVisibility(View.VISIBLE);
            mDate = ((CMLearningCalendarFragment)getParentFragment()).reqeustDate;
            calendar = Calendar.getInstance();
            if(TextUtils.isEmpty(mDate)){
                calendar.setTime(new Date());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                mDate = sdf.format(calendar.getTime());
            }else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    calendar.setTime(sdf.parse(mDate));
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
            // The label is always rebuilt from calendar, so it shows the parsed day, or the
            // current day when parsing failed.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String time = sdf.format(calendar.getTime());
                text_calendar.setText(time);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaching the adapter and nulling mlistView makes posted runnables and OnUpdateDataFinish
     * skip their work once the view is gone; any pending agenda request is cancelled after the
     * base teardown.
     */
    @Override
    public void onDestroyView() {
        if (mlistView != null) {
            mlistView.setAdapter(null);
            mlistView = null;
        }
        calendar = null;
        super.onDestroyView();
        if (mAgendaList != null)
            mAgendaList.Cancel();
    }

    /**
     * Loads right away if the view exists and the project's isRequest flag is set; otherwise it
     * only records the need, and onActivityCreated performs the load later.
     */
    @Override
    protected void onSelected() {
        if (getView() != null && CMGlobal.getInstance().mCMLearnProject.isRequest) {
            mNeedLoad = false;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (mlistView != null) {
                        updateTitle();
                        mlistView.refreshData();
                    }
                }
            });
        } else {
            mNeedLoad = true;
        }
    }

    /**
     * Reloads after the detail fragment opened with REQUEST_INFO_DATA returns, whatever resultCode
     * it gives; posting keeps the refresh out of the current callback.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INFO_DATA && mlistView != null && getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mlistView.refreshData();
                }
            });
        }
    }

    /**
     * Maps mAgendaList entries to timeline rows, receives CMAgendaList's completion callbacks, and
     * answers the list's refresh and load-more requests.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {
        /**
         * Today's year, month and day strings, taken once when the adapter is built; getSpanString
         * compares row dates against them to print the today label.
         */
        private String[] date = null;
        /**
         * Seven row types numbered 1 to 7 in sequence; pairs of them share a layout in
         * onCreateViewHolder and differ only in how onBindViewHolder fills the date, time and year
         * parts.
         */
        public static final int VIEW_TYPE_HEAD_YEAR = 1;
        public static final int VIEW_TYPE_HEAD = VIEW_TYPE_HEAD_YEAR + 1;
        public static final int VIEW_TYPE_NORMAL = VIEW_TYPE_HEAD + 1;
        public static final int VIEW_TYPE_CUT = VIEW_TYPE_NORMAL + 1;
        public static final int VIEW_TYPE_DAY_HEAD_YEAR = VIEW_TYPE_CUT + 1;
        public static final int VIEW_TYPE_DAY_HEAD = VIEW_TYPE_DAY_HEAD_YEAR + 1;
        public static final int VIEW_TYPE_DAY_NORMAL = VIEW_TYPE_DAY_HEAD + 1;

        public MyAdapter() {
            super();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            date = sdf.format(new Date()).split("-");
        }

        /**
         * Creates the agenda list on first use and registers this adapter for its callbacks, then
         * requests the first page for mDate, filling mDate with today if it is empty.
         */
        public void LoadData() {
            if (mAgendaList == null) {
                mAgendaList = new CMAgendaList();
                mAgendaList.SetListener(this);

            }
            if(TextUtils.isEmpty(mDate)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                mDate = sdf.format(Calendar.getInstance().getTime());
            }
            mAgendaList.RequestActivitytList(mDate);
        }

        /**
         * Each pair of year-header, header and normal types inflates the same layout; any other
         * value leaves view null.
         */
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = null;
            // 年份
            if (viewType == VIEW_TYPE_HEAD_YEAR || viewType == VIEW_TYPE_DAY_HEAD_YEAR) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_head_year, parent, false);
            } else if (viewType == VIEW_TYPE_HEAD || viewType == VIEW_TYPE_DAY_HEAD) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_head, parent, false);
            } else if (viewType == VIEW_TYPE_NORMAL || viewType == VIEW_TYPE_DAY_NORMAL) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task, parent, false);
                // cut
            } else if (viewType == VIEW_TYPE_CUT) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_task_cut, parent, false);
            }

            return new ViewHolder(view, viewType, onItemClickListener);
        }

        /**
         * Relies on mAgendaList being set; getItemCount reports zero while it is null, so the list
         * does not ask for items before then.
         */
        public CMItem getItem(int position) {
            return mAgendaList.get(position);
        }

        /**
         * Sorts rows by whether Utils.compileWithTime(mDate, beginDate) holds for them and for the
         * row before. Trace for rows that match, match, don't, don't: HEAD, NORMAL, DAY_HEAD,
         * DAY_NORMAL. A matching row after a non-matching one gets DAY_HEAD_YEAR.
         */
        @Override
        public int getItemViewType(int position) {
            String beginDate = ((TAgendaActivityItem) getItem(position)).GetBeginDate();
            boolean isTody = Utils.compileWithTime(mDate, beginDate);
            if (position == 0) {
                // 第一项
                if (!TextUtils.isEmpty(beginDate) && isTody)
                    return VIEW_TYPE_HEAD;
                else
                    return VIEW_TYPE_DAY_HEAD;
            }
            String beginDatePosition = ((TAgendaActivityItem) getItem(position - 1)).GetBeginDate();
            // 上一项与所选日期匹配
            if (!TextUtils.isEmpty(beginDatePosition) && Utils.compileWithTime(mDate, beginDatePosition)) {
                if (!TextUtils.isEmpty(beginDate) && isTody)
                    return VIEW_TYPE_NORMAL;
                else
                    return VIEW_TYPE_DAY_HEAD;
            }
            if (!TextUtils.isEmpty(beginDate) && isTody)
                return VIEW_TYPE_DAY_HEAD_YEAR;
            return VIEW_TYPE_DAY_NORMAL;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Holders are recycled, so every colour, image, visibility and selection state is
            // reset to the default look before the item's state changes it.
            final TAgendaActivityItem item = (TAgendaActivityItem) getItem(position);
            int type = getItemViewType(position);
            holder.textTitle.setTextColor(getResources().getColor(R.color.text_dark));
            holder.textTime.setTextColor(getResources().getColor(R.color.text_light));
            holder.point.setImageResource(R.drawable.recent_point_round_h);
            holder.line2.setVisibility(View.VISIBLE);
            holder.line2.setSelected(true);
            holder.line1.setSelected(true);
            // Per the comment below, status 0 or 2 with a user status other than 2 dims the title,
            // point and upper line; user status 2 always switches to the completed point.
            int status = item.GetStatus();
            int iUserStatus = item.GetUserStatus();
            // 未开始或已结束且未完成
            if (status == 0 || status == 2) {
                if (iUserStatus != 2) {
                    holder.point.setImageResource(R.drawable.recent_point_round_n);
                    holder.line1.setSelected(false);
                    holder.textTitle.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
            if (iUserStatus == 2) {
                holder.point.setImageResource(R.drawable.task_completed_point);
            }

            // A "form" item shows its own form flag text; every other flag is mapped to a label
            // through getTagStrByType.
            holder.textTitleflag.setText(item.GetFlag().equals("form") ? item.GetFormflag() : getResources().getString(getTagStrByType(item.GetFlag())));
            holder.textTitle.setText(item.GetTitle());
            holder.textEndTime.setVisibility(View.GONE);
            setBackgroundAndListener(holder.textTitleflag, item.GetFlag());

            // The end-time line stays hidden unless the item has an end date.
            String enddate = item.GetEndDate();
            if (!TextUtils.isEmpty(enddate)) {
                holder.textEndTime.setVisibility(View.VISIBLE);
                holder.textEndTime.setText(getString(R.string.end_time, enddate));
            }

            // Only for status 1 with an end date: calculateEndTime gives whole days left. Values
            // from 0 to 7 show the remaining-days text, such as over_time with 3; a negative value
            // or one above 7 shows the train_being text.
            holder.overtime.setVisibility(View.GONE);
            if (status == 1 && !TextUtils.isEmpty(enddate)) {
                long endtime = calculateEndTime(enddate);
                //过期或剩余超过7天不显示剩余时长
                if (endtime < 0 || endtime > 7) {
                    holder.overtime.setVisibility(View.VISIBLE);
                    holder.overtime.setText(getString(R.string.train_being));
                } else {
                    holder.overtime.setVisibility(View.VISIBLE);
                    holder.overtime.setText(getString(R.string.over_time, endtime));
                }
            }

            // Reformats "yyyy-MM-dd HH:mm" with a dash before the time, so splitting on "-" gives
            // exactly four parts: year, month, day and time. If parsing fails, dateStr stays empty
            // and the raw begin date is shown with no time.
            String dateStr = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date cDate = sdf.parse(item.GetBeginDate());
                sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                dateStr = sdf.format(cDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(dateStr) || dateStr.split("-").length != 4) {
                holder.textdate.setText(item.GetBeginDate());
                holder.textTime.setText("");
            } else {
                String[] dates = dateStr.split("-");
                // A NORMAL row follows a header row of the same group, so its date is left blank.
                if (type == VIEW_TYPE_NORMAL) {
                    holder.textdate.setText("");
                } else {
                    holder.textdate.setText(getSpanString(dates));
                }

                holder.textTime.setText(dates[3]);
            }

            // These type-specific overrides run after the generic date and time fill, so they win
            // over it.
            if (type == VIEW_TYPE_DAY_NORMAL) {
                holder.textdate.setText("");
                holder.textTime.setText("");
            } else if (type == VIEW_TYPE_DAY_HEAD) {
                holder.textdate.setText("");
                holder.textTime.setText(getString(R.string.continuouslyActivity));
                holder.textTime.setTextColor(getResources().getColor(R.color.text_dark));
            } else if (type == VIEW_TYPE_DAY_HEAD_YEAR) {
                holder.textdate.setText("");
                holder.fixTaskLine.setVisibility(View.VISIBLE);
                holder.yearLayout.setVisibility(View.GONE);
            }
            // 年份布局
            if (type == VIEW_TYPE_HEAD_YEAR) {
                holder.fixTaskLine.setVisibility(View.GONE);
                holder.yearLayout.setVisibility(View.VISIBLE);
                holder.textYear.setText(item.GetBeginDate().split("-")[0]
                        + getString(R.string.year));
            }

            // Connects rows into a timeline. If the next row is any header type, this row ends a
            // group: it gets a bottom margin and its lower line is hidden. A middle row keeps the
            // line, dimmed by the next item's state using the same rule as the point. The last row
            // gets the margin and hides the line.
            if (position != getItemCount() - 1
                    && (getItemViewType(position + 1) == VIEW_TYPE_DAY_HEAD
                    || getItemViewType(position + 1) == VIEW_TYPE_DAY_HEAD_YEAR
                    || getItemViewType(position + 1) == VIEW_TYPE_HEAD_YEAR
                    || getItemViewType(position + 1) == VIEW_TYPE_HEAD)) {
                // 底部
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0,
                        getActivity().getResources()
                                .getDimensionPixelOffset(R.dimen.padding_normal));
                holder.line2.setVisibility(View.INVISIBLE);

            } else if (position != getItemCount() - 1) {
                // 中间
                int statusPositiod = ((TAgendaActivityItem) (getItem(position + 1))).GetStatus();
                int iUserStatusPosiotion = ((TAgendaActivityItem) (getItem(position + 1))).GetUserStatus();
                // The same dimming rule as for this row's point: next item not completed and
                // status 0 or 2.
                if (iUserStatusPosiotion != 2 && (statusPositiod == 0 || statusPositiod == 2)) {
                    holder.line2.setSelected(false);
                } else {
                    holder.line2.setSelected(true);
                }

                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
                // 底部
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, getActivity()
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.padding_normal));
                holder.line2.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Returns whole days left before the end date, -1 once it has passed, and 0 when it ends
         * later today or the date can't be parsed. Trace: end two days ahead at 10:00, now 15:00;
         * midnight after the end day is 2 days 9 hours away, giving 2.
         */
        private long calculateEndTime(String enddate) {
            Date cEndDate = null;
            try {
                SimpleDateFormat sdfEnd = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                cEndDate = sdfEnd.parse(enddate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long overTime = 0;

            if (cEndDate != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(cEndDate);
                // Counting runs to the midnight that closes the end day, so any end time on a
                // given day counts the same for the day difference.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.add(Calendar.DAY_OF_MONTH, 1);

                Date now = new Date();

                long cha = c.getTimeInMillis() - now.getTime();
                // 时间差不大于0为过期
                if (cha > 0) {
                    // Only a gap longer than one full day yields days, truncated by integer
                    // division; a gap of at most one day keeps 0 and is checked again below.
                    if (cha > 24 * 60 * 60 * 1000) {
                        overTime = cha / (24 * 60 * 60 * 1000);
                    }

                } else {
                    overTime = -1;
                }

                // 当天时间 过期更新
                if (overTime == 0) {
                    Calendar cEnd = Calendar.getInstance();
                    cEnd.setTime(cEndDate);
                    Calendar cNew = Calendar.getInstance();
                    if (cEnd.get(Calendar.HOUR_OF_DAY) < cNew.get(Calendar.HOUR_OF_DAY))
                        overTime = -1;
                    else if (cEnd.get(Calendar.HOUR_OF_DAY) == cNew.get(Calendar.HOUR_OF_DAY) && cEnd.get(Calendar.MINUTE) < cNew.get(Calendar.MINUTE)) {
                        overTime = -1;
                    }
                }
            }

            return overTime;
        }

        @Override
        public int getItemCount() {
            // Zero before the first LoadData, so no binding touches the null list.
            return mAgendaList == null ? 0 : mAgendaList.size();
        }

        /**
         * Returns an empty string if fewer than three parts are given. A row dated today shows the
         * today text, styled in full; any other row shows the day part, then the month part and
         * the month suffix, with the style covering only the day digits.
         */
        private SpannableString getSpanString(String[] dates) {

            if (dates.length < 3)
                return new SpannableString("");
            SpannableString spanString = null;

            if (dates[0].equals(date[0])
                    && dates[1].equals(date[1]) && dates[2].equals(date[2])) {
                spanString = new SpannableString(
                        getString(R.string.today));
            }

            if (spanString == null) {
                spanString = new SpannableString(dates[2] + dates[1]
                        + getString(R.string.month));
                TextAppearanceSpan span = new TextAppearanceSpan(
                        getActivity(), R.style.text_body_dark);
                spanString.setSpan(span, 0, dates[2].length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            } else {
                TextAppearanceSpan span = new TextAppearanceSpan(
                        getActivity(), R.style.text_body_dark);
                spanString.setSpan(span, 0, spanString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            }

            return spanString;
        }

        @Override
        public void OnUpdateDataProgress(int percent) {

        }

        /**
         * Ignores results that arrive after the view is gone. Otherwise it ends the list's loading
         * state, reports the result code, and sets the parent's reqeustHours back to 0.
         */
        @Override
        public void OnUpdateDataFinish(int code) {
            if (getView() == null) {
                return;
            }


            mlistView.finishLoad(code);
            showCallbackMsg(code);

            if(getParentFragment() instanceof CMLearningCalendarFragment) {
                int hours = ((CMLearningCalendarFragment) getParentFragment()).reqeustHours;
                ((CMLearningCalendarFragment)getParentFragment()).reqeustHours = 0;
            }

        }

        /**
         * A pull or a refreshData call reloads the first page for the current mDate.
         */
        @Override
        public void onRefresh() {
            LoadData();
        }

        /**
         * Asks for the next page only while the agenda list exists and has not reached its end.
         */
        @Override
        public void onLoadMore() {
            if (hasMore()) {
                mAgendaList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return mAgendaList != null && !mAgendaList.IsEnd();
        }

        /**
         * Status 0 only shows a toast. An ended item (status 2) counts as expired unless its flag
         * is course, exercise or trainclass, or it is survey, exam or evaluation with user status
         * 2. Non-expired items and any "project" item open a detail fragment; an expired project
         * opens with canFeedBack false. Example: an ended, unfinished exam shows the endTask
         * toast.
         */
        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TAgendaActivityItem itemData = (TAgendaActivityItem) getItem(position);
                int iStatus = ((TAgendaActivityItem) (getItem(position))).GetStatus();
                int iUserStatus = ((TAgendaActivityItem) (getItem(position))).GetUserStatus();
                // 未开始
                if (iStatus == 0) {
                    toastShow(getString(R.string.noStartTask));
                    return;
                }
                // 已结束且不属于结束后仍可进入的类型
                boolean expired = iStatus == 2 && !itemData.GetFlag().equalsIgnoreCase("course")
                        && !itemData.GetFlag().equalsIgnoreCase("exercise")
                        && !(iUserStatus == 2 && itemData.GetFlag().equalsIgnoreCase("survey"))
                        && !(iUserStatus == 2 && itemData.GetFlag().equalsIgnoreCase("exam"))
                        && !itemData.GetFlag().equalsIgnoreCase("trainclass")
                        && !(iUserStatus == 2 && itemData.GetFlag().equalsIgnoreCase("evaluation"));
                if (!expired || itemData.GetFlag().equalsIgnoreCase("project")) {

                    String id = ((TAgendaActivityItem) (getItem(position))).GetActivityId();
                    Boolean canFeedBack = false;
                    if (!expired) {
                        canFeedBack = itemData.GetIsOperation();
                    }

                    BaseFragment fragment;

                    String flag = itemData.GetFlag();
                    String name;
                    // Survey and evaluation items open under a fixed result title; other flags use
                    // the item's own title.
                    if (!TextUtils.isEmpty(flag) && (flag.equalsIgnoreCase("survey") || flag.equalsIgnoreCase("evaluation"))) {
                        name = getString(R.string.survey_result);
                    } else {
                        name = itemData.GetTitle();
                    }

                    // A form item with GetHasChoostutor equal to 1 opens the form list; any other
                    // value opens the guide fragment with empty extra fields.
                    if ("form".equalsIgnoreCase(flag)) {
                        if (itemData.GetHasChoostutor() == 1) {
                            fragment = CMFormListFragment.newInstance(itemData.GetProjectID(), itemData.GetID(), name);
                        } else {
                            fragment = CMFormGuideFragment.newInstance(itemData.GetProjectID(), itemData.GetID(), "", "", "", name, "");
                        }
                    } else {
                        fragment = Utils.getFragmentByTypeAndID(
                                id,
                                flag,
                                name,
                                canFeedBack,
                                false,
                                iUserStatus == 2,
                                "");
                    }
                    // Opened for result with REQUEST_INFO_DATA so that onFragmentResult reloads
                    // the list on return; a null fragment opens nothing.
                    if (fragment != null)
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, REQUEST_INFO_DATA, CMCalendarDayTaskFragment.this);

                } else {
                    // 未完成过期的入口
                    toastShow(getString(R.string.endTask));
                }
            }
        };
    }

    /**
     * Looks up every row view once for all layouts. yearLayout, textYear and livePlaybackTag are
     * null-checked and stay null when the inflated layout lacks them; viewType records the type
     * the holder was created for.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        public int viewType = 0;
        public ViewGroup contentLayout = null;
        public ViewGroup pointLayout = null;
        public LinearLayout yearLayout = null;

        public TextView textYear = null;
        public TextView preTaskTag = null;
        public TextView livePlaybackTag = null;


        public TextView textTitle;
        public TextView textTitleflag;
        public TextView textEndTime;
        public TextView textdate;
        public TextView textTime;
        public TextView overtime;
        public ImageView point;
        public View line1;
        public View line2;
        public View fixTaskLine;

        public ViewHolder(View itemView, int vType, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            textTitle = (TextView) itemView
                    .findViewById(R.id.textTitle);
            textTitleflag = (TextView) itemView
                    .findViewById(R.id.textTitleflag);
            textEndTime = (TextView) itemView
                    .findViewById(R.id.textEndTime);
            textdate = (TextView) itemView
                    .findViewById(R.id.textdate);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
            preTaskTag = (TextView) itemView.findViewById(R.id.preTaskTag);
            overtime = (TextView) itemView.findViewById(R.id.overtime);
            pointLayout = (ViewGroup) itemView.findViewById(R.id.pointLayout);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.contentLayout);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
            point = (ImageView) itemView.findViewById(R.id.point);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            fixTaskLine = itemView.findViewById(R.id.fixTaskLine);

            View v = itemView.findViewById(R.id.yearLayout);
            if (v != null) {
                yearLayout = (LinearLayout) v;
            }
            v = itemView.findViewById(R.id.textYear);
            if (v != null) {
                textYear = (TextView) v;
            }
            this.viewType = vType;
            v = itemView.findViewById(R.id.livePlaybackTag);
            if (v != null) {
                livePlaybackTag = (TextView) v;
            }
            // Row taps go to the adapter's onItemClickListener together with the row position.
            setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Colours the tag's outline and text by flag, with theme_light for unknown flags. Matching is
     * exact and case-sensitive, so "Course" gets the default colour even though getTagStrByType
     * labels it as a course. It returns early when the fragment is not added, because resources
     * are then unavailable.
     */
    public void setBackgroundAndListener(TextView tvTitle,
                                         String flag) {
        if (!isAdded()) {
            return;
        }
        int color = 0;

        switch (flag) {
            case "news":
                color = getResources().getColor(R.color.idp_idptree_news);
                break;
            case "signin":
                color = getResources().getColor(R.color.idp_idptree_signin);
                break;
            case "course":
                color = getResources().getColor(R.color.idp_idptree_course);
                break;
            case "exam":
                color = getResources()
                        .getColor(R.color.idp_idptree_exam);
                break;
            case "exercise":
                color = getResources()
                        .getColor(R.color.idp_idptree_exercise);
                break;
            case "survey":
                color = getResources()
                        .getColor(R.color.idp_idptree_survey);
                break;
            case "live":
                color = getResources()
                        .getColor(R.color.idp_idptree_live);
                break;
            case "train":
            case "apply":
                color = getResources()
                        .getColor(R.color.idp_idptree_train);
                break;
            case "project":
                color = getResources()
                        .getColor(R.color.idp_idptree_project);
                break;
            case "evaluation":
                color = getResources().getColor(
                        R.color.idp_idptree_evaluation);
                break;
            case "specialtopic":
                color = getResources().getColor(
                        R.color.idp_idptree_specialtopic);
                break;
            case "form":
                color = getResources()
                        .getColor(R.color.idp_idptree_form);
                break;
            default:
                color = getResources().getColor(R.color.theme_light);
        }

        int colorWrite = getResources().getColor(R.color.text_revert);
        // The tag background must be a GradientDrawable; only its 1-pixel stroke colour is
        // changed, so the fill defined in the layout stays.
        GradientDrawable drawable = (GradientDrawable) tvTitle
                .getBackground();
        drawable.setStroke(1, color);
        tvTitle.setTextColor(color);
    }

    /**
     * Maps a flag to a label resource, ignoring case; empty or unknown flags give justempty. The
     * train branch uses contains, so any flag holding "train", such as "trainclass", maps to
     * my_train_project.
     */
    public static int getTagStrByType(String type) {
        //tag状态
        int res = R.string.justempty;
        if (TextUtils.isEmpty(type)) {
            return res;
        }
        if (type.equalsIgnoreCase("news")) {
            res = R.string.appNews;
        } else if (type.equalsIgnoreCase("signin")) {
            res = R.string.signin;
        } else if (type.equalsIgnoreCase("course")) {
            res = R.string.course_title;
        } else if (type.equalsIgnoreCase("exam")) {
            res = R.string.appExam;
        } else if (type.equalsIgnoreCase("exercise")) {
            res = R.string.exercisecategory;
        } else if (type.equalsIgnoreCase("survey")) {
            res = R.string.appSurvey;
        } else if (type.equalsIgnoreCase("live")) {
            res = R.string.live_title;
        } else if (type.contains("train") || type.equalsIgnoreCase("apply")) {
            res = R.string.my_train_project;
        } else if (type.equalsIgnoreCase("project")) {
            res = R.string.appProject;
        } else if (type.equalsIgnoreCase("evaluation")) {
            res = R.string.appEvaluation;
        } else if (type.equalsIgnoreCase("specialtopic")) {
            res = R.string.special_subject;
        } else if (type.equalsIgnoreCase("form")) {
            res = R.string.form;
        } else if (type.equalsIgnoreCase("more")) {
            res = R.string.more1;
        }
        return res;
    }
}
