/*
 * Shows the user's study-hour records for a chosen date range: a scrolling list whose title bar
 * fades in as it scrolls, plus a panel of year, month and day wheels for picking the start and end
 * dates. onActivityCreated binds the views, builds the wheels once, fills both date fields with
 * today and creates the adapter and CMHoursList. It then posts a refresh, and the adapter's
 * onRefresh asks CMHoursList for the range last stored by Search. The list reports back through
 * OnUpdateDataFinish. selectedCalendar is shared by the wheels and setTimeView, which copies it
 * into whichever date field is selected.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMHoursList;
import com.soldenor.mlplayer.business.CMHoursListItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogCenterUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.mlplayer.wheel.DateItem;
import com.soldenor.mlplayer.wheel.WheelItemView;
import com.soldenor.mlplayer.wheel.WheelView;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CMStudyTimeNewFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, View.OnClickListener {

    public static final String VIEW_TIME_START = "start";
    public static final String VIEW_TIME_END = "end";

    /**
     * Range sent with each request; set only when Search passes validation. Until then both are
     * empty and the header shows the "all" label.
     */
    String startTimes = "";
    String endTimes = "";

    XRecyclerView mRecyclerList = null;
    RecyclerAdapter mAdapter = null;

    // 标题栏动画
    private int nDistance = 0;
    /**
     * Pixel span over which the title bar goes from transparent to opaque white; it is a divisor
     * in updateTitleStatus.
     */
    private int nDistanceLimit = 0;
    /**
     * Running sum of every vertical scroll delta. Being a field, it survives view recreation while
     * the fragment lives.
     */
    private int nCurrentDistance = 0;
    String timeFrom = "";
    ImageButton imgBtnLeft;
    TextView title;
    DialogCenterUtils mCalender;
    TextView last_month;
    TextView search;

    LinearLayout timeLayout;

    TextView studyyear;
    TextView starttime;
    TextView endtime;
    TextView next_month;

    /**
     * 默认月份最小值
     */
    private final int MIN_MONTH = 1;
    /**
     * 默认月份最大值
     */
    private final int MAX_MONTH = 12;
    /**
     * 默认日最小值
     */
    private final int MIN_DAY = 1;
    /**
     * 起始日期
     */
    private Calendar startCalendar = Calendar.getInstance();

    /**
     * 截止日期
     */
    private Calendar endCalendar = Calendar.getInstance();

    /**
     * 选中的日期
     */
    private Calendar selectedCalendar = Calendar.getInstance();

    /**
     * 月份数据源
     */
    private DateItem[] monthItems;

    /**
     * 日期数据源
     */
    private DateItem[] dayItems;


    /**
     * @Fields yearWheelItemView : 年选择器
     */
    private WheelItemView yearWheelItemView;
    /**
     * @Fields monthWheelItemView : 月选择器
     */
    private WheelItemView monthWheelItemView;
    /**
     * @Fields dayWheelItemView : 日选择器
     */
    private WheelItemView dayWheelItemView;
    /**
     * Passed to each wheel as its visible row count and row spacing when initView builds it.
     */
    private int showCount = 4;
    private int itemVerticalSpace = 44;
    LinearLayout queryLayout;


    /**
     * 当前年
     */
    int currentYear;


    /**
     * When true, rebuilt month and day lists keep the previously chosen value if it is still in
     * range; otherwise they reset to the first entry.
     */
    private boolean keepLastSelected = true;
    /**
     * Guards wheel creation so the three wheels are built and added to timeLayout once per
     * fragment instance.
     */
    private boolean isCreated = false;

    private DateItem[] yearItems;
    /**
     * Created on the first "study year" click and then cached, so later clicks reuse the year from
     * that first click.
     */
    Calendar calendar;
    ViewGroup btnLayout;


    /**
     * Data source behind the adapter and target of refresh and load-more calls. It is nulled in
     * onDestroy, and the adapter then treats the list as empty.
     */
    CMHoursList hourList;

    public static CMStudyTimeNewFragment newInstance() {
        CMStudyTimeNewFragment fragment = new CMStudyTimeNewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定布局
        return inflater.inflate(R.layout.ui_study_time_new_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //从布局中获取控件
        btnLayout = (ViewGroup) getView().findViewById(R.id.btnLayout);
        imgBtnLeft = (ImageButton) getView().findViewById(R.id.imgBtnLeft);
        title = (TextView) getView().findViewById(R.id.title);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText(getString(R.string.xieyi_mycoursetime));

        queryLayout = getView().findViewById(R.id.queryLayout);
        queryLayout.setVisibility(View.GONE);
        // Tapping outside the query panel hides it and also closes any open wheel picker.
        getView().findViewById(R.id.queryHiddenLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                queryLayout.setVisibility(View.GONE);
                defaultTimeView();
            }
        });

        timeLayout = (LinearLayout) getView().findViewById(R.id.timeLayout);
        last_month = (TextView) getView().findViewById(R.id.last_month);
        last_month.setOnClickListener(this);

        next_month = (TextView) getView().findViewById(R.id.next_month);
        next_month.setOnClickListener(this);


        studyyear = (TextView) getView().findViewById(R.id.studyyear);
        studyyear.setOnClickListener(this);

        starttime = (TextView) getView().findViewById(R.id.starttime);
        starttime.setOnClickListener(this);

        endtime = (TextView) getView().findViewById(R.id.endtime);
        endtime.setOnClickListener(this);


        search = (TextView) getView().findViewById(R.id.search);
        search.setOnClickListener(this);



        // Starts with the picker hidden and neither date field selected, which the start/end
        // toggle logic in onClick expects.
        defaultTimeView();


        // 初始化滚轮
        if (!isCreated) {
            // showFooter must run before updateSelectedDate, because updateSelectedDate indexes
            // into the item arrays built by setDateArea.
            showFooter();
            updateSelectedDate(new Date());
            isCreated = true;
        }


        String first = getTodayDate();
        String last = getTodayDate();


        // 初始化
        starttime.setText(first);
        endtime.setText(last);


        // 数据接口
        mRecyclerList = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);

        // The adapter and list are reused when the view is recreated, so loaded data outlives the
        // view.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdapter();
        }
        mRecyclerList.setAdapter(mAdapter);

        mRecyclerList.setmIXListViewListener(mAdapter);

        mRecyclerList.removeItemDecoration();

        if (hourList == null) {
            hourList = new CMHoursList();
        }

        // Registers this fragment for OnUpdateDataFinish callbacks; onDestroy clears the listener
        // again.
        hourList.SetListener(this);


        // Runs on a later main-thread message, after the adapter and listener are attached. The
        // refresh reaches the adapter's onRefresh, which issues the request.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerList.refreshData();
            }
        });


        nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

        // Restores the title bar colour for the saved scroll distance, for example after the view
        // is recreated.
        updateTitleStatus(nCurrentDistance);


        mRecyclerList.setMyScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulates deltas because RecyclerView reports only the change per callback;
                // downward scrolls add, upward scrolls subtract.
                nCurrentDistance += dy;
                updateTitleStatus(nCurrentDistance);
            }
        });


    }


    /**
     * 更新标题颜色
     *
     * @param nCurrentDistance 当前滚动距离
     */
    private void updateTitleStatus(int nCurrentDistance) {
        // Three bands: transparent up to nDistance, a linear white fade over the next
        // nDistanceLimit pixels, opaque beyond. Example: nDistance 100, limit 200, distance 200
        // gives alpha (200-100)*255/200 = 127.
        if (nCurrentDistance <= nDistance) {
            btnLayout.setBackgroundColor(Color.TRANSPARENT);
            // Selected state switches the back button and title to their selected drawable and
            // colour states, so they stay readable on the white background.
            imgBtnLeft.setSelected(false);
            title.setSelected(false);
        } else if (nCurrentDistance > nDistance && nCurrentDistance <= nDistance + nDistanceLimit) {
            int alpha = (nCurrentDistance - nDistance) * 255 / nDistanceLimit;
            int argb = Color.argb(Math.round(alpha), 255, 255, 255);
            btnLayout.setBackgroundColor(argb);
            imgBtnLeft.setSelected(true);
            title.setSelected(true);
        } else {
            int argb = Color.argb(255, 255, 255, 255);
            btnLayout.setBackgroundColor(argb);
            imgBtnLeft.setSelected(true);
            title.setSelected(true);
        }
        this.nCurrentDistance = nCurrentDistance;
    }


    // 资源销毁

    @Override
    public void onDestroy() {
        // Cancels any pending request and detaches the listener so no callback reaches the
        // destroyed fragment. Nulling hourList makes adapter methods treat the list as empty.
        if (hourList != null) {
            hourList.Cancel();
            hourList.SetListener(null);
            hourList = null;
        }
        if (mRecyclerList != null) {
            mRecyclerList.setMyScrollListener(null);
        }
        super.onDestroy();
    }

    // 数据更新完成
    @Override
    public void OnUpdateDataFinish(int resultCode) {

        // A callback may arrive after the view is gone; every view below would then be unusable.
        if (getView() == null) return;


        mRecyclerList.finishLoad(resultCode);
        showCallbackMsg(resultCode);

        // Empty covers both a null list and zero rows. getItemCount still reports 1 for the
        // header, so the empty view is shown explicitly.
        if (mAdapter != null && (hourList == null || hourList.size() == 0)) {
            mRecyclerList.showEmptyView(EmptyType.Empty, resultCode, true);
        }
    }

    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Any result from a child screen reloads the list with the current range, whatever the
        // request or result code.
        if (mRecyclerList != null) {
            mRecyclerList.refreshData();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }


    @Override
    public void onClick(View v) {

        // The month buttons fill the fields with the previous or next calendar month relative to
        // today, not relative to the shown range, so repeated taps give the same dates. Nothing is
        // requested until Search.
        if (v.getId() == R.id.last_month) {
            starttime.setText(getFirstDayOfMonth(true));
            endtime.setText(getLastDayOfMonth(true));
            defaultTimeView();
        } else if (v.getId() == R.id.next_month) {
            starttime.setText(getFirstDayOfMonth(false));
            endtime.setText(getLastDayOfMonth(false));
            defaultTimeView();
        } else if (v.getId() == R.id.studyyear) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            currentYear = calendar.get(Calendar.YEAR);
            // Fixed text range from 1 January to 31 December of the cached year.
            starttime.setText(String.valueOf(currentYear) + "-01" + "-01");
            endtime.setText(String.valueOf(currentYear) + "-12" + "-31");
            defaultTimeView();
        } else if (v.getId() == R.id.starttime) {
            // Acts as a toggle. Tapping start while the picker is closed, or while end is being
            // edited, switches editing to start. Tapping start again while it is already active
            // closes the picker.
            if (timeLayout.getVisibility() == View.GONE || endtime.isSelected()) {
                if (endtime.isSelected()) {
                    defaultTimeView();
                }
                starttime.setSelected(true);
                starttime.setTextColor(getResources().getColor(R.color.theme_normal));
                String curday = starttime.getText().toString();
                // The wheels jump to the date already in the field. If it cannot be parsed,
                // getCurTime returns 0, the epoch.
                long curTime = getCurTime(curday);
                updateSelectedDate(new Date(curTime));
                timeLayout.setVisibility(View.VISIBLE);
            } else {
                defaultTimeView();
            }
        } else if (v.getId() == R.id.endtime) {
            if (timeLayout.getVisibility() == View.GONE || starttime.isSelected()) {

                if (starttime.isSelected()) {
                    defaultTimeView();
                }
                endtime.setSelected(true);
                endtime.setTextColor(getResources().getColor(R.color.theme_normal));
                String curday = endtime.getText().toString();
                long curTime = getCurTime(curday);
                updateSelectedDate(new Date(curTime));

                timeLayout.setVisibility(View.VISIBLE);
            } else {
                defaultTimeView();
            }

        } else if (v.getId() == R.id.search) {
            // Only here do the field texts become the request range, so quick-range buttons and
            // wheel edits take effect on the next Search.
            startTimes = starttime.getText().toString();
            endTimes = endtime.getText().toString();
            if (startTimes == null || startTimes.equals("")) {
                toastShow(R.string.study_start_times);
                return;
            }
            if (endTimes == null || endTimes.equals("")) {
                toastShow(R.string.study_end_times);
                return;
            }

            // Compares midnight-local millis of both dates. Equal dates pass, so a single-day
            // range is allowed.
            if (getCurTime(startTimes) > getCurTime(endTimes)) {
                toastShow(R.string.study_err_times);
                return;
            }
            queryLayout.setVisibility(View.GONE);
            defaultTimeView();
            // Triggers onRefresh, which requests the list with the newly stored startTimes and
            // endTimes.
            mRecyclerList.refreshData();
        }
    }

    /**
     * Closes the wheel panel and clears the editing state of both fields; the toggle tests in
     * onClick depend on this reset.
     */
    private void defaultTimeView() {
        timeLayout.setVisibility(View.GONE);
        starttime.setSelected(false);
        endtime.setSelected(false);
        starttime.setTextColor(getResources().getColor(R.color.text_normal));
        endtime.setTextColor(getResources().getColor(R.color.text_normal));
    }


    /**
     * Parses a yyyy-MM-dd string in the default time zone to epoch millis at local midnight. On a
     * parse failure it prints the trace and returns 0.
     */
    public long getCurTime(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long time = 0;
        try {
            Date date = sdf.parse(day);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return time;
    }


    /**
     * 获取上个月或下个月第一天
     *
     * @param nextType true 为上个月，false 为下个月
     */
    public static String getFirstDayOfMonth(boolean nextType) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        c.set(Calendar.YEAR, year);
        // The day is set to 1 before the month changes, so a date like 31 March does not overflow
        // into the next month. Month -1 or 12 rolls over the year under the lenient Calendar, for
        // example January 2024 minus one becoming December 2023.
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (nextType)
            month = month - 1;
        else
            month = month + 1;
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date time = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(time);
    }

    /**
     * 获取今天的时间
     */
    public String getTodayDate() {
        // Formats the current local date as yyyy-MM-dd; it returns an empty string only if
        // formatting throws.
        SimpleDateFormat df = null;
        String todayDate = "";
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = Calendar.getInstance().getTime();
            todayDate = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return todayDate;

    }

    /**
     * 获取上个月或下个月最后一天
     *
     * @param nextType true 为上个月，false 为下个月
     */
    public static String getLastDayOfMonth(boolean nextType) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);//获取年份
        int month = ca.get(Calendar.MONTH);//获取月份
        ca.set(Calendar.YEAR, year);
        // Same day-1 step as getFirstDayOfMonth. getActualMaximum then gives the target month's
        // length, for example 29 for February in a leap year.
        ca.set(Calendar.DAY_OF_MONTH, 1);
        if (nextType)
            month = month - 1;
        else
            month = month + 1;
        ca.set(Calendar.MONTH, month);
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date time = ca.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(time);
    }


    /**
     * Builds the wheels and fixes the selectable range from 1 January twenty years before the
     * current year to 31 December twenty years after it. setDateArea then fills the wheel items
     * for that range.
     */
    private void showFooter() {
        initView();

        //一旦设置日期范围之后，选中日期将不能超出此范围
        Date startDate = null;
        Date endDate = null;

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.set(Calendar.YEAR, startDateCalendar.get(Calendar.YEAR) - 20);
        startDateCalendar.set(Calendar.MONTH, 0);
        startDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = startDateCalendar.getTime();

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.set(Calendar.YEAR, endDateCalendar.get(Calendar.YEAR) + 20);
        endDateCalendar.set(Calendar.MONTH, 11);
        endDateCalendar.set(Calendar.DAY_OF_MONTH, 31);
        endDate = endDateCalendar.getTime();


        configShowUI();
        setDateArea(startDate, endDate);


    }


    /**
     * Adds year, month and day wheels to the picker row with layout weights 3, 2 and 2 and zero
     * width, so they split the row width in that ratio.
     */
    private void initView() {
        LinearLayout timeLayout = (LinearLayout) getView().findViewById(R.id.timeLayout);
        yearWheelItemView = new WheelItemView(timeLayout.getContext());
        yearWheelItemView.setItemVerticalSpace(itemVerticalSpace);
        yearWheelItemView.setShowCount(showCount);
        timeLayout.addView(yearWheelItemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));


        monthWheelItemView = new WheelItemView(timeLayout.getContext());
        monthWheelItemView.setItemVerticalSpace(itemVerticalSpace);
        monthWheelItemView.setShowCount(showCount);
        timeLayout.addView(monthWheelItemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));


        dayWheelItemView = new WheelItemView(timeLayout.getContext());
        dayWheelItemView.setItemVerticalSpace(itemVerticalSpace);
        dayWheelItemView.setShowCount(showCount);
        timeLayout.addView(dayWheelItemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

    }

    /**
     * Resets each wheel's horizontal offset to 0 and makes all three visible.
     */
    public void configShowUI() {
        yearWheelItemView.setTotalOffsetX(0);
        monthWheelItemView.setTotalOffsetX(0);
        dayWheelItemView.setTotalOffsetX(0);
        yearWheelItemView.setVisibility(View.VISIBLE);
        monthWheelItemView.setVisibility(View.VISIBLE);
        dayWheelItemView.setVisibility(View.VISIBLE);
    }


    /**
     * 设置日期区间
     *
     * @param startDate 起始日期
     * @param endDate   结束日期
     */
    public void setDateArea(@NonNull Date startDate, @NonNull Date endDate) {
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);
        // 初始时默认选中起始日期
        selectedCalendar.setTimeInMillis(startDate.getTime());
        initAreaDate();
    }


    /**
     * 更新选中日期
     * <p>
     * 如果选中日期不在已设置的日期范围内，则以起始日期位准
     *
     * @param date 要选中的日期
     */
    public void updateSelectedDate(@NonNull Date date) {
        selectedCalendar.setTime(date);

        // 显示选中的日期
        initSelectedDate();

        //监听滚轮的滚动事件
        initOnScrollListener();
    }

    /**
     * 初始化日期区域
     */
    private void initAreaDate() {
        // 选择年份
        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        // 选择月份
        int minMonth = startCalendar.get(Calendar.MONTH) + 1;
        int maxMonth = MAX_MONTH;
        // 选择日期
        int minDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 更新
        yearItems = updateItems(0, startYear, endYear);
        monthItems = updateItems(1, minMonth, maxMonth);
        dayItems = updateItems(2, minDay, maxDay);
        // 设置
        yearWheelItemView.setItems(yearItems);
        monthWheelItemView.setItems(monthItems);
        dayWheelItemView.setItems(dayItems);
    }


    /**
     * Writes the selected date into whichever field is being edited, with start taking precedence.
     * When neither is selected, nothing changes.
     */
    private void setTimeView() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String timesr = df.format(selectedCalendar.getTime());
        if (starttime.isSelected()) {
            starttime.setText(timesr);
        } else if (endtime.isSelected()) {
            endtime.setText(timesr);
        }
    }

    /**
     * 初始化滚动监听器
     */
    private void initOnScrollListener() {
        // 年份滚动
        yearWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {

            @Override
            public void onSelected(Context context, int position) {
                // Item values are real years and days but 1-based months, hence the -1 when
                // storing into Calendar.MONTH on the month wheel.
                selectedCalendar.set(Calendar.YEAR, yearItems[position].getValue());
                // Year and month changes rebuild the lists below them so the month and day ranges
                // fit the new selection before the text is updated.
                onYearChanged();
                setTimeView();
            }
        });

        // 月份滚动
        monthWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {

            @Override
            public void onSelected(Context context, int position) {
                selectedCalendar.set(Calendar.MONTH, monthItems[position].getValue() - 1);
                onMonthChanged();
                setTimeView();
            }
        });

        // 日期滚动
        dayWheelItemView.setOnSelectedListener(new WheelView.OnSelectedListener() {

            @Override
            public void onSelected(Context context, int position) {
                selectedCalendar.set(Calendar.DAY_OF_MONTH, dayItems[position].getValue());
                setTimeView();
            }
        });
    }


    /**
     * 初始化选中情况
     */
    private void initSelectedDate() {
        // Positions all three wheels on the current selectedCalendar values, using the 1-based
        // month that month items store.
        int year = selectedCalendar.get(Calendar.YEAR);
        // 月份选项从 1 开始
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DATE);
        // 选择年份
        int selectYear = findSelectedIndexByValue(yearItems, year);
        yearWheelItemView.setSelectedIndex(selectYear, false);
        // 选择月份
        int selectMonth = findSelectedIndexByValue(monthItems, month);
        monthWheelItemView.setSelectedIndex(selectMonth, false);
        // 选择日期
        int selectDay = findSelectedIndexByValue(dayItems, day);
        dayWheelItemView.setSelectedIndex(selectDay, false);
    }

    /**
     * Month list for the selected year: from the start month when that year is the start year, to
     * the end month when it is the end year, otherwise 1 to 12. With the January-to-December range
     * from showFooter, this is always 1 to 12.
     */
    private void onYearChanged() {
        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        int selectedYear = selectedCalendar.get(Calendar.YEAR);

        int minMonth = startCalendar.get(Calendar.MONTH) + 1;
        int maxMonth = endCalendar.get(Calendar.MONTH) + 1;
        int selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;

        if (!isSameValue(selectedYear, startYear)) {
            minMonth = MIN_MONTH;
            if (isSameValue(selectedYear, endYear)) {
                maxMonth = maxMonth;
            } else {
                maxMonth = MAX_MONTH;
            }
        } else {
            minMonth = minMonth;
            maxMonth = MAX_MONTH;
        }
        // Fills months minMonth..maxMonth. The previous month's position is kept when it is still
        // listed, otherwise the first entry is selected.
        monthItems = new DateItem[maxMonth - minMonth + 1];
        int p = -1;
        int initSelected = -1;
        for (int m = minMonth; m <= maxMonth; m++) {
            p++;
            monthItems[p] = new DateItem(1, m);
            if (isSameValue(selectedMonth, m)) {
                initSelected = p;
            }
        }
        if (!keepLastSelected || initSelected == -1) {
            initSelected = 0;
        }
        monthWheelItemView.setItems(monthItems);
        monthWheelItemView.setSelectedIndex(initSelected);
    }

    /**
     * Day list for the selected month: from the start day in the start month, to the end day in
     * the end month, otherwise 1 to the month's real length. Example: February 2023 gives 1 to 28,
     * and a previously chosen day 30 is not found, so day 1 is selected.
     */
    private void onMonthChanged() {
        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        int selectedYear = selectedCalendar.get(Calendar.YEAR);

        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;

        int minDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

        if (isSameValue(selectedYear, startYear) && isSameValue(selectedMonth, startMonth)) {
            minDay = minDay;
            maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (isSameValue(selectedYear, endYear) && isSameValue(selectedMonth, endMonth)) {
            minDay = MIN_DAY;
            maxDay = maxDay;
        } else {
            minDay = MIN_DAY;
            maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        dayItems = new DateItem[maxDay - minDay + 1];
        int p = -1;
        int initSelected = -1;
        for (int d = minDay; d <= maxDay; d++) {
            p++;
            dayItems[p] = new DateItem(2, d);
            if (isSameValue(selectedDay, d)) {
                initSelected = p;
            }
        }
        if (!keepLastSelected || initSelected == -1) {
            initSelected = 0;
        }
        dayWheelItemView.setItems(dayItems);
        dayWheelItemView.setSelectedIndex(initSelected);
    }

    /**
     * Returns the index of the first item whose value matches, or 0 when there is no match or the
     * array is empty.
     */
    private int findSelectedIndexByValue(DateItem[] options, int value) {
        int selectItem = 0;
        for (int i = 0; i < options.length; i++) {
            if (isSameValue(value, options[i].getValue())) {
                selectItem = i;
                break;
            }
        }
        return selectItem;
    }


    /**
     * 更新滚轮选择器选项
     *
     * @param viewID   滚轮选择器
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    private DateItem[] updateItems(int viewID, int minValue, int maxValue) {
        int j = -1;
        DateItem[] options = new DateItem[maxValue - minValue + 1];
        for (int i = minValue; i <= maxValue; i++) {
            j++;
            options[j] = new DateItem(viewID, i);
        }
        return options;
    }


    private boolean isSameValue(int first, int second) {
        return first == second;
    }


    /**
     * Row holder for list entries after the first; it holds the item's title, duration, study-time
     * text and divider.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {
        LinearLayout root;
        TextView title;
        TextView time;
        View line;
        TextView studytimes;

        public ContentHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootLayout);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            studytimes = itemView.findViewById(R.id.studytimes);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Holder for position 0. It shows the total study time and the query range label, and its own
     * root also shows the first list item.
     */
    public static class HaedHolder extends XRecyclerView.ViewHolder {
        LinearLayout root;
        TextView title;
        TextView time;
        View line;
        TextView studytimes;
        TextView query;
        TextView queryTime;

        public HaedHolder(View itemView) {
            super(itemView);
            query = itemView.findViewById(R.id.query);
            queryTime = itemView.findViewById(R.id.queryTime);
            // The header reuses the content row's view ids, so the first record is laid out like
            // the others.
            root = itemView.findViewById(R.id.rootLayout);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            studytimes = itemView.findViewById(R.id.studytimes);
            line = itemView.findViewById(R.id.line);
        }
    }


    private class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public static final int ITEM_VIEW_TYPE_HEAD = 10;
        public static final int ITEM_VIEW_TYPE_CONTENT = 11;

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Position 0 gets the header layout and every other position a plain row, as decided
            // by getItemViewType.
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_study_time_new_head, parent, false);
                return new HaedHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_studytime, parent, false);
                return new ContentHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HaedHolder) {
                HaedHolder myholder = (HaedHolder) holder;

                // Falls back to "0" when there is no list or the total is empty.
                String totaltime = "0";
                if (hourList != null && !TextUtils.isEmpty(hourList.GetStudyTotaltime()))
                    totaltime = hourList.GetStudyTotaltime();
                myholder.queryTime.setText(String.valueOf(totaltime));

                // The range label shows the "all" text until Search has stored both dates.
                if (startTimes == null || endTimes == null || TextUtils.isEmpty(startTimes) || TextUtils.isEmpty(endTimes) || "".equals(startTimes) || "".equals(endTimes)) {
                    myholder.query.setText(getString(R.string.all));
                } else {
                    myholder.query.setText(startTimes + getString(R.string.study_year_year) + endTimes);
                }
                myholder.query.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queryLayout.setVisibility(View.VISIBLE);
                    }
                });

                myholder.line.setVisibility(View.VISIBLE);
                // The first record is drawn inside the header. With one record it takes fully
                // rounded corners and no divider; with more, it takes top-rounded corners so it
                // joins the rows below.
                if (hourList == null || hourList.size() <= 0) {
                    myholder.root.setVisibility(View.GONE);
                } else {
                    CMHoursListItem item = hourList.get(0);
                    myholder.root.setVisibility(View.GONE);
                    if (item != null) {
                        myholder.root.setVisibility(View.VISIBLE);
                        myholder.title.setText(item.GetTitle());
                        myholder.time.setText(Utils.formatStudyTime(item.GetDurationTime()));
                        myholder.studytimes.setText(item.GetStudytime());
                        if (hourList.size() == 1) {
                            myholder.line.setVisibility(View.INVISIBLE);
                            myholder.root.setBackgroundResource(R.drawable.solid_radius4_white);
                        } else if (hourList.size() > 1) {
                            myholder.root.setBackgroundResource(R.drawable.solid_radius4_top_white);
                        }
                    }
                }
            } else if (holder instanceof ContentHolder) {
                if (position <= getItemCount() + 1) {
                    // Adapter positions map straight to list indexes, because index 0 is rendered
                    // by the header and content rows start at position 1.
                    CMHoursListItem item = hourList.get(position);
                    if (item != null) {
                        ContentHolder myholder = (ContentHolder) holder;
                        myholder.line.setVisibility(View.VISIBLE);
                        myholder.title.setText(item.GetTitle());
                        myholder.time.setText(Utils.formatStudyTime(item.GetDurationTime()));
                        myholder.studytimes.setText(item.GetStudytime());
                        // The last row gets bottom-rounded corners and no divider; middle rows get
                        // a plain white background. With three records, position 2 is the last.
                        if (getItemCount() > 1) {
                            if (getItemCount() - 1 == position) {
                                myholder.root.setBackgroundResource(R.drawable.solid_radius4_bottom_white);
                                myholder.line.setVisibility(View.INVISIBLE);
                            } else {
                                myholder.root.setBackgroundResource(R.color.white);
                            }
                        }
                    }
                }
            }
        }


        /**
         * Returns null for an empty or missing list; otherwise it reads by position with no bounds
         * check.
         */
        public CMHoursListItem getItem(int position) {
            if (hourList == null || hourList.size() == 0) {
                return null;
            } else {
                return hourList.get(position);
            }
        }

        @Override
        public int getItemCount() {
            // At least 1, so the header row exists even with no data. Otherwise it equals the
            // record count, because the header also carries the first record.
            return hourList == null || hourList.size() == 0 ? 1 : hourList.size();
        }

        // 重新加载数据
        @Override
        public void onRefresh() {
            // Requests the first page for the stored range, which may be empty strings before any
            // Search.
            if (hourList != null) {
                hourList.RequestList(startTimes, endTimes);
            }
        }

        // 加载更多
        @Override
        public void onLoadMore() {
            // Loads the next page only while the list exists and has not reported its end.
            if (hasMore()) {
                hourList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return hourList != null && !hourList.IsEnd();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; all other positions are content rows.
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_CONTENT;
        }
    }


}
