/*
 * A study-hours screen that lists records for a date range held as two "yyyy-MM-dd" strings. Quick
 * buttons fill the range with the previous month, the next month or the whole current year.
 * Tapping either date field opens a dialog month grid that writes the picked day back into that
 * field. Search copies both fields into startTimes/endTimes, checks them and calls
 * recyclerView.refreshData(). The adapter is registered as the list's listener, so its onRefresh
 * and onLoadMore forward to hourList, and hourList reports back through OnUpdateDataFinish, which
 * ends the wait and loading state.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMHoursList;
import com.soldenor.mlplayer.business.CMHoursListItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogCenterUtils;
import com.soldenor.wdxuexi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CMStudyTimeFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, View.OnClickListener {
    XRecyclerView recyclerView;

    RecyclerAdpater mAdapter;

    CMHoursList hourList;

    TextView last_month, next_month, search,starttime,endtime,studyyear;
    /**
     * Created lazily on first use and then reused, so the year and month read from it stay those
     * of that first moment.
     */
    Calendar calendar;//用于获取当前年月展示
    /**
     * currentMonth is a 0-based Calendar month. The dialog arrows shift it without wrapping, and
     * currentYear is not adjusted; the lenient Calendar calls downstream turn 12 or -1 into the
     * neighbouring year.
     */
    int currentYear, currentMonth;
    /**
     * Tells the open dialog which field to fill: VIEW_TIME_START means starttime, and any other
     * value means endtime.
     */
    String timeFrom="";
    DialogCenterUtils mCalender;
    /**
     * Created once and then reused by every dialog that initCaleder builds.
     */
    MyGridView gridAdapter;
    public static final String VIEW_TIME_START="start",VIEW_TIME_END="end";
    /**
     * These are the values actually sent by onRefresh. They are set to today when the view is set
     * up and copied from the text fields at the start of each search click.
     */
    String startTimes,endTimes=null;


    public static CMStudyTimeFragment newInstance() {
        CMStudyTimeFragment fragment = new CMStudyTimeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.ui_studytime, container, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(R.string.xieyi_studytime);
        last_month = (TextView) getView().findViewById(R.id.last_month);
        last_month.setOnClickListener(this);
        next_month = (TextView) getView().findViewById(R.id.next_month);
        next_month.setOnClickListener(this);
        studyyear=(TextView) getView().findViewById(R.id.studyyear);
        studyyear.setOnClickListener(this);
        starttime=(TextView) getView().findViewById(R.id.starttime);
        starttime.setOnClickListener(this);
        endtime=(TextView) getView().findViewById(R.id.endtime);
        endtime.setOnClickListener(this);
        search=(TextView) getView().findViewById(R.id.search);
        search.setOnClickListener(this);
        // Returning true consumes the long press, so the plain click handler for search does not
        // also run.
        search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CMStudyTimeNewFragment cmStudyNewFragment= CMStudyTimeNewFragment.newInstance();
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(cmStudyNewFragment);
                return true;
            }
        });
        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        // The adapter and hourList survive view recreation because of these null checks. The
        // listener is set again each time, so callbacks reach this fragment.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.removeItemDecoration();
        recyclerView.setRefreshEnable(false);
        if (hourList == null) {
            hourList = new CMHoursList();
        }
        hourList.SetListener(this);

        startTimes=getTodayDate();
        endTimes=getTodayDate();
        starttime.setText(startTimes);
        endtime.setText(endTimes);
        // Posting defers the first load until the current main-thread work has finished, after the
        // views above are wired.
        getView().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void OnUpdateDataProgress(int status) {

    }

    @Override
    public void OnUpdateDataFinish(int status) {
        // A request can finish after the fragment's view is destroyed. Without this guard,
        // recyclerView would point at a dead view.
        if (getView() == null) {
            return;
        }
        cancelWait();
        recyclerView.finishLoad(status);
        showCallbackMsg(status);
    }

    /**
     * Dispatches on the clicked view's id. Only the search branch starts a request; the other
     * buttons just rewrite the two fields.
     */
    public void onClick(View parent) {
        if (parent.getId()==R.id.last_month){
           starttime.setText(getFirstDayOfMonth(true));
           endtime.setText(getLastDayOfMonth(true));
        }else if (parent.getId()==R.id.next_month){
            starttime.setText(getFirstDayOfMonth(false));
            endtime.setText(getLastDayOfMonth(false));
        }else if (parent.getId()==R.id.studyyear){
            // This shares the lazily created calendar, so "this year" is the year at first use,
            // e.g. "2024-01-01" to "2024-12-31".
            if (calendar==null){
                calendar=Calendar.getInstance();
            }
           currentYear=calendar.get(calendar.YEAR);
           starttime.setText(String.valueOf(currentYear)+"-01-01");
           endtime.setText(String.valueOf(currentYear)+"-12-31");
        }else if (parent.getId()==R.id.starttime) {
            showCalendar(VIEW_TIME_START);
        }else if (parent.getId()==R.id.endtime) {
            showCalendar(VIEW_TIME_END);
        }else if (parent.getId()==R.id.search) {
            startTimes = starttime.getText().toString();
            endTimes = endtime.getText().toString();
            if (startTimes == null || startTimes.equals("")) {
                toastShow(R.string.study_start_times);
                return;
            } else if (endTimes == null || endTimes.equals("")) {
                toastShow(R.string.study_end_times);
                return;
            } else if (getCurTime(startTimes) > getCurTime(endTimes)) {
                toastShow(R.string.study_err_times);
                return;
            }
            recyclerView.refreshData();
        }
    }

    /**
     * Parses "yyyy-MM-dd" into epoch milliseconds at local midnight, or returns 0 on a
     * ParseException. The default SimpleDateFormat is lenient, so out-of-range parts roll over
     * instead of failing.
     */
    public long getCurTime(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long curTime = 0;
        try {
            Date date = format.parse(str);
            curTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return curTime;
    }

    /**
     * Shifts today's month by one and takes day 1. On 2024-01-15 with isPre true, month -1 rolls
     * to December 2023, which gives "2023-12-01".
     */
    public static String getFirstDayOfMonth(boolean isPre) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);  /* 年 */
        int month = c.get(Calendar.MONTH); /* 月 */
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, isPre ? month - 1 : month + 1); /* 上月 / 下月 , 前一个月*/
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH)); /* 月第一天 */

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * Returns today in the default time zone as "yyyy-MM-dd", or "" if formatting throws.
     */
    public String getTodayDate(){
        SimpleDateFormat simpleDateFormat =null;
        String mDate="";
        Date date =null;
        try
        {
            simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
            date=Calendar.getInstance().getTime();
            mDate=simpleDateFormat.format(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * Example: on 2024-03-31 with isPre true, the day becomes 1, the month becomes February 2024,
     * and the actual maximum 29 gives "2024-02-29".
     */
    public static String getLastDayOfMonth(boolean isPre) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        c.set(Calendar.YEAR, year);
        // 先设为1号，避免当天日期超出目标月天数时滚到下个月
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, isPre ? month - 1 : month + 1); /* 上月 / 下月 */
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH)); /* 月最后一天  */

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * Order matters here. The target field is recorded first, the year and month are reset, a new
     * dialog is built, and then the grid is filled. Each call therefore opens on the month of the
     * shared calendar, not on the month last browsed.
     */
    public void showCalendar(String res){
        timeFrom=res;
        initCalederDataMap();
        initCaleder();
        showCalenderDrawer(currentMonth);
    }

    public void initCalederDataMap(){
        if (calendar==null){
            calendar= Calendar.getInstance();
        }
        currentYear=calendar.get(calendar.YEAR);
        currentMonth=calendar.get(calendar.MONTH);
    }

    /**
     * Builds a fresh dialog around the reused gridAdapter. The pre and next arrows change
     * currentMonth, retitle the dialog and refill the grid in place.
     */
    public void initCaleder(){
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_study_candler,null);
        mCalender=new DialogCenterUtils(getActivity(),view,true);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        final TextView calendar_itle = (TextView) view.findViewById(R.id.calendar_itle);
        String yearAndMonth=getCuryearAndYear(currentYear,currentMonth);
        // The "yyyy-MM" string is split into year and month for the title format, e.g. "2024-03"
        // becomes "2024" and "03".
        calendar_itle.setText(getString(R.string.read_calender_title,yearAndMonth.split("-")[0],yearAndMonth.split("-")[1]));
        if (gridAdapter == null) {
            gridAdapter = new MyGridView();
        }
        gridView.setAdapter(gridAdapter);
        ImageView pre=(ImageView) view.findViewById(R.id.pre);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no wrap here. Going back from January gives -1, which getCuryearAndYear
                // reads as December of the previous year.
                currentMonth=currentMonth-1;
                String yearAndMonth=getCuryearAndYear(currentYear,currentMonth);
                calendar_itle.setText(getString(R.string.read_calender_title,yearAndMonth.split("-")[0],yearAndMonth.split("-")[1]));
                showCalenderDrawer(currentMonth);
            }
        });

        ImageView next=(ImageView) view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMonth=currentMonth+1;
                String yearAndMonth=getCuryearAndYear(currentYear,currentMonth);
                calendar_itle.setText(getString(R.string.read_calender_title,yearAndMonth.split("-")[0],yearAndMonth.split("-")[1]));
                showCalenderDrawer(currentMonth);
            }
        });

        mCalender.show();
    }

    public void showCalenderDrawer(int months){
        String yearAndMonth=getCuryearAndYear(currentYear,months);
        List<String> dataDate=initDateData(currentYear,months);
        gridAdapter.setData(dataDate,yearAndMonth);
    }

    /**
     * Calendar.set normalizes the month, so (2024, 12) formats as "2025-01" and (2024, -1) as
     * "2023-12".
     */
    public String getCuryearAndYear(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1, 0, 0);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        return df.format(c.getTime());
    }

    /**
     * 申明月份数据结构体
     */
    public List<String> initDateData(int year,int month){
        List<String> mCaleder = new ArrayList<>();
        // Day 0 is the last day of the previous month. DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, and % 7 maps Saturday to 0, which then becomes 7 blank cells. For March 2024,
        // day 0 is Thursday, Feb 29 (5), so space is 5.
        GregorianCalendar mGregorian = new GregorianCalendar(year, month, 0);
        int firstWeek = mGregorian.get(Calendar.DAY_OF_WEEK) % 7;//这个是那个月第一行为?日
        int space = firstWeek == 0 ? 7 : firstWeek;//星期日开始,这个是第一行空白天数
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cale=Calendar.getInstance();
        // Starts space days before day 0, and the loop adds a day before each entry. For March
        // 2024, that puts the anchor on Feb 24, so the first cell is Sunday, Feb 25 and March 1 is
        // at index 5, a Friday.
        cale.set(year,month,-space,0,0);
        //一个月最多31天，显示42天
        for (int day=1;day<=42;day++){
            cale.add(Calendar.DAY_OF_MONTH,1);
            mCaleder.add(df.format(cale.getTime()));
        }
        return mCaleder;
    }

    /**
     * Holds the 42 date strings of the grid plus the "yyyy-MM" of the displayed month, which is
     * used to mark that month's days.
     */
    public class MyGridView extends BaseAdapter {
        List<String> dataMap=null;
        String myMonth;

        public void setData(List<String> res,String month){
            dataMap=res;
            myMonth=month;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (dataMap==null){
                return 0;
            }
            return dataMap.size();
        }

        @Override
        public Object getItem(int position) {
            // There is no null check here. The grid only asks for items when getCount is above 0,
            // which requires setData to have run.
            return dataMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentHolder holder;
            View cacheView;
            if (convertView == null) {
                holder = new ContentHolder();
                cacheView = LayoutInflater.from(getActivity()).inflate(R.layout.li_studytime_candler, parent, false);
                holder.textView = (TextView) cacheView.findViewById(R.id.gridTextview);
                cacheView.setTag(holder);
            } else {
                cacheView = convertView;
                holder = (ContentHolder) convertView.getTag();
            }
            final String date=getItem(position).toString();
            // Takes the day part and drops one leading zero, so "2024-03-05" shows as "5".
            String tmp=date.split("-")[2];
            if (tmp.startsWith("0")){
                tmp=tmp.substring(1);
            }
            holder.textView.setText(String.valueOf(tmp));
            // This is a prefix test on "yyyy-MM", so only days of the displayed month are
            // selected, not the padding days from neighbouring months.
            holder.textView.setSelected(date.startsWith(myMonth));
            // The listener is replaced on every bind, so a recycled cell writes its current date
            // and not the one it was first built with.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeFrom.equals(VIEW_TIME_START)){
                        starttime.setText(date);
                    }else{
                        endtime.setText(date);
                    }
                    hiddenCalenderDrawer();
                }
            });
            return cacheView;
        }

        class ContentHolder {
            TextView textView;
        }
    }

    /**
     * Clearing timeFrom means a later pick writes to endtime unless showCalendar sets it again.
     */
    public void hiddenCalenderDrawer(){
        mCalender.dismiss();
        timeFrom="";
    }


    /**
     * title and time are looked up with ids from the androidx.media R class, while studytimes uses
     * the app's own R. li_studytime must contain all three ids.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView studytimes;

        public ContentHolder(View rootview) {
            super(rootview);
            title = (TextView) rootview.findViewById(androidx.media.R.id.title);
            time = (TextView) rootview.findViewById(androidx.media.R.id.time);
            studytimes = (TextView) rootview.findViewById(R.id.studytimes);
        }

    }

    /**
     * Rows are read directly from hourList by position. The listener callbacks turn refresh and
     * load-more into hourList.RequestList and RequestMore.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {
        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder mholder;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_studytime, parent, false);
            mholder = new ContentHolder(view);
            return mholder;
        }

        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            ContentHolder ch = (ContentHolder) holder;
            // There is no bounds check. position is assumed to be below hourList.size(), which
            // getItemCount reports.
            CMHoursListItem item = hourList.get(position);
            ch.title.setText(item.GetTitle());
            ch.time.setText(item.GetDurationTime());
            ch.studytimes.setText(item.GetStudytime());
        }

        @Override
        public int getItemCount() {
            if (hourList == null) {
                return 0;
            }
            return hourList.size();
        }

        @Override
        public boolean hasMore() {
            // There is no null check here, unlike getItemCount; hourList is created in
            // onActivityCreated before any load is triggered.
            return !hourList.IsEnd();
        }

        @Override
        public void onRefresh() {
            // This uses the stored startTimes/endTimes and not the current text fields, so edits
            // take effect only after search copies them.
            hourList.RequestList(startTimes,endTimes);
        }

        @Override
        public void onLoadMore() {
            hourList.RequestMore();
        }
    }

}
