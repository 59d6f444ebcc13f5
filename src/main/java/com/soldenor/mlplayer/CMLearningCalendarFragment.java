/*
 * Shows a learning calendar as tabbed pages: a host fragment builds one page per entry of the
 * tab_task_calendar array (a month grid, a week grid split by hour, or a day task list) and holds
 * them in a ViewPager under a tab strip. The month and week pages request items for their visible
 * date range through a CMCalendarActivityList. When a load finishes they sort the returned
 * TCalendarActivityItem objects into dataMap, keyed by formatted date (and by hour in the week
 * view), and bind icon grids from that map through ContentAdapter and getTypeImage. Tapping a cell
 * writes reqeustDate, reqeustHours and clearRequestHours into the host and calls setToPage(2). The
 * host's page listener keeps those values for that one page change and clears them on any other.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.business.CMCalendarActivityList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCalendarActivityItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.MonthCalendarDialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of the calendar pages. Its three public fields carry a tapped cell's date and hour from a
 * month or week page to the page that setToPage switches to.
 */
public class CMLearningCalendarFragment extends BaseFragment {
    /**
     * Index of the page selected when the view is built; it starts at the first tab.
     */
    private int mCurCheckPosition = 0;
    private MyAdapter mAdapter = null;
    private SmartTabLayout rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    /**
     * Date of the tapped cell, in yyyy-MM-dd form; empty when nothing is pending. It is cleared on
     * a page change unless clearRequestHours is false, and again in onDestroyView.
     */
    public String reqeustDate = "";
    /**
     * Hour of the tapped week row as getDayTime computes it: 0 for the all-day row, 7 to 19 for
     * the hour rows. Month taps leave it unchanged.
     */
    public int reqeustHours = 0;
    /**
     * When false, the next onPageSelected keeps reqeustDate and reqeustHours instead of clearing
     * them. That callback sets the flag back to true each time it runs, so the exemption lasts for
     * a single page change.
     */
    public boolean clearRequestHours = true;

    /**
     * The title goes into the arguments so it survives fragment recreation. onActivityCreated
     * falls back to the learning_calendar string when the title is null or empty.
     */
    public static CMLearningCalendarFragment newInstance(String title) {
        CMLearningCalendarFragment fragment = new CMLearningCalendarFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance with the child fragment manager, so the
        // pages are child fragments and getParentFragment() inside them returns this host.
        mAdapter = new MyAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the radiogroup tab strip and the contentViewPagerExam
        // pager that onActivityCreated looks up.
        View onCreateView = inflater.inflate(R.layout.ui_calendar, container, false);
        return onCreateView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = null;
        if (getArguments() != null)
            title = getArguments().getString("title");

        if (!TextUtils.isEmpty(title))
            setTitle(title);
        else
            setTitle(R.string.learning_calendar);

        // When the host activity is CMMainUI, the left navigation item is removed; any other
        // activity gets a back item.
        if (getActivity() instanceof CMMainUI)
            setLeftNavNone();
        else
            setLeftBack();

        // Views are looked up here rather than in onCreateView because getView() is only set after
        // onCreateView returns.
        rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page change caused by a cell tap arrives with clearRequestHours false and
                // keeps the tapped date and hour for the page being opened. Any other change, such
                // as a swipe or a tab tap, discards them.
                if (clearRequestHours) {
                    reqeustDate = "";
                    reqeustHours = 0;
                }
                // Reset on every page change, so the exemption covers only the change that the tap
                // asked for.
                clearRequestHours = true;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter kept from onCreate is attached again after each view recreation, and its
        // cached pages come with it.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);
        // The tab strip is bound after the adapter and current item are set, so it reads the final
        // page count and titles.
        rbgTab.setViewPager(mViewPager);
        // With a single tab the strip is hidden and the pager alone shows the page.
        if (mAdapter.getCount() == 1)
            rbgTab.setVisibility(View.GONE);
    }

