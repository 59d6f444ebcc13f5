/*
 * Shows a points summary row followed by a paged list of prize-history entries in a
 * pull-to-refresh recycler view. A refresh asks the shared CMMyInfo instance to update, and its
 * finish callback makes the adapter request the prize list. CMPrizeHistory is built with the
 * fragment as its listener, so list results arrive in the fragment's OnUpdateDataFinish, which
 * ends the load indicator and shows the empty view when only the summary row is left. Load-more
 * goes straight to CMPrizeHistory, and the summary totals and the list rows are both read from
 * that same object.
 */
package com.soldenor.mlplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMPrizeHistory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPrizeHistoryItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMPrizeHistoryFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    /**
     * Found in onCreateView and used later by onActivityCreated and OnUpdateDataFinish, so those
     * calls rely on the view having been created first.
     */
    private XRecyclerView recyclerView = null;
    /**
     * Created in onActivityCreated; OnUpdateDataFinish reads its item count to decide whether the
     * list is empty.
     */
    PrizeHistoryAdapter adapter = null;

    /**
     * Takes no parameters, so the argument bundle is left empty.
     */
    public static CMPrizeHistoryFragment newInstance() {
        Bundle args = new Bundle();
        CMPrizeHistoryFragment fragment = new CMPrizeHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_recycler, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
        recyclerView.removeItemDecoration();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.prize_history_title);
        setLeftBack();
        // The adapter is passed the fragment as its data listener and serves both as the adapter
        // and as the refresh and load-more listener.
        adapter = new PrizeHistoryAdapter(this);
        recyclerView.setmIXListViewListener(adapter);
        recyclerView.setAdapter(adapter);
        // The first refresh is posted so it runs after the view is attached, and it is skipped if
        // the fragment's view is gone by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(getView() == null)
                    return;
                recyclerView.refreshData();
            }
        });
    }

    /**
     * Called when CMPrizeHistory finishes a request; the getView check stops a late callback from
     * touching a destroyed view.
     */
    @Override
    public void OnUpdateDataFinish(int i) {
        if(getView() == null)
            return;
        recyclerView.finishLoad(i);
        showCallbackMsg(i);
        // The count always includes the summary row, so a count of 1 means no history items: an
        // empty history gives 0 + 1 = 1 and shows the empty view.
        if(adapter.getItemCount() <= 1 ) {
            recyclerView.showEmptyView(EmptyType.Empty, i, true);
        }

    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }


    /**
     * Holder for row 0, which shows the current and spent point totals.
     */
    public static class PrizeHistoryIntegralHolder extends XRecyclerView.ViewHolder {
        public TextView textIntegralTotal = null;
        public TextView textIntegralUserd = null;
        public PrizeHistoryIntegralHolder(View itemView) {
            super(itemView);
            textIntegralTotal = (TextView) itemView.findViewById(R.id.textIntegralTotal);
            textIntegralUserd = (TextView) itemView.findViewById(R.id.textIntegralUsed);
        }
    }

    /**
     * Holder for one history entry, with an image, title, level, draw time and a divider line.
     */
    public static class PrizeHistoryNormalHolder extends XRecyclerView.ViewHolder {
        public SimpleDraweeView imageView = null;
        public TextView textTitle = null;
        public TextView textLevel = null;
        public TextView textTime = null;
        public View line = null;
        public PrizeHistoryNormalHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageViewLeft);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textLevel = (TextView) itemView.findViewById(R.id.textLevel);
            textTime = (TextView) itemView.findViewById(R.id.textTime);
            line = itemView.findViewById(R.id.line);
        }
    }


    /**
     * Maps row 0 to the points summary and row n to history item n - 1, and turns refresh and
     * load-more gestures into data requests.
     */
    public static class PrizeHistoryAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {


        public static final int VIEWTYPE_INTEGRAL = 1;
        public static final int VIEWTYPE_NORMAL = 2;

        private CMPrizeHistory prizeHistory = null;

        private CMMyInfo myInfo = null;

        /**
         * The given listener receives the prize-list results; a second listener on the CMMyInfo
         * instance chains the list request onto each user-info update.
         */
        public PrizeHistoryAdapter(IMCommon.IMUpdateDataListener listener) {
            prizeHistory = new CMPrizeHistory(listener);

            // The prize list is requested once the user info has been refreshed
            myInfo = CMMyInfo.GetInstance();
            // RequestList is called whatever result code the user-info update reports.
            myInfo.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataFinish(int i) {
                    prizeHistory.RequestList();
                }

                @Override
                public void OnUpdateDataProgress(int i) {

                }
            }, null);
        }

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEWTYPE_INTEGRAL) {
                return new PrizeHistoryIntegralHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_prize_history_integral, parent, false));
            }
            else {
                return new PrizeHistoryNormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_prize_history_normal, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {


            if(holder instanceof PrizeHistoryIntegralHolder) {
                PrizeHistoryIntegralHolder integralHolder = (PrizeHistoryIntegralHolder) holder;
                integralHolder.textIntegralTotal.setText(String.valueOf(prizeHistory.GetCurrentPoint()));
                // A negative spent total is shown as 0, so -5 displays "0".
                int expendedPoint = prizeHistory.GetExpendedPoint();
                integralHolder.textIntegralUserd.setText(String.valueOf(expendedPoint < 0 ? 0 : expendedPoint));
            }
            else {
                PrizeHistoryNormalHolder normalHolder = (PrizeHistoryNormalHolder) holder;
                // Summary rows never reach this branch, so getItem never returns its null here.
                TPrizeHistoryItem item = getItem(position);
                normalHolder.imageView.setImageURI(Uri.parse(item.GetImage()), normalHolder.itemView.getContext());
                // Level 0 puts the item title in the title view and clears the level text; any
                // other level puts the prize title in the title view and the item title in the
                // level view.
                if(item.GetLevel() == 0) {
                    normalHolder.textTitle.setText(item.GetTitle());
                    normalHolder.textLevel.setText("");
                }
                else {
                    normalHolder.textTitle.setText(item.GetPrizeTitle());
                    normalHolder.textLevel.setText(item.GetTitle());
                }
                // The draw time is formatted into the prize_draw_time string resource.
                normalHolder.textTime.setText(normalHolder.itemView.getContext().getString(R.string.prize_draw_time, item.GetDrawTime()));

                // The divider is hidden only on the last row: with 3 items the count is 4, so
                // position 3 hides it.
                normalHolder.line.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            }
        }

        // Position 0 is the points header, followed by the history items
        @Override
        public int getItemCount() {
            if(prizeHistory == null)
                return 0;
            return prizeHistory.size() + 1;
        }

        /**
         * Position 0 is the summary row and has no item; position 3 reads prizeHistory.get(2).
         */
        public TPrizeHistoryItem getItem(int index) {
            if(index == 0)
                return null;
            return prizeHistory.get(index - 1);
        }

        @Override
        public void onRefresh() {
            myInfo.UpdateData();
        }

        @Override
        public void onLoadMore() {
            prizeHistory.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Lets the recycler view decide whether a load-more may start.
            return ! prizeHistory.IsEnd();
        }


        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return VIEWTYPE_INTEGRAL;
            else
                return VIEWTYPE_NORMAL;
        }
    }


}
