/*
 * Shows one lecturer's schedule a week at a time, Sunday to Saturday, with a morning, afternoon
 * and evening slot for each day, and lets the user toggle a slot. onActivityCreated binds the
 * views and wires the previous, current and next week controls. Each control moves the week offset
 * curpos, recomputes the begin and end date strings and asks the list view to refresh. The
 * adapter's onRefresh sends the teacher ID and those dates to CMLecturerScheduleList, which
 * reports back through OnUpdateDataFinish. A slot click calls ToggleScheduleStatus, and
 * OnRequestFinish reloads the week; curpos, begin and end are shared state, so getLastTimeInterval
 * must run before a refresh reads them.
 */
package com.soldenor.mlplayer.lecturer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMLecturerScheduleList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerScheduleItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CMNewLecturerScheduleFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {

    /**
     * Teacher whose schedule is requested and toggled. It stays "" when the fragment has no
     * arguments, and becomes null if the arguments lack the "id" key, because Bundle.getString
     * returns null for a missing key.
     */
    public String mTeacherId = "";
    CMLecturerScheduleList ScheduleList = null;
    XRecyclerView recyclerView = null;
    Calendar calendar = null;
    TextView currentWeekTxt, date_start, date_end;
    ViewGroup dateLayout;

    TextView pre_month = null, text_calendar = null, next_month = null;

    RecyclerAdpater mAdapter = null;
    /**
     * Week bounds in yyyyMMdd form, read by onRefresh; they stay "" until getLastTimeInterval
     * first runs.
     */
    String begin = "";
    String end = "";
    LinearLayout schedule = null;
    LinearLayout lecture_date;
    TextView schedule_notice;

    /**
     * Week offset from the current week: 0 is this week, -1 last week, 1 next week. It drives both
     * the date range and which header updateDateUI shows.
     */
    int curpos = 0;

    /**
     * The ID goes into the arguments Bundle rather than a field, so Android can restore it when it
     * recreates the fragment; onCreate reads it back under the same "id" key.
     */
    public static CMNewLecturerScheduleFragment newInstance(String id) {
        CMNewLecturerScheduleFragment fragment = new CMNewLecturerScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) return;
        mTeacherId = bundle.getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_lecture_info_new_cost, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = getView().findViewById(R.id.teachRecyclerView);
        recyclerView.removeItemDecoration();

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        currentWeekTxt = getView().findViewById(R.id.currentWeekTxt);
        dateLayout = getView().findViewById(R.id.dateLayout);
        pre_month = getView().findViewById(R.id.pre);
        text_calendar = getView().findViewById(R.id.date);
        lecture_date = getView().findViewById(R.id.lecture_date);
        date_start = getView().findViewById(R.id.date_start);
        date_end = getView().findViewById(R.id.date_end);

        next_month = getView().findViewById(R.id.next);
        pre_month.setText(R.string.last_week);
        next_month.setText(R.string.next_week);

        text_calendar.setVisibility(View.GONE);
        lecture_date.setVisibility(View.VISIBLE);
        schedule = getView().findViewById(R.id.schedule);
        schedule.setVisibility(View.VISIBLE);
        schedule_notice = getView().findViewById(R.id.schedule_notice);
        schedule_notice.setVisibility(View.VISIBLE);

        // The adapter and schedule list are kept when only the view is rebuilt, so loaded data
        // survives; the listeners are still re-registered on the new views below.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        pre_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // curpos is changed before getLastTimeInterval runs because that method reads it
                // to shift the range by whole weeks.
                curpos--;
                // 显示周
                getLastTimeInterval(-1);
                updateDateUI();

            }
        });
        text_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting curpos to 0 makes the day == 0 branch give an offset of zero weeks, so
                // the range returns to the current week.
                curpos = 0;
                getLastTimeInterval(0);
                updateDateUI();

            }
        });
        next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curpos++;
                // 显示周
                getLastTimeInterval(1);
                updateDateUI();

            }
        });

        if (ScheduleList == null)
            ScheduleList = new CMLecturerScheduleList();
        // The fragment is registered as both listeners, so load results arrive in
        // OnUpdateDataFinish and toggle results in OnRequestFinish.
        ScheduleList.SetListener(this, this);

        // Posting defers the first load to the UI thread's queue, after the current setup pass, so
        // the views bound above are ready when the first week is computed and requested.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                curpos = 0;
                updateDateUI();
                getLastTimeInterval(0);
            }
        });
    }

    /**
     * In the current week only the current-week label is visible; in any other week only the
     * layout with the explicit start and end dates is visible.
     */
    public void updateDateUI() {
        currentWeekTxt.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        if (curpos == 0) {
            currentWeekTxt.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes Sunday to Saturday of the week curpos weeks away. DAY_OF_WEEK runs from Sunday = 1
     * to Saturday = 7, so 1 - wInt moves back to Sunday and 7 - wInt moves ahead to Saturday.
     * Example: on a Wednesday (wInt = 4) with curpos = -1, begin moves 1 - 4 - 7 = -10 days and
     * end moves 7 - 4 - 7 = -4 days, which is the Sunday and Saturday of the previous week.
     */
    public void getLastTimeInterval(int day) {
        Calendar beginCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        int wInt = beginCal.get(Calendar.DAY_OF_WEEK);
        if (day == -1) {
            // -(wInt - 1) equals 1 - wInt and -(wInt - 7) equals 7 - wInt, so this branch computes
            // the same offsets as the day == 1 branch.
            beginCal.add(Calendar.DATE, -(wInt - 1) + curpos * 7);
            endCal.add(Calendar.DATE, -(wInt - 7) + curpos * 7);
        } else if (day == 0) {
            beginCal.add(Calendar.DATE, 1 - wInt - curpos * 7);
            endCal.add(Calendar.DATE, 7 - wInt - curpos * 7);
        } else {
            beginCal.add(Calendar.DATE, 1 - wInt + curpos * 7);
            endCal.add(Calendar.DATE, 7 - wInt + curpos * 7);
        }
        // The compact yyyyMMdd form is sent to the request; the dashed yyyy-MM-dd form below is
        // only for display.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        begin = format.format(beginCal.getTime());
        end = format.format(endCal.getTime());

        String time_start = "", time_end = "";
        try {
            time_start = new SimpleDateFormat("yyyy-MM-dd").format(beginCal.getTime());
            time_end = new SimpleDateFormat("yyyy-MM-dd").format(endCal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        date_start.setText(time_start);
        date_end.setText(time_end);

        // onRefresh, the adapter's listener callback, requests using the begin and end strings
        // that were just set.
        if (recyclerView != null)
            recyclerView.refreshData();
    }

    @Override
    public void OnUpdateDataProgress(int iCurrent) {
    }

    @Override
    public void OnUpdateDataFinish(int err) {
        // The wait dialog is dismissed before the view check, so it is closed even when the view
        // no longer exists.
        cancelWait();
        // 界面未实例化
        if (getView() == null) {
            return;
        }
        recyclerView.finishLoad(EmptyType.Empty, err);
        showCallbackMsg(err);
    }

    @Override
    public void OnRequestFinish(int err) {
        // 界面未实例化
        if (getView() == null) {
            return;
        }
        cancelWait();
        // Reloads the shown week so the toggled slot is drawn with its new status.
        recyclerView.refreshData();
        if (err == 0) {
            toastShow(R.string.succefull_start);
        } else
            toastShow(R.string.fail_start);
    }

    //处理viewholder
    public static class ScheduleHolder extends XRecyclerView.ViewHolder {

        /**
         * Each row shows one day: a date label plus three slots, each made of a tinted background
         * container and a status text.
         */
        TextView scheduledate, schedulemorning, scheduleafternoon, schedulenight;
        LinearLayout mornback, noonback, nightback;

        public ScheduleHolder(View itemView) {
            super(itemView);
            scheduledate = itemView.findViewById(R.id.scheduledate);
            mornback = itemView.findViewById(R.id.morback);
            noonback = itemView.findViewById(R.id.noonback);
            nightback = itemView.findViewById(R.id.nightback);
            schedulemorning = itemView.findViewById(R.id.schedulemorning);
            scheduleafternoon = itemView.findViewById(R.id.scheduleafternoon);
            schedulenight = itemView.findViewById(R.id.schedulenight);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_lecture_schedule, parent, false);
            XRecyclerView.ViewHolder holder = new ScheduleHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {

            if (holder == null) {
                return;
            }

            ScheduleHolder scheduleHolder = (ScheduleHolder) holder;

            // The item ID is the day's date string; getMyDate formats it, and the same ID is
            // passed to the toggle request.
            final TLecturerScheduleItem item = getItem(position);
            scheduleHolder.scheduledate.setText(getMyDate(item.GetID()));

            setColorAndListen(scheduleHolder.mornback, item.GetID(), "morning", item.GetMorning());
            setColorAndListen(scheduleHolder.noonback, item.GetID(), "afternoon", item.GetAfternoon());
            setColorAndListen(scheduleHolder.nightback, item.GetID(), "evening", item.GetEvening());

            setTextAndColor(scheduleHolder.schedulemorning, item.GetMorning());
            setTextAndColor(scheduleHolder.scheduleafternoon, item.GetAfternoon());
            setTextAndColor(scheduleHolder.schedulenight, item.GetEvening());
        }

        private void setTextAndColor(TextView textView, int status){
            textView.setText(getStatu(status));
            textView.setTextColor(getBackground(status));
        }

        /**
         * Status 2 gets one color and is not clickable, status 1 gets another, and any other value
         * gets -1, which as a color int is opaque white. The alpha of 60 out of 255 keeps the tint
         * faint behind the text. statu is captured at bind time, so it stays current only because
         * each toggle triggers a reload and rebind.
         */
        private void setColorAndListen(LinearLayout linearLayout, final String Id, final String flag, final int statu) {

            linearLayout.setBackgroundColor(getBackground(statu));
            linearLayout.getBackground().setAlpha(60);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statu == 2)
                        return;
                    // Slot index sent to the server: "morning" gives 0, "afternoon" gives 1, and
                    // any other flag, such as "evening", keeps 2.
                    int opId = 2;
                    if (flag.equals("morning"))
                        opId = 0;
                    else if (flag.equals("afternoon"))
                        opId = 1;
                    startWait();
                    ScheduleList.ToggleScheduleStatus(mTeacherId, Id, opId, statu);
                }
            });
        }

        /**
         * A non-empty ID must have at least 8 characters, or substring throws. Characters 4-5 give
         * the month and 6-7 the day, with one leading zero removed: an ID ending in 0305 gives
         * month 3 and day 5, while a month "10" stays as is.
         */
        private String getMyDate(String myDate) {
            if (myDate == null || myDate.length() == 0) {
                return "";
            }
            String month = myDate.substring(4, 6);
            String day = myDate.substring(6, 8);
            if (month.startsWith("0")) {
                month = month.substring(1, 2);
            }
            if (day.startsWith("0")) {
                day = day.substring(1, 2);
            }
            return month + getString(R.string.month) +
                    day + getString(R.string.Sunday);
        }

        /**
         * Status 0 and any unlisted value show no text.
         */
        private String getStatu(int statu) {
            String content = "";
            switch (statu) {
                case 0:
                    content = "";
                    break;
                case 1:
                    content = CMNewLecturerScheduleFragment.this.getString(R.string.schedule_one);
                    break;
                case 2:
                    content = CMNewLecturerScheduleFragment.this.getString(R.string.schedule_two);
                    break;
                default:
                    content = "";
                    break;
            }
            return content;
        }

        /**
         * Also used for text color, so a slot with status 0 gets white text and an empty label.
         */
        private int getBackground(int statu) {
            int Id = -1;
            switch (statu) {
                case 1:
                    Id = CMNewLecturerScheduleFragment.this.getResources().getColor(R.color.lecturer_schedule_reserve);
                    break;
                case 2:
                    Id = CMNewLecturerScheduleFragment.this.getResources().getColor(R.color.lecturer_schedule_noreserve);
                    break;
                default:
                    break;
            }
            return Id;
        }

        @Override
        public int getItemCount() {
            // The list stays null until onActivityCreated creates it, so the adapter reports no
            // rows before then.
            if (ScheduleList == null) {
                return 0;
            }

            return ScheduleList.size();
        }

        public TLecturerScheduleItem getItem(int pos) {
            return (TLecturerScheduleItem) ScheduleList.get(pos);
        }

        @Override
        public void onRefresh() {
            ScheduleList.Request(mTeacherId, begin, end);
        }

        @Override
        public void onLoadMore() {
            // Paging is handled by the schedule list itself; hasMore tells the view when the last
            // page has been reached.
            ScheduleList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !ScheduleList.IsEnd();
        }

    }

    @Override
    protected void setStatusBar() {

        // Nested inside CMNewLecturerInfoFragment, the status bar is made translucent with alpha 0
        // so the parent's header shows through; otherwise it is painted the theme white.
        if(getParentFragment() instanceof CMNewLecturerInfoFragment)
            StatusBarUtil.setTranslucent(getActivity(),0, false);
        else
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));

    }

}
