/*
 * Lists the user's submitted feedback page by page from a CMFeedbackList, and tapping a row opens
 * the detail fragment. The fragment owns the list object and registers itself as its listener. A
 * list refresh calls onRefresh and then RequestFeedbackList, and reaching the end calls onLoadMore
 * and then RequestMore while hasMore is true. Results arrive in OnUpdateDataFinish, and
 * onDestroyView cancels and drops the list object.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMFeedbackList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFeedbackItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMFeedbackListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{
    XRecyclerView mlistView = null;
    LecturerMaterialAdapter mAdapter = null;
    CMFeedbackList mFeedbackList;

    public static CMFeedbackListFragment newInstance(String title) {
        CMFeedbackListFragment fragment = new CMFeedbackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here, which newInstance ensures; an empty title falls back
        // to a default string.
        setTitle(TextUtils.isEmpty(getArguments().getString("title")) ?
                getString(R.string.feedback_process_result) : getArguments().getString("title"));
        if(getActivity() instanceof CMMainUI)
            setLeftNavNone();
        else
            setLeftBack();

        mlistView = getView().findViewById(R.id.homeRecyclerView);
        // Row spacing comes from the padding that onBindViewHolder sets, rather than from an item
        // decoration.
        mlistView.removeItemDecoration();
        mAdapter = new LecturerMaterialAdapter();
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);

        if(mFeedbackList == null)
            mFeedbackList = new CMFeedbackList();
        mFeedbackList.SetListener(this);
        // Posting makes the first refresh run after the view has been attached.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mlistView.refreshData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled and the listener cleared before the reference is
        // dropped, so no callback reaches the fragment afterwards, and getItemCount then returns
        // 0.
        if(mFeedbackList != null)
        {
            mFeedbackList.Cancel();
            mFeedbackList.SetListener(null);
        }
        mFeedbackList = null;
        super.onDestroyView();
    }
    @Override
    public void OnUpdateDataFinish(int result) {
        if(getView() == null)
            return;
        // Closes any wait dialog, then ends the list's refresh or load-more state with the result
        // code.
        cancelWait();
        //加载结束后.
        if(mlistView != null)
            mlistView.finishLoad(result);
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataProgress(int read) {
    }

    public class LecturerMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{
        XRecyclerView.OnItemClickListener onItemClickListener;

        /**
         * The field has no initializer, so this check always passes; the host activity must be a
         * BaseActivity for the tap handler's cast.
         */
        public LecturerMaterialAdapter(){
            if(onItemClickListener == null){
                onItemClickListener = new XRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TFeedbackItem item = getItem(position);
                        ((BaseActivity)getActivity()).PushFragmentToDetails(CMFeedbackDetailsFragment.newInstance(item.GetSuggestion(),item.GetAddTime(),item.GetProcessMemo(),item.GetProcessTime()));
                    }
                };
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FeedbackViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_feedback, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FeedbackViewHolder){
                TFeedbackItem item = getItem(position);
                FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) holder;
                // Both sides get dimen12 and the bottom gets dimen10, while only row 0 gets a
                // dimen15 top; for example, position 0 starts lower and position 1 has a top
                // padding of 0.
                feedbackViewHolder.contentLayout.setPadding(
                        feedbackViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen12),
                        position == 0 ? feedbackViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen15):0,
                        feedbackViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen12),
                        feedbackViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen10)
                );
                feedbackViewHolder.feedbackDate.setText(item.GetAddTime());
                feedbackViewHolder.title.setText(item.GetSuggestion());
                // The status label shows only when the entry has a reply memo.
                feedbackViewHolder.status.setVisibility(TextUtils.isEmpty(item.GetProcessMemo()) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * There is no null check; it is only reached for rows counted by getItemCount, which is 0
         * when the list object is null.
         */
        public TFeedbackItem getItem(int position) {
            return mFeedbackList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFeedbackList == null ? 0 : mFeedbackList.size();
        }

        @Override
        public void onRefresh() {
            if(mFeedbackList != null)
                mFeedbackList.RequestFeedbackList();
        }

        @Override
        public void onLoadMore() {
            // Fetches the next page; mFeedbackList must be non-null when this is called.
            mFeedbackList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Returns false when there is no list object, and otherwise true until the list
            // reports its end.
            return mFeedbackList == null ? false : !mFeedbackList.IsEnd();
        }
    }

    /**
     * The class is static, so it holds no reference to the fragment; the click listener is handed
     * to XRecyclerView.ViewHolder via setOnItemClickListener.
     */
    public static class FeedbackViewHolder extends XRecyclerView.ViewHolder{
        ViewGroup contentLayout;
        TextView title;
        TextView status;
        TextView feedbackDate;

        public FeedbackViewHolder(@NonNull View itemView, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            title = itemView.findViewById(R.id.title);
            status = itemView.findViewById(R.id.status);
            feedbackDate = itemView.findViewById(R.id.feedbackDate);
            setOnItemClickListener(onItemClickListener);
        }
    }

}
