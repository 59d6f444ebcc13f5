/*
 * Shows a lecturer's fees for one calendar month as a list with a summary header, with previous
 * and next buttons that move the month. The fragment keeps a Calendar and a yyyy-MM string, mDate,
 * derived from it. Each button shifts the Calendar, redraws the label and calls refreshData on the
 * recycler view, whose listener is the adapter; the adapter's onRefresh requests that month for
 * mTeacherId from a shared CMLecturerFeeList. When the list reports back through
 * OnUpdateDataFinish, loading ends, and the adapter draws row 0 as a count-and-total header and
 * every later row as one fee entry with its nested courseware list.
 */
package com.soldenor.mlplayer.lecturer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMCatItem;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMLecturerFeeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerFeeCatItem;
import com.soldenor.mlplayer.ui.ListViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CMNewLecturerCostFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    /**
     * Teacher id from the "id" argument; it stays empty when the fragment has no arguments, and it
     * is sent with every fee request.
     */
    public String mTeacherId = "";
    XRecyclerView recyclerView = null;
    Calendar calendar = null;
    TextView pre_month = null;
    TextView text_calendar = null;
    TextView next_month = null;
    RecyclerAdpater mAdapter = null;
    /**
     * Selected month in yyyy-MM form, updated each time calendar changes; onRefresh strips the
     * dash before sending it.
     */
    String mDate = "";
    /**
     * Fee data source shared by the header and the item rows; the adapter reads its size, entries
     * and total directly.
     */
    CMLecturerFeeList LectureList = null;

    LinearLayout lecture_date;
    /**
     * The teacher id goes into the arguments Bundle so that onCreate can read it back, including
     * after the system recreates the fragment.
     */
    public static CMNewLecturerCostFragment newInstance(String id) {
        CMNewLecturerCostFragment fragment = new CMNewLecturerCostFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the teacher id keeps its empty default.
        if (args == null) {
            return;
        }

        mTeacherId = args.getString("id");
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

        // The Calendar is created only once and reused when the view is rebuilt, so the month
        // chosen earlier stays selected.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        pre_month = getView().findViewById(R.id.pre);
        text_calendar = getView().findViewById(R.id.date);
        text_calendar.setVisibility(View.VISIBLE);
        lecture_date = getView().findViewById(R.id.lecture_date);
        lecture_date.setVisibility(View.GONE);
        next_month = getView().findViewById(R.id.next);

        // The adapter is kept across view re-creation and attached again to the new recycler view,
        // both as its adapter and as its load listener.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        String date = "";
        // The visible label uses a localized pattern from resources, and it stays empty if
        // formatting fails; mDate below uses a fixed pattern instead.
        try {
            date = new SimpleDateFormat(getString(R.string.yearMonth)).format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        text_calendar.setText(date);
        mDate = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        pre_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls the year as needed, so going back from January lands on
                // December of the year before.
                calendar.add(Calendar.MONTH, -1);
                String date = "";
                try {
                    date = new SimpleDateFormat(getString(R.string.yearMonth)).format(calendar.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                text_calendar.setText(date);
                mDate = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
                // Reloads the list for the month just stored in mDate.
                if (recyclerView != null) {
                    recyclerView.refreshData();
                }
            }
        });

        next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the previous-month button, one month forward; going forward from
                // December moves to January of the next year.
                calendar.add(Calendar.MONTH, 1);
                String date = "";
                try {
                    date = new SimpleDateFormat(getString(R.string.yearMonth)).format(calendar.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                text_calendar.setText(date);
                mDate = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
                if (recyclerView != null) {
                    recyclerView.refreshData();
                }
            }
        });

        // The list is created once and kept; SetListener is repeated on every view creation so
        // that results reach this fragment.
        if (LectureList == null) {
            LectureList = new CMLecturerFeeList();
        }
        LectureList.SetListener(this);
        // Posting delays the first refresh until the recycler view has finished the setup above
        // and been attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void OnUpdateDataFinish(int error) {
        // The wait indicator is cleared before the view check, so it is dismissed even when the
        // view is already gone.
        cancelWait();
        // The request can finish after the view has been destroyed; in that case nothing else is
        // touched.
        if (getView() == null) {
            return;
        }
        // Ends the loading state, passing EmptyType.Empty and the error code, then shows the
        // message for that error.
        recyclerView.finishLoad(EmptyType.Empty, error);
        showCallbackMsg(error);
    }

    @Override
    public void OnUpdateDataProgress(int size) {

    }

    @Override
    protected void setStatusBar() {
        // Inside CMNewLecturerInfoFragment the status bar is made translucent, to match that
        // parent's padded top layout; used alone, the fragment gets a solid theme-white bar.
        if(getParentFragment() instanceof CMNewLecturerInfoFragment){
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        }else {
            StatusBarUtil.setColor(getActivity(), this.getResources().getColor(R.color.theme_white));
        }
    }

    /**
     * Holds the single header row, which sits at adapter position 0.
     */
    public static class TopHolder extends XRecyclerView.ViewHolder {
        TextView costtop;
        public TopHolder(View view) {
            super(view);
            costtop =  view.findViewById(R.id.costtop);
        }

    }

    /**
     * Holds one fee entry row; binding hides duration, location and state, leaving title, date,
     * fee and courseware visible.
     */
    public static class CostHolder extends XRecyclerView.ViewHolder {
        // 每一项标题
        TextView projecttitle;
        // 状态
        TextView projectstate;
        // 相关联课件列表
        ListViewNoScroll coursewarelist;
        // 课酬
        TextView projectcost;
        //授课时间
        TextView projectteachdate;
        //时长
        TextView duration;
        //地点
        TextView location;
        public CostHolder(View view) {
            super(view);
            projecttitle = (TextView) view.findViewById(R.id.projecttitle);
            projectstate = (TextView) view.findViewById(R.id.projectstate);
            projectcost = (TextView) view.findViewById(R.id.projectcost);
            coursewarelist = (ListViewNoScroll) view.findViewById(R.id.coursewarelist);
            projectteachdate = (TextView) view.findViewById(R.id.projectteachdate);
            duration = (TextView) view.findViewById(R.id.duration);
            location = (TextView) view.findViewById(R.id.location);
        }
    }

    // 课件列表
    public class CourseWareAdapter extends BaseAdapter {
        /**
         * Fee entry whose child items supply the courseware titles shown in this inner list.
         */
        TLecturerFeeCatItem postItem = null;

        public CourseWareAdapter(TLecturerFeeCatItem item) {
            postItem = item;
        }

        @Override
        public int getCount() {
            return postItem.GetItemCount();
        }

        @Override
        public Object getItem(int position) {
            return postItem.GetItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseWareHolder holder = null;
            // A new row is inflated and tagged with its holder only when no old view is offered
            // for reuse; otherwise the holder is taken from the tag.
            if (convertView == null) {
                holder = new CourseWareHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecture_teach_inner_item, parent, false);
                holder.texttitle = (TextView) convertView.findViewById(R.id.innertitle);
                convertView.setTag(holder);
            } else {
                holder = (CourseWareHolder) convertView.getTag();
            }

            // Child items are cast to CMItem, and only their title is shown.
            CMItem obj = (CMItem) getItem(position);
            holder.texttitle.setText(obj.GetTitle());

            return convertView;
        }

        public class CourseWareHolder {
            // 列表项标题
            TextView texttitle;

            public CourseWareHolder() {
            }
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * Row 0 uses the header type and all later rows use the item type; onCreateViewHolder
         * treats any type other than VIEW_TYPE_TOP as an item.
         */
        public static final int VIEW_TYPE_TOP = 1;
        public static final int VIEW_TYPE_ITEM = 2;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != VIEW_TYPE_TOP) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_lecture_teach, parent, false);
                return new CostHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_lecture_cost_top, parent, false);
                return new TopHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if(holder instanceof  TopHolder){
                TopHolder topHolder = (TopHolder) holder;
                // The header formats the entry count and the total fee into a string resource,
                // then highlights the total where it appears in that text.
                topHolder.costtop.setText(getSpanString(getString(R.string.lecture_cost_top, LectureList.size(), LectureList.GetTotalFee()), LectureList.GetTotalFee() + ""));
            }else {
                CostHolder tholder = (CostHolder) holder;
                // getItem subtracts one to skip the header, so position 1 reads the first fee
                // entry.
                TLecturerFeeCatItem info = (TLecturerFeeCatItem) getItem(position);
                tholder.projecttitle.setText(info.GetTitle());

                tholder.projectteachdate.setText(getString(R.string.lecture_date, info.GetDate()));
                tholder.duration.setVisibility(View.GONE);
                tholder.location.setVisibility(View.GONE);
                tholder.projectstate.setVisibility(View.GONE);
                tholder.projectcost.setVisibility(View.VISIBLE);
                tholder.projectcost.setText(getSpanString(getString(R.string.lecture_item_cost, info.GetFee()), info.GetFee() + ""));

                // A new inner adapter is set on every bind because a recycled row may now show a
                // different entry; the inner list is disabled so it takes no taps.
                tholder.coursewarelist.setAdapter(new CourseWareAdapter(info));
                tholder.coursewarelist.setEnabled(false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_TOP;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        /**
         * Maps an adapter position to a list index by skipping the header, so position 3 returns
         * entry 2; position 0 must not be passed.
         */
        public CMCatItem getItem(int position) {
            return (CMCatItem) LectureList.get(position - 1);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // An empty or missing list gives zero rows, so not even the header is shown; otherwise
            // there is one header plus one row per entry, for example 4 entries give 5 rows.
            if (LectureList == null || LectureList.size() == 0) {
                count = 0;
            } else {
                count = LectureList.size() + 1;
            }
            return count;
        }


        @Override
        public void onRefresh() {
            // Requests the current month for this teacher; mDate in yyyy-MM form becomes yyyyMM
            // once the dash is removed.
            LectureList.Request(mTeacherId, mDate.replace("-",""));
        }

        @Override
        public void onLoadMore() {
            // Asks the list for its next batch; hasMore turns false once the list reports that it
            // has reached its end.
            LectureList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !LectureList.IsEnd();
        }

        /**
         * Colors the whole text gray, then colors the first occurrence of span in the fee color
         * and enlarges it 1.2 times. For text "Fee: 150" and span "150", indexOf gives 5, so both
         * spans cover characters 5 to 8. Null or empty text gives an empty string.
         */
        public SpannableString getSpanString(String text, String span) {
            if (text == null || text.length() == 0) {
                return new SpannableString("");
            }
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.lecturer_cost)), text.indexOf(span), text.indexOf(span) + span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new RelativeSizeSpan(1.2f), text.indexOf(span), text.indexOf(span) + span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        }
    }
}
