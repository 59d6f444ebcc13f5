/*
 * Shows the reject records for one submission, identified by record, column, student, activity and
 * cycle IDs passed as fragment arguments. Once the activity is created, the fragment sets up the
 * header and the close button, and attaches an XRecyclerView whose adapter is also its refresh and
 * load-more listener. It then calls updateData, which posts a refresh. The adapter's onRefresh
 * asks the shared CMRejectRecordList for records using the stored IDs, and binds rows straight
 * from that list. When a request ends, OnUpdateDataFinish is called back, which ends the loading
 * state and shows the result message.
 */
package com.soldenor.mlplayer.teachform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMRejectRecordList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TRejectRecordItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMRejectListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;
    TextView tasktitle;

    String sRecordID;
    String sColumnsID;
    String sStudID;
    String sActivityID;
    String sCycleID;
    String sTitle;
    CMRejectRecordList cmRejectList;

    public CMRejectListFragment() {
    }

    /**
     * The bundle keys written here ("columnid", "stuid" and the rest) must match the keys read in
     * onCreate, or those fields fall back to empty strings.
     */
    public static CMRejectListFragment newInstance(String recordid, String columnsid, String studid, String activityid, String cycleID, String title) {
        CMRejectListFragment fragment = new CMRejectListFragment();
        Bundle args = new Bundle();

        args.putString("recordid", recordid);
        args.putString("columnid", columnsid);
        args.putString("stuid", studid);
        args.putString("activityid", activityid);
        args.putString("cycleid", cycleID);
        args.putString("title", title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments at all, every ID field stays null. A single missing key yields an
        // empty string instead.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sRecordID = bundle.getString("recordid", "");
            sColumnsID = bundle.getString("columnid", "");
            sStudID = bundle.getString("stuid", "");
            sActivityID = bundle.getString("activityid", "");
            sCycleID = bundle.getString("cycleid", "");
            sTitle = bundle.getString("title", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the title view is looked up here. Its text is set in onActivityCreated, once the
        // arguments have been read.
        View layout = inflater.inflate(R.layout.ui_rejectlist, container, false);

        tasktitle = (TextView) layout.findViewById(R.id.tasktitle);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftNaviImg(R.drawable.ic_nav_but_close);
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the parent is not a CMColumnsFragment, the close button does nothing.
                if (getParentFragment() instanceof CMColumnsFragment) {
                    ((CMColumnsFragment) getParentFragment()).closeRejectList();
                }
            }
        });
        setTitle(getString(R.string.rejectrecord));
        tasktitle.setText(sTitle);

        // getView() is non-null here because onCreateView always returns the inflated layout.
        recyclerView = getView().findViewById(R.id.list);
        recyclerView.removeItemDecoration();

        recyclerView.setRefreshEnable(false);
        // The adapter and the record list are created only once. If the view is rebuilt, they are
        // reused and the rows already loaded are kept.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        // Registering the adapter as the view's listener means its onRefresh, onLoadMore and
        // hasMore are the calls that reach cmRejectList.
        recyclerView.setmIXListViewListener(mAdapter);

        if (cmRejectList == null) {
            cmRejectList = new CMRejectRecordList();
        }

        // The listener must be set before the first refresh, so the request's result comes back to
        // OnUpdateDataFinish.
        cmRejectList.SetListener(this);

        updateData(sRecordID, sColumnsID, sStudID, sActivityID, sCycleID);
    }

    /**
     * Stores the IDs before refreshing, because onRefresh reads these fields rather than taking
     * parameters. If the view does not exist yet, only the IDs change, and onActivityCreated
     * triggers the refresh later.
     */
    public void updateData(String recordid, String columnsid, String studid, String activityid, String cycleID) {
        sRecordID = recordid;
        sColumnsID = columnsid;
        sStudID = studid;
        sActivityID = activityid;
        sCycleID = cycleID;

        if (recyclerView != null) {
            // Posting to the view's queue delays the refresh until after the current message, such
            // as the setup in onActivityCreated, has finished.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // A request can finish after the view is destroyed. Returning here avoids touching views
        // that no longer exist.
        if (getView() == null) {
            return;
        }

        cancelWait();
        recyclerView.finishLoad(result);
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }

    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_rejectlist_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            TRejectRecordItem item = getItem(position);

            viewHolder.submintime.setText(getString(R.string.work_submit_time, item.GetSubmitDate()));
            viewHolder.reason.setText(item.GetComment());
            viewHolder.tutorname.setText(getString(R.string.tutor_name, item.GetTutor()));
            viewHolder.rejecttime.setText(getString(R.string.reject_time, item.GetRejectDate()));

            // These lines draw the connectors between rows. With 3 items, row 0 hides its top
            // line, row 2 hides its bottom line, and row 1 shows both. With a single item, the
            // position 0 branch wins, so its bottom line stays visible.
            if (position == 0){
                viewHolder.line_top.setVisibility(View.INVISIBLE);
                viewHolder.line_bottom.setVisibility(View.VISIBLE);
            }

            else if (position == getItemCount() - 1){
                viewHolder.line_top.setVisibility(View.VISIBLE);
                viewHolder.line_bottom.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.line_top.setVisibility(View.VISIBLE);
                viewHolder.line_bottom.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before the list object exists, so getItem is never reached with a
            // null list.
            return cmRejectList == null ? 0 : cmRejectList.size();
        }

        public TRejectRecordItem getItem(int position) {
            return cmRejectList.get(position);
        }

        @Override
        public void onRefresh() {
            cmRejectList.RequestRejectRecordList(sRecordID, sColumnsID, sStudID, sActivityID, sCycleID);
        }

        @Override
        public void onLoadMore() {
            cmRejectList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Load-more continues only until the record list reports that it has reached its end.
            return !cmRejectList.IsEnd();
        }
    }

    /**
     * Static, so it holds no reference to the fragment. Each row's views are looked up once here
     * and reused every time the row is bound.
     */
    public static class ItemViewHolder extends XRecyclerView.ViewHolder {
        View line_top;
        View line_bottom;
        TextView submintime;
        TextView reason;
        TextView tutorname;
        TextView rejecttime;

        public ItemViewHolder(View itemView) {
            super(itemView);

            line_top = itemView.findViewById(R.id.line_top);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            submintime = (TextView) itemView.findViewById(R.id.submintime);
            reason = (TextView) itemView.findViewById(R.id.reason);
            tutorname = (TextView) itemView.findViewById(R.id.tutorname);
            rejecttime = (TextView) itemView.findViewById(R.id.rejecttime);
        }
    }
}
