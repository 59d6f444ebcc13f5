/*
 * Shows the recordings of one live session, with a header of the session's image and title above a
 * paged XRecyclerView. newInstance stores the ID, title and image; onActivityCreated fills the
 * header from them, creates PlaybackAdapter, which makes CMLivePlaybackList and registers this
 * fragment, and posts the first refresh. Refreshes request the list for the stored ID, and
 * OnUpdateDataFinish may replace the header with values the list returns before ending the loading
 * state. onDestroy cancels pending requests and detaches the listener.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMLivePlaybackList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLivePlaybackItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMLivePlaybackListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private static final String ARGS_ID = "ARGS_ID";
    private static final String ARGS_TITLE = "ARGS_TITLE";
    private static final String ARGS_IMAGE = "ARGS_IMAGE";

    XRecyclerView recyclerView = null;
    PlaybackAdapter mAdapter = null;
    CMLivePlaybackList mLivePlaybackList = null;
    /**
     * ID of the session whose recordings are loaded; onRefresh requests with it.
     */
    String sID = "";
    SimpleDraweeView liveImage;
    TextView liveTitle;

    public static CMLivePlaybackListFragment newInstance(String id, String title, String image) {
        Bundle bundle = new Bundle();
        CMLivePlaybackListFragment ret = new CMLivePlaybackListFragment();
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_ID, id);
        bundle.putString(ARGS_IMAGE, image);
        ret.setArguments(bundle);
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_live_playback_list, container, false);
        recyclerView = (XRecyclerView)v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(getString(R.string.live_playback_title));

        sID = getArguments().getString(ARGS_ID);
        // With no ID the method stops before the header and adapter are set up, so nothing is
        // loaded.
        if (TextUtils.isEmpty(sID)) {
            return;
        }
        liveImage = (SimpleDraweeView)getView().findViewById(R.id.liveImage);
        liveTitle = (TextView)getView().findViewById(R.id.liveTitle);

        liveTitle.setText(getArguments().getString(ARGS_TITLE));
        // The header is filled from the arguments at once so it shows before any response arrives.
        liveImage.setImageURI(Uri.parse(getArguments().getString(ARGS_IMAGE)));

        // Kept across rebuilt views; the adapter's constructor only creates the list when none
        // exists.
        if(mAdapter == null) {
            mAdapter = new PlaybackAdapter();
        }
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.setAdapter(mAdapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                if (recyclerView != null) {
                    recyclerView.refreshData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request and detaches this fragment so no callback reaches it after
        // destroy; the null makes getItemCount return 0.
        if(mLivePlaybackList != null) {
            mLivePlaybackList.Cancel();
            mLivePlaybackList.SetListener(null);
            mLivePlaybackList = null;
        }
        super.onDestroy();
    }

    // ====================================================================================================================
    //
    // UpdateCBImp
    //
    // ====================================================================================================================

    @Override
    public void OnUpdateDataProgress(int index) {

    }

    @Override
    public void OnUpdateDataFinish(int men) {
        if (getView() == null) return;
        // Ends the waiting state before the result is handled.
        cancelWait();
        // Only result codes 0 and 4 update the header, and only non-empty values replace what the
        // arguments supplied.
        if (men == 0 || men == 4) {

            if (!TextUtils.isEmpty(mLivePlaybackList.GetLiveImage())) {
                liveImage.setImageURI(Uri.parse(mLivePlaybackList.GetLiveImage()));
            }

            if (!TextUtils.isEmpty(mLivePlaybackList.GetLiveTitle())) {
                liveTitle.setText(mLivePlaybackList.GetLiveTitle());
            }
        }
        recyclerView.finishLoad(men);
        showCallbackMsg(men);
    }

    // ====================================================================================================================
    //
    // MyAdapter
    //
    // ====================================================================================================================
    public static final class LiveViewHolder extends XRecyclerView.ViewHolder {
        public LiveViewHolder(View v, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(v);
            imageView = (SimpleDraweeView)v.findViewById(R.id.image);
            // The title view is found by the title id from androidx.media.R, so the row layout
            // must use that id.
            title = (TextView)v.findViewById(androidx.media.R.id.title);
            startDate = (TextView)v.findViewById(R.id.startDate);
            endDate = (TextView)v.findViewById(R.id.endDate);
            duration = (TextView)v.findViewById(R.id.duration);
            setOnItemClickListener(onItemClickListener);
        }
        SimpleDraweeView imageView;
        TextView title;
        TextView startDate;
        TextView endDate;
        TextView duration;
    }

    public class PlaybackAdapter extends RecyclerView.Adapter<LiveViewHolder> implements XRecyclerView.IXListViewListener {
        public PlaybackAdapter() {
            super();
            // Reuses an existing list so data loaded earlier is kept.
            if (mLivePlaybackList == null) {
                mLivePlaybackList = new CMLivePlaybackList();
            }
            // Registers the outer fragment as the list's update listener.
            mLivePlaybackList.SetListener(CMLivePlaybackListFragment.this);
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                    final TLivePlaybackItem item = getItem(position);
                    // Opens the recording with 0 as the third argument and pushes it through
                    // PushFragmentToDetailsWithPopAll rather than PushFragmentToDetails.
                    CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance(item.GetID(), item.GetTitle(), 0, item.GetUrl());
                    ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                }
            };
        }
        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_live_playback, parent, false);
            return new LiveViewHolder(vItem, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(final LiveViewHolder holder, final int position) {
            final TLivePlaybackItem item = getItem(position);
            holder.title.setText(item.GetTitle());
            holder.imageView.setImageURI(Uri.parse(item.GetImage()));
            // Dates and duration are placed into formatted string resources.
            holder.startDate.setText(getString(R.string.live_start_date, item.GetStartTime()));
            holder.endDate.setText(getString(R.string.live_end_date, item.GetEndTime()));
            holder.duration.setText(getString(R.string.live_playback_duration, item.GetDuration()));
        }

        @Override
        public int getItemCount() {
            // Returns 0 once onDestroy has cleared the list.
            return (mLivePlaybackList == null) ? 0 : mLivePlaybackList.size();
        }

        public TLivePlaybackItem getItem(int index) {
            // Positions map straight to list indexes because the header sits outside the
            // RecyclerView.
            return mLivePlaybackList.get(index);
        }

        @Override
        public void onRefresh() {
            // Requests the first page for sID, and the result arrives in OnUpdateDataFinish.
            mLivePlaybackList.RequestList(sID);
        }

        @Override
        public void onLoadMore() {
            mLivePlaybackList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Load-more is offered until the list reports its end.
            return !mLivePlaybackList.IsEnd();
        }

        XRecyclerView.OnItemClickListener onItemClickListener = null;
    }
}
