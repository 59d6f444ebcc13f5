/*
 * Shows a task form's process as a paged list. Each row is a detail item with a title, an optional
 * cycle-count badge and a nested, non-scrolling list of numbered steps. The fragment reads the
 * task id from its arguments, sets its adapter as the list's refresh and load-more listener, and
 * posts a first refresh once the view exists. The adapter forwards those requests to
 * CMTaskFormDetailList, which reports back through OnUpdateDataFinish. One Timer, shared by all
 * rows, hides a tapped badge's hint after two seconds. onDestroy cancels the request, detaches the
 * listener and adapter, and cancels that timer.
 */
package com.soldenor.mlplayer.teachform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMTaskFormDetailList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTaskFormDetailItem;
import com.soldenor.mlplayer.ui.RecycleViewNoScroll;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMProcessFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    XRecyclerView formlist;
    RecyclerAdpater mAdapter;
    CMTaskFormDetailList detailList;
    String mTaskId = "";
    String mTitle = "";
    Timer timer = null;

    public CMProcessFragment() {
    }

    /**
     * The Bundle keys must match the ones onCreate reads; keeping them as arguments lets the
     * framework hand them back when it recreates the fragment.
     */
    public static CMProcessFragment newInstance(String taskid, String title) {
        CMProcessFragment fragment = new CMProcessFragment();
        Bundle args = new Bundle();

        args.putString("taskid", taskid);
        args.putString("title", title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString without a default returns null for a missing key, so these fields can end
            // up null despite their empty-string initial values.
            mTaskId = bundle.getString("taskid");
            mTitle = bundle.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_first_share, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getString(R.string.tutor_all_lc));
        setLeftBack();

        // getView() is non-null here because onCreateView returned the inflated layout.
        formlist = getView().findViewById(R.id.list);
        formlist.addItemDecoration(null);

        formlist.setRefreshEnable(false);
        // The adapter and data list are fields that outlive the view, so they are only built once.
        // The list widget's listener and adapter are set again on every view creation.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        formlist.setmIXListViewListener(mAdapter);
        formlist.setAdapter(mAdapter);

        if (detailList == null) {
            detailList = new CMTaskFormDetailList();
        }
        detailList.SetListener(this);

        // Posting defers refreshData until the view is attached, so the adapter and listener are
        // already in place when onRefresh fires the first request.
        getView().post(new Runnable() {
            @Override
            public void run() {
                formlist.refreshData();
            }
        });
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        // The request can finish after the view is gone. Returning early keeps the list widget
        // from being touched then.
        if (getView() == null) {
            return;
        }

        // Ends the list's loading state with the result code, then lets the base class report that
        // code.
        formlist.finishLoad(result);
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int percent) {

    }

    /**
     * Also serves as the list's listener: onRefresh asks for the first page for mTaskId,
     * onLoadMore asks for the next one, and hasMore tells the list whether more pages remain.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public RecyclerAdpater() {
            // The timer lives on the fragment, so building a new adapter while a timer exists
            // reuses it rather than starting a second one.
            if (timer == null) {
                timer = new Timer();
            }
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_share_from_file, parent, false);
            return new FileHolder(v);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            TTaskFormDetailItem item = getItem(position);
            FileHolder fileHolder = (FileHolder) holder;

            fileHolder.title.setText(item.GetTitle());
            // An item whose cycleable value is "1" shows its count badge and starts with the hint
            // hidden.
            if (item.GetCycleable().equals("1")) {
                fileHolder.circlenum.setVisibility(View.VISIBLE);
                fileHolder.toast.setVisibility(View.GONE);
                fileHolder.circlenum.setText(String.valueOf(item.GetCycleCount()));
            } else {
                fileHolder.circlenum.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so the captured holder and item always match
            // the row's current position.
            fileHolder.circlenum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileHolder.toast.setText(getString(R.string.tutor_toast, item.GetCycleCount()));
                    fileHolder.toast.setVisibility(View.VISIBLE);
                    // TimerTask runs on the Timer's background thread, so hiding the hint is
                    // posted back to the UI thread. Each tap schedules its own task, and each task
                    // hides the hint 2000 ms after its own tap.
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    getActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    fileHolder.toast.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }
                            }, 2000
                    );
                }
            });

            fileHolder.tasklist.setVisibility(View.VISIBLE);
            // Each bind builds a fresh step adapter over this row's item.
            BottomAdapter bottomAdapter = new BottomAdapter(getContext(), item);
            fileHolder.tasklist.setAdapter(bottomAdapter);
            bottomAdapter.notifyDataSetChanged();
        }

        public TTaskFormDetailItem getItem(int position) {
            // Unlike getItemCount, this assumes detailList is non-null.
            return detailList.get(position);
        }

        @Override
        public int getItemCount() {
            return detailList == null ? 0 : detailList.size();
        }

        @Override
        public void onRefresh() {
            detailList.RequestList(mTaskId);
        }

        @Override
        public void onLoadMore() {
            detailList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !detailList.IsEnd();
        }
    }

    /**
     * An inner class so it can reach the fragment's getContext(). The nested list is given a
     * vertical LinearLayoutManager here, because a RecyclerView shows no items without a layout
     * manager.
     */
    public class FileHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView circlenum;
        TextView toast = null;
        RecycleViewNoScroll tasklist;

        public FileHolder(View itemView) {
            super(itemView);

            // The title id comes from the androidx.media R class, so the row layout must use that
            // id.
            title = itemView.findViewById(androidx.media.R.id.title);
            circlenum = itemView.findViewById(R.id.circlenum);
            toast = itemView.findViewById(R.id.toast);
            tasklist = itemView.findViewById(R.id.tasklist);

            tasklist.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.BottomHolder> {
        private TTaskFormDetailItem lists = null;
        Context mContent = null;

        public BottomAdapter(Context context, TTaskFormDetailItem file) {
            lists = file;
            mContent = context;
        }

        @Override
        public BottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_form_process, parent, false);
            return new BottomHolder(view);
        }

        @Override
        public void onBindViewHolder(BottomHolder holder, int position) {
            CMItem fileItem = getItem(position);
            // Step numbers are 1-based: position 0 shows "1", and position 2 shows "3".
            holder.nums.setText(String.valueOf(position + 1));
            holder.title.setText(fileItem.GetTitle());
        }

        public CMItem getItem(int position) {
            return lists.GetItem(position);
        }

        @Override
        public int getItemCount() {
            // With no item, the nested list shows zero rows.
            return lists == null ? 0 : lists.GetItemCount();
        }

        public class BottomHolder extends XRecyclerView.ViewHolder {
            TextView nums;
            TextView title = null;

            public BottomHolder(View itemView) {
                super(itemView);
                nums = itemView.findViewById(R.id.nums);
                title = itemView.findViewById(androidx.media.R.id.title);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the listener first keeps late callbacks from reaching a
        // destroyed fragment. Timer.cancel then discards any pending hide tasks.
        if (detailList != null) {
            detailList.Cancel();
            detailList.SetListener(null);
            detailList = null;
        }

        if (formlist != null) {
            formlist.setAdapter(null);
            formlist = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }
}
