/*
 * Shows a paged list of a project's homework items, loaded by a CMLecturerProjectHomeworkList for
 * the id passed to newInstance. onCreate reads the title and id from the arguments.
 * onActivityCreated connects the list, the adapter and the XRecyclerView, and starts a first
 * refresh when the list is empty. Refresh and load-more gestures reach the adapter, which calls
 * Request or RequestMore on the list. The list reports back through OnUpdateDataFinish, which ends
 * the loading state and shows a status message. onDestroyView cancels the list and detaches it, so
 * late callbacks are dropped.
 */
package com.soldenor.mlplayer.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMLecturerProjectHomeworkList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectHomeworkItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMProjectWorkListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    final static public int REQUEST_CODE_DETAIL = 1;

    /**
     * The fragment and the adapter share this list. It is null after onDestroyView, and
     * getItemCount then returns 0.
     */
    CMLecturerProjectHomeworkList mHomwrokList = null;
    String mTitle = null;
    XRecyclerView recyclerView = null;

    RecyclerAdpater mAdapter = null;

    private int choiseIndex = -1;

    /**
     * The empty default only holds when there are no arguments. A missing "id" key gives null
     * instead, and TextUtils.isEmpty treats both cases the same.
     */
    private String mID = "";

    public CMProjectWorkListFragment() {
    }

    public static CMProjectWorkListFragment newInstance(String title, String id) {
        CMProjectWorkListFragment fragment = new CMProjectWorkListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values stay in the arguments, so they are read again when the fragment is
            // recreated.
            mTitle = bundle.getString("title");
            mID = bundle.getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);
        else
            setTitle(getString(R.string.project_homewrok));
        setMenu(0);

        // Without a project id the recycler view gets no adapter, and nothing is ever requested.
        if (TextUtils.isEmpty(mID))
            return;

        recyclerView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);

        // The adapter survives view recreation, but the list does not. onDestroyView nulls it, so
        // a recreated view starts with a fresh, empty list and loads again.
        if (mHomwrokList == null)
            mHomwrokList = new CMLecturerProjectHomeworkList();
        // Registering here routes request results to OnUpdateDataFinish.
        mHomwrokList.SetListener(this);

        if (mAdapter == null)
            mAdapter = new RecyclerAdpater();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.removeItemDecoration();

        // post runs the refresh after the current message, once the view is attached. A list that
        // already has data is not fetched again.
        if (mHomwrokList.size() == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.refreshData();
                }
            });
        }
    }

    @Override
    public void selectFirstOfList() {
        super.selectFirstOfList();
    }

    @Override
    public void onDestroyView() {
        // Cancel and clearing the listener keep a pending request from calling back into a
        // destroyed view.
        if (mHomwrokList != null) {
            mHomwrokList.Cancel();
            mHomwrokList.SetListener(null);
            mHomwrokList = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public static class ViewHolder extends XRecyclerView.ViewHolder {
        TextView title;
        TextView status;
        TextView endTime;
        TextView vaule;

        ViewGroup commitValueLayout;
        ImageButton integralRuleTag;

        public ViewHolder(View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.status);

            endTime = (TextView) itemView.findViewById(R.id.endTime);
            vaule = (TextView) itemView.findViewById(R.id.vaule);

            commitValueLayout = (ViewGroup) itemView.findViewById(R.id.commitValueLayout);
            integralRuleTag = (ImageButton) itemView.findViewById(R.id.integralRuleTag);

            setOnItemClickListener(onItemClickListener);
        }
    }

    public class RecyclerAdpater extends RecyclerView.Adapter<ViewHolder> implements XRecyclerView.IXListViewListener {
        private XRecyclerView.OnItemClickListener onItemClickListener = null;

        public RecyclerAdpater() {
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only status 1 items open the member list, using the project id and the
                    // item's id. Taps on any other status do nothing. The cast requires the host
                    // activity to be a BaseActivity.
                    TLecturerProjectHomeworkItem item = (TLecturerProjectHomeworkItem) getItem(position);
                    int status = item.GetStatus();
                    if (status == 1) {
                        ((BaseActivity) getActivity()).PushFragmentToDetails(CMLecturerWorkMemberListFragment.newInstance(mID, item.GetID()));
                    }
                }
            };
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_homework, parent, false);
            ViewHolder holder = new ViewHolder(view, onItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final TLecturerProjectHomeworkItem item = (TLecturerProjectHomeworkItem) getItem(position);

            holder.title.setText(item.GetTitle());
            holder.endTime.setText(getString(R.string.project_end_time, item.GetDeadline()));
            holder.vaule.setText(String.valueOf(item.GetSubmitCount()));

            // Holders are recycled, so both views are hidden first. Exactly one is then shown: the
            // submit-count layout for status 1, the status label otherwise.
            holder.status.setVisibility(View.GONE);
            holder.commitValueLayout.setVisibility(View.GONE);
            if (item.GetStatus() == 1)
                holder.commitValueLayout.setVisibility(View.VISIBLE);
            else
                holder.status.setVisibility(View.VISIBLE);

            // A new listener is set on every bind and captures this position's item. A recycled
            // row therefore never opens the rule of the item it showed before.
            holder.integralRuleTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.GetID()))
                        return;

                    showIntegralRule("homework", item.GetID());
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mHomwrokList == null)
                return 0;
            return mHomwrokList.size();
        }

        public CMItem getItem(int index) {
            return mHomwrokList.get(index);
        }

        @Override
        public void onRefresh() {
            // This requests the first page for mID. The result arrives later in
            // OnUpdateDataFinish, not here.
            mHomwrokList.Request(mID);
        }

        @Override
        public void onLoadMore() {
            if (hasMore()) {
                mHomwrokList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            // False when the list is gone or reports its end, so onLoadMore sends no further
            // requests.
            return mHomwrokList == null || mHomwrokList.IsEnd() ? false : true;
        }
    }

    @Override
    public void OnUpdateDataProgress(int messageId) {
    }

    @Override
    public void OnUpdateDataFinish(int status) {
        // A null view means onDestroyView has run, and recyclerView must not be touched.
        if (getView() == null)
            return;

        // finishLoad receives the raw status, whether the result came from a refresh or a
        // load-more.
        recyclerView.finishLoad(status);

        // Status -17 puts the no-permission text in the inherited toastStr before
        // showCallbackMsg(status) is called.
        if (status == -17) {
            toastStr = getString(R.string.no_power);
        }

        showCallbackMsg(status);
    }
}