    /**
     * Does nothing before the view exists, after onDestroyView nulls mViewPager, or for an index
     * outside 0 to count minus 1. For example, with three tabs, setToPage(2) selects the third
     * page and setToPage(3) is ignored.
     */
    public void setToPage(int position) {
        if (mViewPager == null || mViewPager.getAdapter() == null)
            return;

        if (position >= 0 && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onDestroyView() {

        if (mViewPager != null) {
            // The adapter is detached before the view goes away. mAdapter itself is kept and is
            // attached again in the next onActivityCreated.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        // Pending tap data does not outlive the view.
        reqeustDate = "";
        reqeustHours = 0;
        rbgTab = null;
        super.onDestroyView();
    }


    /**
     * Builds its pages from the resource ids in R.array.tab_task_calendar. The order of that array
     * fixes the page indices, the page titles, and which page setToPage(2) reaches.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        /**
         * Cache of created pages by position. Slots not yet built hold null.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<>();

        /**
         * String resource ids, one per tab. Each id is both the page title and the key newItem
         * uses to choose the page type.
         */
        private ArrayList<Integer> ids = null;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            // getResources() belongs to the outer fragment, which must already be attached;
            // onCreate meets this.
            TypedArray a = getResources().obtainTypedArray(R.array.tab_task_calendar);
            int len = a.length();
            ids = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                // A missing array entry reads as 0, which newItem then treats as neither month nor
                // week.
                ids.add(a.getResourceId(i, 0));
            }
            // A TypedArray has to be recycled once its values are read.
            a.recycle();
        }

        /**
         * learning_calendar_month yields a month page and learning_calendar_week a week page, both
         * given this host as their parent. Any other id yields a day task page created with an
         * empty string.
         */
        private Fragment newItem(int position) {
            return ids.get(position) == R.string.learning_calendar_month ? CMLearningMonthInnerFragment
                    .newInstance(CMLearningCalendarFragment.this)
                    : ids.get(position) == R.string.learning_calendar_week ? CMLearningWeekInnerFragment
                    .newInstance(CMLearningCalendarFragment.this) : CMCalendarDayTaskFragment.newInstance("");
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when this position was built before, so the pager always
            // gets the same instance, along with its loaded data.
            if (mFragments.size() > position) {
                Fragment f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            // Pads the cache with nulls so that set(position) is valid. For example, a first
            // request for position 2 on an empty cache adds three nulls and then fills index 2.
            while (mFragments.size() <= position) {
                mFragments.add(null);
            }

            Fragment f = newItem(position);
            mFragments.set(position, f);

            return f;
        }


        @Override
        public int getCount() {
            // One page per array entry; an empty array gives an empty pager.
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the string whose id also chose the page type.
            return getResources().getString(ids.get(position));
        }
    }


    /**
     * Icon grid for a single calendar cell. It keeps a reference to the list it is given and shows
     * at most six cells.
     */
    public static class ContentAdapter extends BaseAdapter {

        private List<TCalendarActivityItem> mList = null;

        public ContentAdapter(List<TCalendarActivityItem> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // Caps the count at six. Lists of 0 to 5 items show every item, while six or more show
            // five icons followed by a more icon. For example, 8 items give 6 cells, the last
            // being the more icon. A null list shows nothing.
            return mList != null ? (mList.size() > 5 ? 6 : mList.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions above 5 are never requested because getCount stops at 6.
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // The holder pattern: a view is inflated only when none is recycled, and its ImageView
            // is cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_tag, parent, false);
                holder = new GridViewHolder();
                holder.mImageViewTag = (ImageView) convertView.findViewById(R.id.imageViewTag);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Cell 5 exists only when the list has six or more items. It always shows the more
            // icon, even when exactly six items are present.
            if (position == 5) {
                holder.mImageViewTag.setImageResource(R.drawable.calendar_more);
            } else {
                TCalendarActivityItem item = (TCalendarActivityItem) getItem(position);
                // The item's flag string chooses the icon. An empty flag gives resource 0, which
                // leaves the image blank.
                holder.mImageViewTag.setImageResource(getTypeImage(item.GetFlag()));
            }

            return convertView;
        }

        class GridViewHolder {
            ImageView mImageViewTag;
        }
    }

    /**
     * Legend of the icon types. Each entry of arrayType is passed to getTypeImage for its icon and
     * to CMCalendarDayTaskFragment.getTagStrByType for its label.
     */
    public static class TagDescAdapter extends BaseAdapter {
        /**
         * The order here is the display order in the legend grid; 'more' comes last.
         */
        String[] arrayType = new String[]{"course", "signin", "project", "exam", "survey", "evaluation", "news", "live", "exercise", "specialtopic", "more"};

        @Override
        public int getCount() {
            return arrayType.length;
        }

        @Override
        public String getItem(int position) {
            return arrayType[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridTagViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_tag_desc, parent, false);
                holder = new GridTagViewHolder();
                holder.tagDescImg = (TextView) convertView.findViewById(R.id.tagDescImg);
                convertView.setTag(holder);
            } else {
                holder = (GridTagViewHolder) convertView.getTag();
            }
            // The icon is drawn on the start side, which follows the layout direction.
            holder.tagDescImg.setCompoundDrawablesRelativeWithIntrinsicBounds(CMLearningCalendarFragment.getTypeImage(getItem(position)), 0, 0, 0);
            holder.tagDescImg.setText(CMCalendarDayTaskFragment.getTagStrByType(getItem(position)));
            // Padding is set in both branches because a recycled view keeps whatever padding its
            // previous binding gave it.
            if (getItem(position).contains("train"))
                holder.tagDescImg.setPadding(holder.tagDescImg.getContext().getResources().getDimensionPixelOffset(R.dimen.calendar_desc_padding), 0, 0, 0);
            else
                holder.tagDescImg.setPadding(0, 0, 0, 0);
            return convertView;
        }

        class GridTagViewHolder {
            TextView tagDescImg;
        }
    }

    /**
     * Holder shared by the month and week grids. Both adapters inflate li_calendar_content and
     * then show or hide its views by cell kind, so every binding must reset all of them.
     */
    public static class ViewCalendarHolder extends XRecyclerView.ViewHolder {
        TextView txtDay, textDayWeek, calendar_week, calendar_week_day;
        GridView gridTask;
        ViewGroup weekLayout;

        public ViewCalendarHolder(View itemView) {
            super(itemView);
            txtDay = (TextView) itemView.findViewById(R.id.txtDay);
            textDayWeek = (TextView) itemView.findViewById(R.id.textDayWeek);
            gridTask = (GridView) itemView.findViewById(R.id.gridTask);
            weekLayout = (ViewGroup) itemView.findViewById(R.id.weekLayout);
            calendar_week = (TextView) itemView.findViewById(R.id.calendar_week);
            calendar_week_day = (TextView) itemView.findViewById(R.id.calendar_week_day);
        }
    }


    /**
     * Week page laid out as a grid of 14 rows by 8 columns. Column 0 holds the row labels and
     * columns 1 to 7 the days in weekDays. Row 0 is the all-day row and rows 1 to 13 are hours 7
     * to 19. The head list is a separate one-row grid of day names and day numbers.
     */
    static public class CMLearningWeekInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

        TextView left_calendar_btn;
        TextView text_calendar;
        TextView right_calendar_btn;
        TextView text_preWeek;
        TextView text_nextWeek;
        RecyclerView mlistView, calendarHeadlist;
        CalendarWeekAdapter mAdapter, mHeadAdapter;
        private Calendar calendar = null;
        /**
         * Seven {year, zero-based month, day} arrays from Utils.getWeekFromDate. Entries 0 and 6
         * bound the request range, and each entry labels one of the header columns 1 to 7.
         */
        List<int[]> weekDays = null;
        CMCalendarActivityList mCalendarActivityList = null;
        GridView gridTagDesc = null;
        /**
         * Keys are the yyyy-MM-dd-HH of a cell: hour 00 for the all-day row and 07 to 19 for the
         * hour rows. A cell with no items has either no key or an empty list, and the adapter
         * treats both the same.
         */
        Map<String, List> dataMap = new HashMap<>();
        /**
         * Set by onSelected when a load cannot start yet or data is already present.
         * onActivityCreated then loads only if the list is still empty.
         */
        private boolean mNeedLoad = false;
        ViewGroup imgTagDesc = null, tagDescLayout = null;
        /**
         * Overlay whose touches close the legend when they land outside the legend button strip.
         */
        View tagTouchControlView = null;
        /**
         * The framework recreates fragments through the public no-argument constructor, which
         * passes no parent.
         */
        public CMLearningWeekInnerFragment() {
            super();
        }

        @SuppressLint("all")
        public CMLearningWeekInnerFragment(BaseFragment parent) {
            super(parent);
        }

        /**
         * Arguments are set, though empty, so the fragment has a Bundle from the start.
         */
        public static CMLearningWeekInnerFragment newInstance(BaseFragment parent) {
            CMLearningWeekInnerFragment f = new CMLearningWeekInnerFragment(parent);
            Bundle args = new Bundle();
            f.setArguments(args);
            return f;
        }

        /**
         * Eight columns: one label column plus seven days. Cell position p sits in row p / 8 and
         * column p % 8.
         */
        public static final int DEF_COL = 8;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View onCreateView = inflater.inflate(R.layout.list_calendar, container, false);
            return onCreateView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            left_calendar_btn = (TextView) getView().findViewById(R.id.left_calendar_btn);
            text_calendar = (TextView) getView().findViewById(R.id.text_calendar);
            right_calendar_btn = (TextView) getView().findViewById(R.id.right_calendar_btn);
            left_calendar_btn.setText(getString(R.string.last_week));
            right_calendar_btn.setText(getString(R.string.next_week));
            imgTagDesc = (ViewGroup) getView().findViewById(R.id.imgTagDesc);
            tagDescLayout = (ViewGroup) getView().findViewById(R.id.tagDescLayout);
            tagTouchControlView = getView().findViewById(R.id.tagTouchControlView);
            // The legend stays open for touches inside a strip at the bottom of the overlay, inset
            // by padding_normal and as tall as imgTagDesc. For example, an overlay 1000 px high,
            // imgTagDesc 100 px and a padding of 20 px give top 880 and bottom 980. A touch
            // anywhere else hides the legend.
            tagTouchControlView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (tagDescLayout.getVisibility() == View.VISIBLE) {
                        int top = tagTouchControlView.getMeasuredHeight() - imgTagDesc.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int bottom = tagTouchControlView.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int left = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int right = tagTouchControlView.getMeasuredWidth() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        if (event.getX() >= left && event.getX() <= right && event.getY() >= top && event.getY() <= bottom) {

                        } else
                            tagDescLayout.setVisibility(View.INVISIBLE);
                    }
                    // Returning false leaves the event unconsumed, so dispatch continues to the
                    // views that handle taps.
                    return false;
                }
            });
            text_preWeek = (TextView) getView().findViewById(R.id.text_preWeek);
            text_nextWeek = (TextView) getView().findViewById(R.id.text_nextWeek);
            // The week page shows first-day and last-day labels instead of the month title.
            text_preWeek.setVisibility(View.VISIBLE);
            text_nextWeek.setVisibility(View.VISIBLE);
            text_calendar.setVisibility(View.GONE);

            gridTagDesc = (GridView) getView().findViewById(R.id.gridTagDesc);
            // The legend adapter is set only once per view.
            if (gridTagDesc.getAdapter() == null) {
                gridTagDesc.setAdapter(new TagDescAdapter());
            }
            // Tapping a legend entry toggles the legend, just as the imgTagDesc button does.
            gridTagDesc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (tagDescLayout.getVisibility() != View.VISIBLE)
                        tagDescLayout.setVisibility(View.VISIBLE);
                    else
                        tagDescLayout.setVisibility(View.INVISIBLE);
                }
            });
            imgTagDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagDescLayout.getVisibility() != View.VISIBLE)
                        tagDescLayout.setVisibility(View.VISIBLE);
                    else
                        tagDescLayout.setVisibility(View.INVISIBLE);
                }
            });

            // Moves the anchor date one week back. initCalendarData then recomputes the week
            // around it and, with true, requests that week's items.
            left_calendar_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendar == null)
                        calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -7);
                    initCalendarData(true);
                }
            });

            // Moves the anchor date one week forward, then rebuilds and reloads in the same way.
            right_calendar_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendar == null)
                        calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 7);
                    initCalendarData(true);
                }
            });

            mlistView = (RecyclerView) getView().findViewById(R.id.list);
            // Both lists use the same 8-column grid, so header columns line up with content
            // columns.
            mlistView.setLayoutManager(new GridLayoutManager(getActivity(), DEF_COL));
            calendarHeadlist = (RecyclerView) getView().findViewById(R.id.calendarHeadlist);
            calendarHeadlist.setLayoutManager(new GridLayoutManager(getActivity(), DEF_COL));
            // The adapters survive view recreation and are attached again; onDestroyView only
            // detaches mlistView's adapter.
            if (mAdapter == null) {
                mAdapter = new CalendarWeekAdapter(1);
            }
            mlistView.setAdapter(mAdapter);
            if (mHeadAdapter == null) {
                mHeadAdapter = new CalendarWeekAdapter(0);
            }
            calendarHeadlist.setAdapter(mHeadAdapter);
            // onDestroyView sets the list to null, so a new list object is made for each new view.
            if (mCalendarActivityList == null) {
                mCalendarActivityList = new CMCalendarActivityList();
            }
            // The listener is set on every view creation so results reach this fragment's current
            // views.
            mCalendarActivityList.SetListener(this);
            // Builds the week layout without requesting data. Loading is left to onSelected or to
            // the deferred flag below.
            initCalendarData(false);

            // Runs a load that onSelected deferred, and only if nothing is loaded yet.
            if (mNeedLoad && mCalendarActivityList != null && mCalendarActivityList.size() <= 0) {
                mNeedLoad = false;
                StartLoad();
            }
        }

        /**
         * Recomputes weekDays and the yyyy-MM-dd request bounds startDate and endDate from
         * calendar, refreshes both grids, and loads when asked. The previous week's dataMap keys
         * carry other dates, so they match no cell of the new week until OnUpdateDataFinish
         * rebuilds the map.
         */
        public void initCalendarData(boolean bLoadData) {
            if (calendar == null) {
                // The first call anchors the grid on the current date. Later calls keep the date
                // that the week buttons moved.
                calendar = Calendar.getInstance();
                calendar.setTime(new Date());
            }
            weekDays = Utils.getWeekFromDate(calendar.getTime());
            // The month is stored zero-based, so 1 is added for display.
            text_preWeek.setText(getString(R.string.weeks_day, weekDays.get(0)[0], weekDays.get(0)[1] + 1, weekDays.get(0)[2]));
            text_nextWeek.setText(getString(R.string.weeks_day, weekDays.get(6)[0], weekDays.get(6)[1] + 1, weekDays.get(6)[2]));
            Calendar tempCalendar = Calendar.getInstance();
            // Calendar.set with year, month and day keeps the current time of day; only the date
            // part reaches the formatted bounds.
            tempCalendar.set(weekDays.get(0)[0], weekDays.get(0)[1], weekDays.get(0)[2]);
            startDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
            tempCalendar.set(weekDays.get(6)[0], weekDays.get(6)[1], weekDays.get(6)[2]);
            endDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
            // Both grids are refreshed because header day numbers and content keys both depend on
            // weekDays.
            mAdapter.notifyDataSetChanged();
            mHeadAdapter.notifyDataSetChanged();
            if (bLoadData) {
                StartLoad();
            }
        }

        public void initDateData() {
            // The map is cleared even if there is no list, so a torn-down list leaves an empty
            // grid.
            dataMap.clear();
            if (mCalendarActivityList == null)
                return;
            Calendar tempCalendar = Calendar.getInstance();
            // The five-argument set leaves seconds and milliseconds from getInstance; only the day
            // and hour reach the keys.
            tempCalendar.set(weekDays.get(0)[0], weekDays.get(0)[1], weekDays.get(0)[2], 0, 0);//从本周第一天开始求
            for (int i = 0; i < 7; i++) {
                // Days after the first are reached by adding one day, which rolls over the end of
                // a month or year.
                if (i != 0)
                    tempCalendar.add(Calendar.DATE, 1);
                tempCalendar.set(Calendar.HOUR_OF_DAY, 0);//无论i等于多少，都从一天的0点开始，以后天数+1；
                tempCalendar.set(Calendar.MINUTE, 0);
                // Fresh list for each day. putWeekItemData shrinks it as rows take items.
                List<TCalendarActivityItem> list = new ArrayList<>();
                for (int j = 0; j < mCalendarActivityList.size(); j++) {
                    // Entries of other types are skipped.
                    if ((mCalendarActivityList.get(j)) instanceof TCalendarActivityItem) {
                        if (isWeekDateRange(tempCalendar.getTime(), (TCalendarActivityItem) mCalendarActivityList.get(j)))
                            list.add((TCalendarActivityItem) mCalendarActivityList.get(j));
                    }
                }
                // Days without items add no keys.
                if (list.size() > 0) {
                    for (int h = 6; h <= 19; h++) {//h为6表示全天，放在0点
                        // Row 6 is stored under hour 00, which is also the hour getDayTime gives
                        // row 0 in the adapter, so both sides build the same key.
                        if (h == 6) {
                            tempCalendar.set(Calendar.HOUR_OF_DAY, 0);//全天
                        } else
                            tempCalendar.set(Calendar.HOUR_OF_DAY, h);
                        // The key is formatted before putWeekItemData runs, from the hour just
                        // set.
                        String nowDate = new SimpleDateFormat("yyyy-MM-dd-HH").format(tempCalendar.getTime());
                        // Passes the day's list, which putWeekItemData shrinks, so each row only
                        // sees items that no earlier row took.
                        List<TCalendarActivityItem> listItems = putWeekItemData(tempCalendar.getTime(), h, list);
                        if (listItems != null) {
                            // The all-day row keeps an item only if it begins on this day, or if
                            // its status is not 2 and this day is today. For example, an item that
                            // began two days earlier with status 1 shows in today's all-day row
                            // but not in the all-day rows of the other days it spans. Items
                            // dropped here were already taken out of the day's list, so they
                            // appear in no row of that day.
                            if (h == 6) {//全天一行只保留当天开始的任务和今天未完成的任务
                                try {
                                    List<TCalendarActivityItem> notRealList = new ArrayList<>();
                                    for (TCalendarActivityItem eachItem : listItems) {
                                        if (!TextUtils.isEmpty(eachItem.GetBeginDate())
                                                && new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime()).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(eachItem.GetBeginDate())))
                                                || eachItem.GetStatus() != 2
                                                && new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime()).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))//判断未完成的任务，且日期是跟今天相等的
                                                ) {
                                            notRealList.add(eachItem);
                                        }
                                    }
                                    listItems = notRealList;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Hour rows store even an empty result, while rows reached after the
                            // day's list runs out get null and store nothing.
                            dataMap.put(nowDate, listItems);
                        }
                    }
                }
            }
        }

        /**
         * Picks the items of list that belong to hour row h of date, and removes them from list.
         * Returns null for a null or empty list, and otherwise a list that may be empty. Only the
         * day of date is compared; the hour comes from h, where 6 stands for the all-day row.
         */
        public List<TCalendarActivityItem> putWeekItemData(Date date, int h, List<TCalendarActivityItem> list) {

            if (list == null || list.size() == 0)
                return null;
            List<TCalendarActivityItem> listItems = new ArrayList<TCalendarActivityItem>();//将符合的数据放入其中
            for (int i = 0; i < list.size(); i++) {//遍历所有任务，基于当前页面的日期，将符合的装入其中。在下一步才分为在哪一小时中，和全天。
                Date beginDate = null, endDate = null;
                try {
                    // An end that fails to parse, including an empty one, leaves endDate null, and
                    // the item is then handled as having no end.
                    beginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(list.get(i).GetBeginDate());
                    endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(list.get(i).GetEndDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Items whose begin cannot be parsed are skipped in every row.
                if (beginDate == null)
                    continue;
                if (endDate == null)//没有结束时间
                {
                    // Without an end: on its begin day, an item starting before 08:00 goes to the
                    // all-day row, and otherwise to the first hour row at or after its begin hour.
                    // On any other day it goes to the all-day row. For example, a 09:30 start
                    // matches h = 9, is removed, and so does not repeat from 10 to 19.
                    if (new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(beginDate)))
                    {
                        // Date.getHours uses the default time zone, the same one SimpleDateFormat
                        // parsed with.
                        if (beginDate.getHours() < 8) {//这里是为了解决早于8点的任务问题
                            if (h == 6)
                                listItems.add(list.get(i));
                        } else if (h != 6 && h >= beginDate.getHours())//设置全天的是6
                        {
                            listItems.add((list.get(i)));
                        }
                    } else {//不是开始那天的，只显示在全天一行
                        if (h == 6)
                            listItems.add((list.get(i)));
                    }
                    // Items without an end never reach the rules below.
                    continue;
                }

                //有始时间也有终时间：
                //如果当前页的日期跟始时间的天是同一天,最后算的时候，保证始时间和终时间是同一天的
                if (new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(beginDate))
                        && new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(endDate))) {//确保终时间和始时间是同一天
                    // With begin and end on this day, an item from before 08:00 to 19:00 or later
                    // goes only to the all-day row. Otherwise, hour rows accept h equal to the
                    // begin or end hour, hours in between, row 7 for an early start, and row 19
                    // for an end at 19 or later. Since h rises from 7, the first accepting row
                    // wins: for example, 06:00 to 10:00 lands in row 7, and 09:30 to 11:00 in row
                    // 9.
                    if (beginDate.getHours() < 8 && endDate.getHours() >= 19) {//如果区间段是在全天范围内的；
                        if (h == 6)//如果小时单元是全天，就走这里
                            listItems.add(list.get(i));
                    } else if (h != 6) {
                        if (h == 7 && beginDate.getHours() < 8) {//这里是7点检测到了小于8点开始的任务，比如任务是6点开始的。
                            listItems.add((list.get(i)));
                        } else if (h == 19 && endDate.getHours() >= 19) {//已保证的是同天，endDate不早于19点的，加在19点这一行
                            listItems.add((list.get(i)));
                        } else if (h == beginDate.getHours() || h == endDate.getHours()) {
                            listItems.add((list.get(i)));
                        } else if (h > beginDate.getHours() && h < endDate.getHours()) {
                            listItems.add((list.get(i)));
                        }
                    }
                } else {
                    // An item that begins this day but ends on another follows the rule for an
                    // item without an end. On a later day it goes to the all-day row only, and
                    // isWeekDateRange has already checked that this day lies before the end.
                    if (new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(beginDate))) {
                        if (beginDate.getHours() < 8) {//这里是为了解决早于8点的任务问题
                            if (h == 6)
                                listItems.add(list.get(i));
                        } else if (h != 6 && h >= beginDate.getHours())//设置全天的是6
                        {
                            listItems.add((list.get(i)));
                        }
                    } else {
                        if (h == 6)
                            listItems.add((list.get(i)));
                    }
                }

            }

            // Removing the picked items from the caller's list is what keeps each item out of
            // later rows of the same day.
            for (int i = 0; i < listItems.size(); i++) {
                if (list.contains(listItems.get(i)))
                    list.remove(listItems.get(i));
            }
            // The result may be empty, which initDateData still stores for the row.
            return listItems;
        }

        @Override
        public void onDestroyView() {
            // Detaches the content adapter. mAdapter and mHeadAdapter are kept for the next view.
            if (mlistView != null) {
                mlistView.setAdapter(null);
                mlistView = null;
            }

            // Cancels any pending request and clears its listener before dropping the list;
            // onActivityCreated creates a new one.
            if (null != mCalendarActivityList) {
                mCalendarActivityList.Cancel();
                mCalendarActivityList.SetListener(null);
                mCalendarActivityList = null;
            }

            super.onDestroyView();
        }

        /**
         * Ignored once the view is gone. dataMap is rebuilt only when iRet is 0; for other codes
         * the grid refreshes with the existing map. Either way, showCallbackMsg reports the code.
         */
        @Override
        public void OnUpdateDataFinish(int iRet) {
            if (getView() == null) {
                return;
            }
            // Ends the wait indicator that StartLoad started.
            cancelWait();
            if (iRet == 0) {
                initDateData();
            }
            // Only the content grid depends on loaded data; the header is left as it is.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            showCallbackMsg(iRet);
        }

        @Override
        public void OnUpdateDataProgress(int cntGot) {

        }

        /**
         * Loads at once only when the view exists and nothing is loaded. In every other case it
         * sets mNeedLoad, which onActivityCreated acts on.
         */
        @Override
        protected void onSelected() {
            if (this.getView() != null && mCalendarActivityList != null && mCalendarActivityList.size() <= 0) {
                mNeedLoad = false;
                StartLoad();
            } else {
                mNeedLoad = true;
            }
        }

        /**
         * Posting defers the request to the view's message queue, so startWait and RequestList run
         * on the UI thread after the current work. The bounds are read when the runnable runs, so
         * the latest initCalendarData wins.
         */
        public void StartLoad() {
            if (this.getView() != null && mCalendarActivityList != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        startWait();
                        // The request type is set before each request, since the same list object
                        // serves every load.
                        mCalendarActivityList.SetRequestType(0);
                        mCalendarActivityList.RequestList(startDate, endDate);

                    }
                });
            }
        }

        /**
         * Set by initCalendarData and null until its first run.
         */
        private String startDate, endDate;//日历请求时需要


        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        }

        /**
         * nType 0 binds the eight header cells; any other value binds the 112 content cells.
         */
        public class CalendarWeekAdapter extends RecyclerView.Adapter<ViewCalendarHolder> {

            int nType = 0;

            /**
             * Index 0 is the empty corner cell. Indices 1 to 7 label header columns 1 to 7, which
             * show weekDays entries 0 to 6, so this name order must match the day order
             * Utils.getWeekFromDate returns.
             */
            String[] weeks = new String[]{"", getString(R.string.Sunday), getString(R.string.Monday), getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday), getString(R.string.Friday), getString(R.string.Saturday)};

            public CalendarWeekAdapter(int nType) {
                this.nType = nType;
            }

            @Override
            public ViewCalendarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_content, parent, false);
                return new ViewCalendarHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final ViewCalendarHolder holder, final int position) {
                // Captured by the click listeners. It holds the cell's date only for day cells of
                // the content grid, and the current time otherwise.
                final Calendar tempCalendar = Calendar.getInstance();

                // Every view is reset first, because holders are reused for cells of other kinds.
                holder.txtDay.setVisibility(View.GONE);//和日期有关
                holder.textDayWeek.setVisibility(View.GONE);//头部的周
                holder.weekLayout.setVisibility(View.VISIBLE);//和时间有关
                holder.calendar_week.setVisibility(View.GONE);
                holder.calendar_week.setTextColor(getResources().getColor(R.color.text_dark));//和时间有关
                holder.calendar_week_day.setTextColor(getResources().getColor(R.color.text_dark));//和日期有关
                holder.calendar_week_day.setBackgroundResource(0);//和日期有关
                holder.gridTask.setVisibility(View.GONE);
                holder.gridTask.setNumColumns(2);
                holder.calendar_week_day.setVisibility(View.GONE);
                if (nType == 0) {
                    holder.itemView.setSelected(false);
                    holder.itemView.setEnabled(false);
                    // Header cells are fixed at calendar_head_size and are disabled, so they do
                    // not react as pressed.
                    holder.itemView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.calendar_head_size);
                } else {
                    holder.itemView.setEnabled(true);
                    holder.itemView.setSelected(false);
                    // Cell height: for example, an mWidth of 1080 gives (1080 / 8) * 8 / 5 = 135 *
                    // 8 / 5 = 216 px. Row 13, the last row, also gets a bottom margin of
                    // level_height.
                    holder.itemView.getLayoutParams().height = (CMGlobal.mWidth / DEF_COL) * DEF_COL / 5;
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, (position / DEF_COL >= 13) ? getActivity().getResources().getDimensionPixelOffset(R.dimen.level_height) : 0);
                }

                if (nType == 0)//周的头
                {
                    if (position == 0) {
                        // The corner cell above the label column stays blank.
                        holder.calendar_week_day.setText("");//第一个为空
                        holder.calendar_week.setText("");//第一个为空
                    } else {
                        //头，竖向的头部（有周和天）要显示
                        holder.calendar_week.setVisibility(View.VISIBLE);
                        holder.calendar_week.setTextColor(getResources().getColor(R.color.text_normal));
                        holder.calendar_week_day.setVisibility(View.VISIBLE);
                        holder.calendar_week.setText(weeks[position]);//如果position，DEF_COL=8的话，则是1-7，就跟数组对立
                        // position % 8 - 1 maps header columns 1 to 7 onto weekDays entries 0 to
                        // 6.
                        holder.calendar_week_day.setText(String.valueOf(weekDays.get(position % DEF_COL - 1)[2]));//天号
                        // Today's day number gets white text on the theme-colour dot. Every
                        // comparison uses the zero-based month, like weekDays.
                        if (Calendar.getInstance().get(Calendar.YEAR) == weekDays.get(position % DEF_COL - 1)[0] && Calendar.getInstance().get(Calendar.MONTH) == weekDays.get(position % DEF_COL - 1)[1] && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == weekDays.get(position % DEF_COL - 1)[2]) {
                            holder.calendar_week_day.setTextColor(getResources().getColor(R.color.white));
                            holder.calendar_week_day.setBackgroundResource(R.drawable.round_point_theme_color);
                        }
                    }
                } else//内容部分
                {
                    // Cell 0 labels the all-day row. Cells 1 to 7 of row 0 fall through to the day
                    // branch below with hour 0, which matches the 00 keys.
                    if (position == 0)//全天
                    {
                        holder.calendar_week.setVisibility(View.VISIBLE);
                        holder.calendar_week.setText(getString(R.string.all_day));
                    } else {
                        // Column 0 of rows 1 to 13 labels the hour; for example, position 16 is
                        // row 2 and shows 8: 00.
                        if (position % DEF_COL == 0) {
                            holder.calendar_week.setVisibility(View.VISIBLE);
                            holder.calendar_week.setText(getDayTime(position) + ": 00");
                        } else {
                            // For example, position 21 is row 2, column 5, so it reads weekDays
                            // entry 4 at hour 8 and looks up the key ending in -08.
                            tempCalendar.set(weekDays.get(position % DEF_COL - 1)[0], weekDays.get(position % DEF_COL - 1)[1], weekDays.get(position % DEF_COL - 1)[2], getDayTime(position), 0);
                            List<TCalendarActivityItem> list = dataMap.get(new SimpleDateFormat("yyyy-MM-dd-HH").format(tempCalendar.getTime()));
                            //加标示
                            if (list != null && list.size() > 0) {
                                holder.gridTask.setVisibility(View.VISIBLE);
                                // A new ContentAdapter is made on each bind and wraps the map's
                                // list directly.
                                ContentAdapter pAdapter = new ContentAdapter(list);
                                holder.gridTask.setAdapter(pAdapter);
                            }
                        }
                    }
                    // Icon taps send the cell's date and hour row to the host, which then switches
                    // to page 2. Label cells in column 0 are ignored, and the tapped icon's own
                    // index, position1, is not used.
                    holder.gridTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            if (getParentFragment() instanceof CMLearningCalendarFragment) {
                                if (position % DEF_COL != 0) {
                                    ((CMLearningCalendarFragment) getParentFragment()).reqeustDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
                                    ((CMLearningCalendarFragment) getParentFragment()).reqeustHours = getDayTime(position);
                                    ((CMLearningCalendarFragment) getParentFragment()).clearRequestHours = false;
                                    ((CMLearningCalendarFragment) getParentFragment()).setToPage(2);
                                }
                            }
                        }
                    });

                    // Taps on the cell itself do the same, using the position passed to the
                    // callback to find the hour.
                    holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if (getParentFragment() instanceof CMLearningCalendarFragment) {
                                ((CMLearningCalendarFragment) getParentFragment()).reqeustDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
                                ((CMLearningCalendarFragment) getParentFragment()).reqeustHours = getDayTime(position);
                                ((CMLearningCalendarFragment) getParentFragment()).clearRequestHours = false;
                                ((CMLearningCalendarFragment) getParentFragment()).setToPage(2);
                            }
                        }
                    });
                }
            }

            /**
             * Row 0 gives 0 (all-day), and any row r of 1 or more gives r + 6, so rows 1 to 13 map
             * to hours 7 to 19. For example, position 104 is row 13 and gives 19.
             */
            public int getDayTime(int position) {
                int currentTime = position / DEF_COL;
                if (currentTime == 0)//全天
                    return 0;
                else {
                    currentTime = currentTime + 7;//第一行从7点开始
                    return currentTime - 1;
                }
            }


            @Override
            public int getItemCount() {
                // 8 header cells, or 8 × 14 = 112 content cells: one all-day row plus 13 hour
                // rows.
                return nType == 0 ? DEF_COL : DEF_COL * 14;//nType==0表示头
            }
        }

    }


    /**
     * Month page: a seven-column header of day names and a grid of 42 day cells. The grid starts
     * with trailing days of the previous month and ends with leading days of the next month. Item
     * icons appear only on days of the displayed month, because dataMap holds keys for those days
     * alone.
     */
    static public class CMLearningMonthInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

        TextView left_calendar_btn;
        TextView text_calendar;
        TextView right_calendar_btn;
        TextView text_preWeek;
        TextView text_nextWeek;
        RecyclerView mlistView;
        RecyclerView calendarHeadlist;
        CalendarMonthAdapter mAdapter = null;
        ViewGroup imgTagDesc, tagDescLayout;
        View tagTouchControlView;
        CMCalendarActivityList mCalendarActivityList = null;
        private Calendar calendar = null;

        /**
         * Year and zero-based month of the displayed month, read from calendar.
         */
        int currentYear = 0, currentMonth = 0;
        private int days;//some one month has how many days
        /**
         * Number of previous-month cells before day 1, from 1 to 7; initCalendarData derives it.
         */
        private int dayOfWeeks;//the first day of week
        /**
         * Element 2 of the previous month's array is used as its last day number when filling the
         * leading cells.
         */
        private int[] preYearAndDays, nextYearAndDays;//the one month ago and the next one month
        private String startDate = "", endDate = "";//to get get some month schedule
        /**
         * One key per day of the displayed month, in yyyy-MM-dd form; every day gets a list, which
         * may be empty.
         */
        private Map<String, List> dataMap = new HashMap<>();//items of the month by date
        GridView gridTagDesc = null;
        private boolean mNeedLoad = false;

        public CMLearningMonthInnerFragment() {
            super();
        }

        @SuppressLint("all")
        public CMLearningMonthInnerFragment(BaseFragment parent) {
            super(parent);
        }

        /**
         * Same construction as the week page's newInstance: the parent is held by PageFragment,
         * and the arguments are empty.
         */
        public static CMLearningMonthInnerFragment newInstance(BaseFragment parent) {
            CMLearningMonthInnerFragment f = new CMLearningMonthInnerFragment(parent);
            Bundle args = new Bundle();
            f.setArguments(args);
            return f;
        }

        /**
         * Seven columns, starting with Sunday; cell position p sits in row p / 7 and column p % 7.
         */
        public static final int DEF_COL = 7;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View onCreateView = inflater.inflate(R.layout.list_calendar, container, false);
            return onCreateView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This page uses the same list_calendar layout as the week page and shows different
            // parts of it.
            left_calendar_btn = (TextView) getView().findViewById(R.id.left_calendar_btn);
            text_calendar = (TextView) getView().findViewById(R.id.text_calendar);
            right_calendar_btn = (TextView) getView().findViewById(R.id.right_calendar_btn);
            left_calendar_btn.setText(getString(R.string.last_month));

            gridTagDesc = (GridView) getView().findViewById(R.id.gridTagDesc);
            // The legend adapter is set only once per view.
            if (gridTagDesc.getAdapter() == null) {
                gridTagDesc.setAdapter(new TagDescAdapter());
            }
            gridTagDesc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (tagDescLayout.getVisibility() != View.VISIBLE)
                        tagDescLayout.setVisibility(View.VISIBLE);
                    else
                        tagDescLayout.setVisibility(View.INVISIBLE);
                }
            });

            imgTagDesc = (ViewGroup) getView().findViewById(R.id.imgTagDesc);
            tagDescLayout = (ViewGroup) getView().findViewById(R.id.tagDescLayout);
            tagTouchControlView = getView().findViewById(R.id.tagTouchControlView);
            // Same legend-closing rule as the week page: touches outside the bottom button strip
            // hide the legend, and the event is not consumed.
            tagTouchControlView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (tagDescLayout.getVisibility() == View.VISIBLE) {
                        int top = tagTouchControlView.getMeasuredHeight() - imgTagDesc.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int bottom = tagTouchControlView.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int left = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        int right = tagTouchControlView.getMeasuredWidth() - getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                        if (event.getX() >= left && event.getX() <= right && event.getY() >= top && event.getY() <= bottom) {

                        } else
                            tagDescLayout.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });

            imgTagDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagDescLayout.getVisibility() != View.VISIBLE)
                        tagDescLayout.setVisibility(View.VISIBLE);
                    else
                        tagDescLayout.setVisibility(View.INVISIBLE);
                }
            });

            text_preWeek = (TextView) getView().findViewById(R.id.text_preWeek);
            text_nextWeek = (TextView) getView().findViewById(R.id.text_nextWeek);
            // The month page shows the year-month title instead of week bounds.
            text_preWeek.setVisibility(View.GONE);
            text_nextWeek.setVisibility(View.GONE);
            left_calendar_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendar == null)
                        calendar = Calendar.getInstance();
                    // Calendar.add keeps the date valid by clamping the day; for example, the 31st
                    // moved one month into a 30-day month becomes the 30th. Only the year and
                    // month are read afterwards.
                    calendar.add(Calendar.MONTH, -1);
                    initCalendarData(true);
                }
            });
            right_calendar_btn.setText(getString(R.string.next_month));
            right_calendar_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendar == null)
                        calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, 1);
                    initCalendarData(true);
                }
            });

            // The month picker is built on the first tap and reused. Its callback sets the year
            // chosen in the dialog and takes the tapped position as the Calendar month, so
            // position 0 is the first month; it then reloads.
            text_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (monthUtils != null)
                        monthUtils.show();
                    else {
                        monthUtils = new MonthCalendarDialogUtils(new WeakReference<>(getActivity()), 4, new XRecyclerView.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                calendar.set(Calendar.YEAR, monthUtils.getYear());
                                calendar.set(Calendar.MONTH, position);
                                initCalendarData(true);
                                monthUtils.dismiss();
                            }
                        });
                        monthUtils.show();
                    }

                }
            });

            // Both lists use seven columns so header names line up with the day cells.
            mlistView = (RecyclerView) getView().findViewById(R.id.list);
            calendarHeadlist = (RecyclerView) getView().findViewById(R.id.calendarHeadlist);
            mlistView.setLayoutManager(new GridLayoutManager(getActivity(), DEF_COL));
            calendarHeadlist.setLayoutManager(new GridLayoutManager(getActivity(), DEF_COL));
            // New adapters are made on every view creation. Only the content adapter is kept in a
            // field, because the header's names never change.
            mAdapter = new CalendarMonthAdapter(1);
            mlistView.setAdapter(mAdapter);
            calendarHeadlist.setAdapter(new CalendarMonthAdapter(0));
            // onDestroyView sets the list to null, so each new view gets a fresh list.
            if (mCalendarActivityList == null) {
                mCalendarActivityList = new CMCalendarActivityList();
            }
            mCalendarActivityList.SetListener(this);
            // Lays out the month without requesting data; loading waits for onSelected or the
            // deferred flag below.
            initCalendarData(false);

            // Runs a load that onSelected deferred, and only if nothing is loaded yet.
            if (mNeedLoad && mCalendarActivityList != null && mCalendarActivityList.size() <= 0) {
                mNeedLoad = false;
                StartLoad();
            }
        }

        /**
         * Recomputes the grid layout and the request bounds from calendar, refreshes the content
         * grid, and loads when asked.
         */
        public void initCalendarData(boolean bLoadData) {
            if (calendar == null)
                calendar = Calendar.getInstance();

            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH);
            // Together with dayOfWeeks, the day count decides where current-month cells end and
            // next-month cells begin.
            days = Utils.getDaysOfMonth(currentYear, currentMonth);
            // A GregorianCalendar with day 0 resolves to the last day of the previous month. Its
            // DAY_OF_WEEK (1 = Sunday to 7 = Saturday) mod 7, with 0 turned into 7, is the count
            // of previous-month cells. For example, if that last day is a Tuesday (3), three cells
            // come before day 1, which falls under Wednesday. If it is a Saturday (7, then 0, then
            // 7), a full row of seven previous-month days comes first.
            dayOfWeeks = new GregorianCalendar(currentYear, currentMonth, 0).get(Calendar.DAY_OF_WEEK) % 7;
            dayOfWeeks = dayOfWeeks == 0 ? 7 : dayOfWeeks;
            preYearAndDays = Utils.getDaysOfDiffMonth(currentYear, currentMonth, -1);
            nextYearAndDays = Utils.getDaysOfDiffMonth(currentYear, currentMonth, 1);
            // The title shows the month one-based.
            text_calendar.setText(getString(R.string.year_month, currentYear, currentMonth + 1));

            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(calendar.getTime());
            // The request range covers the whole displayed month, from its first day to its last.
            int nowSomeDayMinIndex = tempCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            tempCalendar.set(Calendar.DAY_OF_MONTH, nowSomeDayMinIndex);//把日期设到当前月份的第一天去
            startDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
            int nowSomeDayMaxIndex = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            tempCalendar.set(Calendar.DAY_OF_MONTH, nowSomeDayMaxIndex);
            endDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());

            // Only the content grid is refreshed; dataMap is replaced when the load finishes.
            mAdapter.notifyDataSetChanged();
            if (bLoadData) {
                StartLoad();
            }
        }


        /**
         * Rebuilds dataMap for each day of the displayed month by testing every loaded item with
         * isMonthDateRange at the start of that day. An empty or missing list leaves the map
         * empty.
         */
        public void initDateData() {
            dataMap.clear();
            if (mCalendarActivityList == null || mCalendarActivityList.size() <= 0)
                return;

            Calendar tempCalendar = Calendar.getInstance();
            // Hour and minute are set to 0, so each check compares the start of the day against
            // the item times.
            tempCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0);//把当前的几号设为1号
            // The day count is taken from calendar, which is the displayed month.
            int nowSomeDayMaxIndex = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 1; i <= nowSomeDayMaxIndex; i++) {//从某月1号开始加
                tempCalendar.set(Calendar.DAY_OF_MONTH, i);
                String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
                List<TCalendarActivityItem> list = new ArrayList<>();
                for (int j = 0; j < mCalendarActivityList.size(); j++) {
                    if ((mCalendarActivityList.get(j)) instanceof TCalendarActivityItem) {
                        // The same item can land on several days: its begin day, and today when
                        // the status rule allows.
                        if (isMonthDateRange(tempCalendar.getTime(), (TCalendarActivityItem) mCalendarActivityList.get(j)))
                            list.add((TCalendarActivityItem) mCalendarActivityList.get(j));
                    }
                }
                // Days with no items still get an empty list.
                dataMap.put(nowDate, list);
            }
        }

        /**
         * nType 0 binds the seven day-name header cells; other values bind the 42 day cells.
         */
        public class CalendarMonthAdapter extends RecyclerView.Adapter<ViewCalendarHolder> {

            int nType = 0;//0表示头

            public CalendarMonthAdapter(int nType) {
                this.nType = nType;
            }

            /**
             * Sunday comes first, matching dayOfWeeks, which counts leading cells from the Sunday
             * column.
             */
            String[] weeks = new String[]{getString(R.string.Sunday), getString(R.string.Monday), getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday), getString(R.string.Friday), getString(R.string.Saturday)};

            //头部返回周名，内容返回{年, 月, 日}
            public Object getItem(int position) {
                // Example with a 30-day previous month, a dayOfWeeks of 3 and a 31-day month:
                // positions 0 to 2 give days 28 to 30 of the previous month, positions 3 to 33
                // give days 1 to 31, and positions 34 to 41 give days 1 to 8 of the next month.
                if (nType == 0)
                    return weeks[position];
                else {
                    if (position < dayOfWeeks) {
                        return new int[]{preYearAndDays[0], preYearAndDays[1], preYearAndDays[2] - dayOfWeeks + position + 1};
                    } else if (position >= days + dayOfWeeks) {
                        return new int[]{nextYearAndDays[0], nextYearAndDays[1], position - days - dayOfWeeks + 1};
                    } else
                        return new int[]{currentYear, currentMonth, position - dayOfWeeks + 1};
                }
            }

            @Override
            public ViewCalendarHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_calendar_content, parent, false);
                return new ViewCalendarHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final ViewCalendarHolder holder, final int position) {
                // Captured by the click listeners as the date handed to the host.
                final Calendar tempCalendar = Calendar.getInstance();

                // Every view is reset first, because holders are reused for header and day cells
                // alike.
                holder.txtDay.setVisibility(View.GONE);//和日期有关
                holder.txtDay.setTextColor(getResources().getColor(R.color.text_dark));//和日期有关
                holder.txtDay.setBackgroundResource(0);//和日期有关
                holder.textDayWeek.setVisibility(View.GONE);//头部的周
                holder.weekLayout.setVisibility(View.GONE);//和时间有关
                holder.calendar_week.setVisibility(View.GONE);
                holder.gridTask.setVisibility(View.GONE);
                // Three icon columns per day cell, so ContentAdapter's six cells at most fill two
                // rows.
                holder.gridTask.setNumColumns(3);
                if (nType == 0) {
                    holder.itemView.setSelected(false);
                    holder.itemView.setEnabled(false);
                    holder.itemView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.calendar_head_size);
                } else {
                    holder.itemView.setEnabled(true);
                    holder.itemView.setSelected(false);
                    // Cell height: for example, an mWidth of 1080 gives (1080 / 7) * 8 / 5 = 154 *
                    // 8 / 5 = 246 px. Row 5, the last row, also gets a level_height bottom margin.
                    holder.itemView.getLayoutParams().height = (CMGlobal.mWidth / DEF_COL) * 8 / 5;
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, (position / DEF_COL >= 5) ? getActivity().getResources().getDimensionPixelOffset(R.dimen.level_height) : 0);
                }

                if (nType == 0)//周的头
                {
                    holder.textDayWeek.setVisibility(View.VISIBLE);
                    holder.textDayWeek.setText(String.valueOf(getItem(position)));
                } else {
                    holder.txtDay.setVisibility(View.VISIBLE);
                    int[] dateArray = (int[]) getItem(position);
                    holder.txtDay.setText(String.valueOf(dateArray[2]));
                    // Days of the neighbouring months are drawn in gray.
                    if (dateArray[1] != currentMonth)
                        holder.txtDay.setTextColor(getResources().getColor(R.color.gray_light_less));
                    // Sets the cell's date, with the time of day kept from now, for the map key
                    // and the tap hand-off.
                    tempCalendar.set(dateArray[0], dateArray[1], dateArray[2]);
                    // Today's cell gets white text on the theme-colour dot, which also overrides
                    // the gray when today falls in a neighbouring-month cell.
                    if (Calendar.getInstance().get(Calendar.YEAR) == dateArray[0] && Calendar.getInstance().get(Calendar.MONTH) == dateArray[1] && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == dateArray[2]) {
                        holder.txtDay.setTextColor(getResources().getColor(R.color.white));
                        holder.txtDay.setBackgroundResource(R.drawable.round_point_theme_color);

                    }

                    // Neighbouring-month cells find no key, since dataMap covers only the
                    // displayed month, and so show no icons.
                    List<TCalendarActivityItem> list = dataMap.get(new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime()));
                    //加标示
                    if (list != null && list.size() > 0) {
                        holder.gridTask.setVisibility(View.VISIBLE);
                        ContentAdapter pAdapter = new ContentAdapter(list);
                        holder.gridTask.setAdapter(pAdapter);
                    }
                }
                // Month taps hand only the date to the host and switch to page 2; reqeustHours is
                // left as it is.
                holder.gridTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (getParentFragment() instanceof CMLearningCalendarFragment) {
                            ((CMLearningCalendarFragment) getParentFragment()).reqeustDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
                            ((CMLearningCalendarFragment) getParentFragment()).clearRequestHours = false;
                            ((CMLearningCalendarFragment) getParentFragment()).setToPage(2);
                        }

                    }
                });
                // Taps on the cell itself hand off the same date.
                holder.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (getParentFragment() instanceof CMLearningCalendarFragment) {
                            ((CMLearningCalendarFragment) getParentFragment()).reqeustDate = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendar.getTime());
                            ((CMLearningCalendarFragment) getParentFragment()).clearRequestHours = false;
                            ((CMLearningCalendarFragment) getParentFragment()).setToPage(2);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // 7 header cells, or 7 × 6 = 42 day cells. That covers any month, since dayOfWeeks
                // is at most 7 and days at most 31, giving at most 38 cells in use.
                return nType == 0 ? 7 : DEF_COL * 6;//nType==0表示头
            }
        }

        /**
         * Detaches the content adapter and dismisses the month dialog, whose reference is kept and
         * shown again on the next title tap. The request list is then cancelled, unhooked and
         * dropped, and onActivityCreated creates a new one.
         */
        @Override
        public void onDestroyView() {
            if (mlistView != null) {
                mlistView.setAdapter(null);
                mlistView = null;
            }
            if (monthUtils != null) {
                monthUtils.dismiss();
            }
            super.onDestroyView();
            if (null != mCalendarActivityList) {
                mCalendarActivityList.Cancel();
                mCalendarActivityList.SetListener(null);
                mCalendarActivityList = null;
            }

        }

        /**
         * Ignored once the view is gone. Unlike the week page, a code of 4 rebuilds dataMap as
         * well as 0. Any other code refreshes the grid with the existing map.
         */
        @Override
        public void OnUpdateDataFinish(int iRet) {
            if (getView() == null) {
                return;
            }
            cancelWait();
            if (iRet == 0 || iRet == 4) {
                initDateData();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            showCallbackMsg(iRet);
        }

        @Override
        public void OnUpdateDataProgress(int cntGot) {

        }

        /**
         * Loads at once only when the view exists and nothing is loaded; otherwise mNeedLoad makes
         * onActivityCreated do it.
         */
        @Override
        protected void onSelected() {
            if (this.getView() != null && mCalendarActivityList != null && mCalendarActivityList.size() <= 0) {
                mNeedLoad = false;
                StartLoad();
            } else {
                mNeedLoad = true;
            }
        }

        /**
         * Gated on mlistView, which onDestroyView sets to null, so calls after teardown do
         * nothing.
         */
        public void StartLoad() {
            if (mlistView != null && mCalendarActivityList != null) {
                // Posted so startWait and the request run on the UI thread after the current work,
                // using the bounds current at that moment.
                mlistView.post(new Runnable() {
                    @Override
                    public void run() {
                        startWait();
                        mCalendarActivityList.SetRequestType(0);
                        mCalendarActivityList.RequestList(startDate, endDate);

                    }
                });
            }
        }

        /**
         * Created on the first title tap and reused afterwards.
         */
        MonthCalendarDialogUtils monthUtils = null;

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        }

    }

    /**
     * Decides whether an item gets an icon on the day of date in the month grid. An item whose
     * begin parses always shows on its begin day. On any other day it shows only if date lies
     * after the begin and before the end (or there is no end), its status is not 2, and that day
     * is today. For example, an item running from day 3 to day 9 with status 1 shows on day 3 and,
     * if today is day 6, on day 6 too. A parse failure gives false.
     */
    public static boolean isMonthDateRange(java.util.Date date, TCalendarActivityItem item) {
        boolean isInRange = false;
        try {
            java.util.Date beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.GetBeginDate());
            // An empty end means the item has no end.
            java.util.Date endTime = TextUtils.isEmpty(item.GetEndDate()) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.GetEndDate());
            // Days are compared as yyyy-MM-dd strings, so the time of day does not count.
            if (!new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(beginTime))){
                if (date.after(beginTime) && (endTime == null || date.before(endTime))) {
                    if (item.GetStatus() == 2)
                        return isInRange;
                    else {
                        if (new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
                            isInRange = true;
                        return isInRange;

                    }
                } else
                    return isInRange;
            }
             else
                isInRange = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isInRange;
    }

    /**
     * Same begin-day rule as isMonthDateRange, but any later day before the end counts, whatever
     * the status or today's date. Because date is at 00:00 of its day, an item ending at 08:00 on
     * its last day still counts for that day, while one ending exactly at 00:00 does not. A parse
     * failure gives false.
     */
    public static boolean isWeekDateRange(java.util.Date date, TCalendarActivityItem item) {
        boolean isInRange = false;
        try {
            java.util.Date beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.GetBeginDate());
            java.util.Date endTime = TextUtils.isEmpty(item.GetEndDate()) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.GetEndDate());
            if (!new SimpleDateFormat("yyyy-MM-dd").format(date).equalsIgnoreCase(new SimpleDateFormat("yyyy-MM-dd").format(beginTime))){
                // A date on an earlier day than the begin never counts.
                if (date.after(beginTime) ) {
                        if (endTime == null || date.before(endTime))//必须在终时间之前
                            isInRange = true;
                        return isInRange;

                } else
                    return isInRange;
            }
            else
                isInRange = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isInRange;
    }

    /**
     * Maps a type string to a drawable id. Comparisons ignore case except the train test, which is
     * a case-sensitive contains that catches any type containing train; 'apply' shares that icon.
     * Order matters, since the train test runs before project, evaluation, more, specialtopic and
     * form. A null or empty type returns 0, and any type that matches nothing falls back to the
     * project icon.
     */
    public static int getTypeImage(String type) {
        if (TextUtils.isEmpty(type))
            return 0;

        if (type.equalsIgnoreCase("news")) {
            return R.drawable.calendar_news;
        } else if (type.equalsIgnoreCase("signin")) {
            return R.drawable.calendar_singin;
        } else if (type.equalsIgnoreCase("course")) {
            return R.drawable.calendar_course;
        } else if (type.equalsIgnoreCase("exam")) {
            return R.drawable.calendar_exam;
        } else if (type.equalsIgnoreCase("exercise")) {
            return R.drawable.calendar_exercise;
        } else if (type.equalsIgnoreCase("survey")) {
            return R.drawable.calendar_survey;
        } else if (type.equalsIgnoreCase("live")) {
            return R.drawable.calendar_live;
        } else if (type.contains("train") || type.equalsIgnoreCase("apply")) {
            return R.drawable.calendar_trainclass;
        } else if (type.equalsIgnoreCase("project")) {
            return R.drawable.calendar_project;
        } else if (type.equalsIgnoreCase("evaluation")) {
            return R.drawable.calendar_evaluation;
        } else if (type.equalsIgnoreCase("more")) {
            return R.drawable.calendar_more;
        } else if (type.equalsIgnoreCase("specialtopic")) {
            return R.drawable.calendar_specialtopic;
        } else if (type.equalsIgnoreCase("form")) {
            return R.drawable.calendar_form;
        } else {
            return R.drawable.calendar_project;
        }

    }


}
