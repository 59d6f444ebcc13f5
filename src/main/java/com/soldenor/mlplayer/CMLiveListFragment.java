/*
 * Shows a paged list of live sessions in an XRecyclerView. newInstance stores an optional title;
 * onActivityCreated sets the page title, falling back to live_title when it is empty, creates
 * MyAdapter once, and posts the first refresh. MyAdapter owns the CMLiveList, registers the
 * fragment as its update listener and serves as the list's refresh/load-more listener, forwarding
 * each request to CMLiveList. OnUpdateDataFinish ends the loading state and shows the result
 * message. A row opens the live page, and its playback tag opens CMLivePlaybackListFragment.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMLiveList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLiveListItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMLiveListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * Argument key shared by newInstance and onActivityCreated.
     */
    private static final String ARGS_TITLE = "ARGS_TITLE";

    XRecyclerView recyclerView = null;
    MyAdapter mAdapter = null;

    public static CMLiveListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        CMLiveListFragment ret = new CMLiveListFragment();
        bundle.putString(ARGS_TITLE, title);
        ret.setArguments(bundle);
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_list, container, false);
        // Captured here so it is ready when onActivityCreated wires the adapter.
        recyclerView = (XRecyclerView)v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects arguments from newInstance; a fragment created without them has none to read.
        String title = getArguments().getString(ARGS_TITLE);
        setLeftBack();
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the default live
        // title.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.live_title) : title);

        // Built only once; its CMLiveList lives with the adapter, so loaded sessions survive a
        // rebuilt view.
        if(mAdapter == null) {
            // The activity is held through a WeakReference and reached with get() in the click
            // handlers and the constructor.
            mAdapter = new MyAdapter(new WeakReference<BaseActivity>((BaseActivity)getActivity()), this);

        }
        recyclerView.setmIXListViewListener(mAdapter);
        recyclerView.setAdapter(mAdapter);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                // Checked again because the view may be gone by the time the posted task runs.
                if (recyclerView != null) {
                    recyclerView.refreshData();
                }
            }
        });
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
        // Results that arrive after the view is destroyed are dropped.
        if (getView() == null) return;
        recyclerView.finishLoad(men);
        showCallbackMsg(men);
    }

    // ====================================================================================================================
    //
    // MyAdapter
    //
    // ====================================================================================================================
    public static final class LiveViewHolder extends XRecyclerView.ViewHolder {
        /**
         * Every holder gets the adapter's single click listener, which receives the tapped
         * position.
         */
        public LiveViewHolder(View v, XRecyclerView.OnItemClickListener onItemClickListener) {
            super(v);

            imageView = (SimpleDraweeView)v.findViewById(R.id.image);
            textTitle = (TextView)v.findViewById(R.id.textTitle);
            textState = (TextView)v.findViewById(R.id.textState);
            textTime = (TextView)v.findViewById(R.id.textTime);
            playbackTag = (TextView)v.findViewById(R.id.playbackTag);
            integralRuleTag = (ImageButton) v.findViewById(R.id.integralRuleTag);
            setOnItemClickListener(onItemClickListener);
        }
        SimpleDraweeView imageView;
        TextView textTitle;
        TextView textState;
        TextView textTime;
        TextView playbackTag;
        ImageButton integralRuleTag;
    }

    public class MyAdapter extends RecyclerView.Adapter<LiveViewHolder> implements XRecyclerView.IXListViewListener {
        /**
         * Creates the session list and registers the passed listener, here the fragment, so
         * finished requests reach OnUpdateDataFinish.
         */
        public MyAdapter(WeakReference<BaseActivity> activity, IMCommon.IMUpdateDataListener updateDataCB) {
            super();
            mLiveList = new CMLiveList();
            mLiveList.SetListener(updateDataCB);
            mActivity = activity;
            onItemClickListener = new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                    // Positions map straight to list indexes because this list has no header row.
                    final TLiveListItem item = getItem(position);
                    // Opens the session by ID, title and URL, passing 1 as the third argument
                    // where the playback list passes 0.
                    CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance(item.GetID(), item.GetTitle(), 1, item.GetUrl());
                    mActivity.get().PushFragmentToDetails(fragment);
                }
            };
            marginBottom = mActivity.get().getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        }
        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_live, parent, false);
            return new LiveViewHolder(vItem, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(final LiveViewHolder holder, final int position) {
            final TLiveListItem item = getItem(position);
            holder.textTitle.setText(item.GetTitle());
            holder.imageView.setImageURI(Uri.parse(item.GetImage()));
            holder.textTime.setText(item.GetStartTime());

            int statusTxtId = 0;
            // Status codes 0 through 4 each select their own state text.
            switch (item.GetStatus()) {
                case 0:
                    statusTxtId = R.string.live_state_0;
                    break;
                case 1:
                    statusTxtId = R.string.live_state_1;
                    break;
                case 2:
                    statusTxtId = R.string.live_state_2;
                    break;
                case 3:
                    statusTxtId = R.string.live_state_3;
                    break;
                case 4:
                    statusTxtId = R.string.live_state_4;
                    break;
            }
            // Visibility is reset on every bind because rows are recycled.
            holder.textState.setVisibility(View.VISIBLE);
            holder.textState.setText(statusTxtId);
            // The playback tag is shown only when the session's playback flag is 1, but its
            // listener is set on every bind.
            holder.playbackTag.setVisibility(item.GetEnablePlayback() == 1 ? View.VISIBLE : View.GONE);
            holder.playbackTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the recordings of this session, passing its ID, title and image so
                    // that page can draw its header first.
                    mActivity.get().PushFragmentToDetails(CMLivePlaybackListFragment.newInstance(item.GetID(), item.GetTitle(), item.GetImage()));
                }
            });

            // The rule tag is hidden on every row; its handler still skips items with an empty ID
            // before calling showIntegralRule with "live".
            holder.integralRuleTag.setVisibility(View.GONE);
            holder.integralRuleTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(item.GetID()))
                        return;
                    showIntegralRule("live", item.GetID());
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per loaded session; an empty list shows no rows.
            return mLiveList.size();
        }

        public TLiveListItem getItem(int index) {
            return mLiveList.get(index);
        }

        @Override
        public void onRefresh() {
            // Reloads the first page, while onLoadMore asks CMLiveList for the next one.
            mLiveList.GetList();
        }

        @Override
        public void onLoadMore() {
            mLiveList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Load-more is offered until CMLiveList reports its end.
            return mLiveList.IsEnd() == false;
        }

        /**
         * Owned by the adapter and created in its constructor.
         */
        CMLiveList mLiveList = null;
        XRecyclerView.OnItemClickListener onItemClickListener = null;
        int marginBottom = 0;
        WeakReference<BaseActivity> mActivity = null;
    }
}
