/*
 * Statistics page that lists the items of a CMMyStatistic model as label/value rows. The model and
 * the adapter are kept in fields; the fragment is the model's update listener and the adapter is
 * the list's refresh listener. Each time the activity is created a refresh is posted, which makes
 * the model request data. OnUpdateDataFinish then ends the list's loading state and shows the
 * result message. Tapping a row opens a detail fragment chosen from the row's type or flag, and
 * onDestroyView cancels the request and removes the listener.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMMyStatistic;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyStatisticItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * 我的统计
 */
public class CMMyStatisticFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    private XRecyclerView mlistView = null;
    private StatisticAdapter mAdapter = null;
    private CMMyStatistic mStatistic = null;

    public static CMMyStatisticFragment newInstance(String title) {
        CMMyStatisticFragment fragment = new CMMyStatisticFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getArguments().getString("title"));
        setLeftBack();
        if (mStatistic == null) {
            mStatistic = new CMMyStatistic();
        }
        mStatistic.SetListener(this);
        if (mAdapter == null) {
            mAdapter = new StatisticAdapter();
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setAdapter(mAdapter);
        mlistView.setmIXListViewListener(mAdapter);
        // Reloads on every new view, even when the model already holds data. Posting lets the list
        // lay out first, and the check drops the run if the view is gone by then.
        mlistView.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    mlistView.refreshData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mStatistic != null) {
            mStatistic.Cancel();
            // The listener is removed as well as the request cancelled, so the model stays
            // detached from this fragment until the next onActivityCreated sets it again.
            mStatistic.SetListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void OnUpdateDataProgress(int value) {
    }

    @Override
    public void OnUpdateDataFinish(int nRetCode) {
        if (getView() == null)
            return;
        mlistView.finishLoad(nRetCode);
        showCallbackMsg(nRetCode);
    }

    /**
     * A static holder keeps no reference to the fragment. It hides the row's settings button and
     * sends taps to the shared click listener.
     */
    public static class StatisticHolder extends XRecyclerView.ViewHolder {
        TextView name;
        TextView value;

        public StatisticHolder(View view, XRecyclerView.OnItemClickListener listener) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            value = (TextView) view.findViewById(R.id.detail);
            view.findViewById(R.id.settingbutton).setVisibility(View.GONE);
            setOnItemClickListener(listener);
        }
    }

    private class StatisticAdapter extends RecyclerView.Adapter<StatisticHolder> implements XRecyclerView.IXListViewListener {

        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows map one to one onto model positions; a null item is ignored.
                TMyStatisticItem item = mStatistic.get(position);
                if (item == null) return;
                // The item's type decides which fragment opens; when the type is empty the flag is
                // used instead, and a null result opens nothing.
                BaseFragment fragment = Utils.getFragmentWithFlag(new WeakReference<>(getActivity()),
                        TextUtils.isEmpty(item.GetType()) ? item.GetFlag() : item.GetType(), item);
                if (fragment != null) {
                    ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                }
            }
        };

        @Override
        public StatisticHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatisticHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_setting, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(StatisticHolder holder, int position) {
            TMyStatisticItem item = mStatistic.get(position);
            holder.name.setText(translateToEng(item.GetTitle()));
            // A row flagged "download", in any letter case, shows the number of local downloads
            // from CMCourseDownload instead of the value from the model.
            holder.value.setText(!item.GetFlag().equalsIgnoreCase("download") ? item.GetValue() : String.valueOf(CMCourseDownload.GetInstance().GetItemCount()));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while no model exists.
            return mStatistic == null ? 0 : mStatistic.size();
        }

        @Override
        public void onRefresh() {
            mStatistic.Request();
        }

        @Override
        public void onLoadMore() {
        }

        /**
         * No further pages are offered, and onLoadMore does nothing.
         */
        @Override
        public boolean hasMore() {
            return false;
        }
    }
}
