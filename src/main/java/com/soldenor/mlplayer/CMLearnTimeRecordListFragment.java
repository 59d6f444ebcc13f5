/*
 * Shows a paged list of learn-time records from CMLearnTimeList, with a header row that carries
 * the user's total learn time and the first record. onActivityCreated wires the views, registers
 * the adapter as the recycler's list listener and this fragment as the list's data listener, then
 * posts the first refreshData. The adapter's onRefresh and onLoadMore call RequestList and
 * RequestMore, and the list reports back through OnUpdateDataFinish, which ends the load state and
 * shows the empty view when nothing came back. Scroll offsets add up in nCurrentDistance, which
 * fades the title bar from transparent to opaque white. onDestroy cancels the list and detaches
 * both listeners.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMLearnTimeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLearnTimeItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/**
 * Receives load results from CMLearnTimeList through IMUpdateDataListener, and reloads the list
 * whenever the host activity passes back a fragment result.
 */
public class CMLearnTimeRecordListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

    XRecyclerView mRecyclerList = null;
    RecyclerAdapter mAdapter = null;
    CMLearnTimeList mLearnTimeList;
    ViewGroup btnLayout;
    ImageButton imgBtnLeft;

    TextView rank;
    String sTitle;

    private int nDistance = 0;                          //开始渐变距离
    private int nDistanceLimit = 0;                     //渐变距离极限
    /**
     * Running sum of every vertical scroll delta; as an instance field it outlives the view, so a
     * recreated view starts from the old offset.
     */
    private int nCurrentDistance = 0;                   //当前的距离

    /**
     * The title goes into the arguments Bundle so the framework can restore it when it recreates
     * the fragment; onCreate reads it back.
     */
    public static CMLearnTimeRecordListFragment newInstance(String title){

        CMLearnTimeRecordListFragment fragment = new CMLearnTimeRecordListFragment();

        Bundle args = new Bundle();
        args.putString("title",title);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be built through
        // newInstance.
        sTitle = getArguments().getString("title");
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_credit_record_list_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        btnLayout = getView().findViewById(R.id.btnLayout);
        imgBtnLeft = getView().findViewById(R.id.imgBtnLeft);
        rank = getView().findViewById(R.id.rank);
        // INVISIBLE keeps the view's layout space; updateTitleStatus still toggles its selected
        // state.
        rank.setVisibility(View.INVISIBLE);

        //点击返回
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置标题
        TextView title = getView().findViewById(R.id.title);
        // A null or empty title falls back to the string resource.
        if (TextUtils.isEmpty(sTitle)) {
            title.setText(getString(R.string.my_study_duration));
        } else {
            title.setText(sTitle);
        }
        //findView
        mRecyclerList = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);

        //setAdapter
        if(mAdapter == null){
            mAdapter = new RecyclerAdapter();
        }
        mRecyclerList.setAdapter(mAdapter);
        mRecyclerList.setmIXListViewListener(mAdapter);
        mRecyclerList.removeItemDecoration();

        //创建list并请求数据
        if (mLearnTimeList == null) {
            mLearnTimeList = new CMLearnTimeList();
        }
        // Without this listener, OnUpdateDataFinish never runs and the recycler stays in its
        // loading state.
        mLearnTimeList.SetListener(this);


        // The first refresh is queued on the view's message queue, so it runs after this setup
        // method has returned.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerList.refreshData();
            }
        });


        // Both thresholds are pixel values; they stay 0 until this point.
        nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

        // Applies the stored offset at once, so a recreated view shows the same bar state as
        // before.
        updateTitleStatus(nCurrentDistance);
        mRecyclerList.setMyScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when the content scrolls up (the user moves down the list), so
                // the sum tracks how far the list sits from its top.
                nCurrentDistance = nCurrentDistance + dy;

                updateTitleStatus(nCurrentDistance);
            }
        });
    }

    //根据滚动距离设置标题显现
    private void updateTitleStatus(int nCurrentDistance){
        if(nCurrentDistance <= nDistance){
            btnLayout.setBackgroundColor(Color.TRANSPARENT);
            imgBtnLeft.setSelected(false);
            rank.setSelected(false);
            getView().findViewById(R.id.title).setSelected(false);
        } else if(nCurrentDistance > nDistance && nCurrentDistance <= nDistance + nDistanceLimit){
            // The arithmetic is integer, so it truncates before Math.round sees it. With nDistance
            // 100, limit 200 and offset 200: 100*255/200 = 127.
            int alpha = Math.round((nCurrentDistance - nDistance) * 255 / nDistanceLimit);
            int color = Color.argb(alpha, 255, 255, 255);
            btnLayout.setBackgroundColor(color);

            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            getView().findViewById(R.id.title).setSelected(true);
        } else {
            int color = Color.argb(255, 255, 255, 255);
            btnLayout.setBackgroundColor(color);
            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            getView().findViewById(R.id.title).setSelected(true);
        }
        // The parameter shadows the field, so this line keeps the stored offset equal to the value
        // just applied.
        this.nCurrentDistance = nCurrentDistance;
    }

    @Override
    public void onDestroy() {
        // Cancelling and clearing the listener stops a late response from calling back into a
        // destroyed fragment.
        if (mLearnTimeList != null) {
            mLearnTimeList.Cancel();
            mLearnTimeList.SetListener(null);
            mLearnTimeList = null;
        }

        if (mRecyclerList != null){
            mRecyclerList.setMyScrollListener(null);
        }

        super.onDestroy();
    }

    @Override
    public void OnUpdateDataFinish(int iCallBackError) {
        // The view can already be gone when a response arrives, since the view is destroyed before
        // onDestroy runs.
        if(getView() == null){
            return;
        }
        mRecyclerList.finishLoad(iCallBackError);
        showCallbackMsg(iCallBackError);

        // The empty view also appears after a successful load that returned no rows; the error
        // code is passed along with it.
        if (mLearnTimeList == null || mLearnTimeList.size() <= 0) {
            mRecyclerList.showEmptyView(EmptyType.Empty, iCallBackError, true);
        }
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }

    /**
     * Row 0 is always the header view type, and it also shows the first record. With no data the
     * count is still 1, so the header still shows the total, with its record area hidden.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        public static final int ITEM_VIEW_TYPE_HEAD = 10;
        public static final int ITEM_VIEW_TYPE_CONTENT = 11;

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            XRecyclerView.ViewHolder viewHolder = null;
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                viewHolder = new CreditRecordHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_common_head, parent, false), null);
            } else {
                viewHolder = new CreditRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_record_content, parent, false), null);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CreditRecordHeadViewHolder) {
                CreditRecordHeadViewHolder headViewHolder = (CreditRecordHeadViewHolder) holder;
                //填数据
                headViewHolder.myCredit.setText(String.valueOf(mLearnTimeList != null ? mLearnTimeList.GetMyLearnTime() : 0));
                TLearnTimeItem item = getItem(position);
                headViewHolder.contentLayout.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
                if (item == null) {
                    return;
                }
                // Formats the sign explicitly: 5 gives "+5", -3 gives "-3" and 0 gives "+0". The
                // selected state marks negative values.
                headViewHolder.credit.setText(item.GetLearnTime() > 0 ? "+" + item.GetLearnTime() : item.GetLearnTime() < 0 ? item.GetLearnTime() + "" : "+0");
                headViewHolder.credit.setSelected(item.GetLearnTime() < 0);
                headViewHolder.time.setText(item.GetTime());
                headViewHolder.title.setText(item.GetName());
                //设置背景
                if (position == 0 && position == getItemCount() - 1) {
                    headViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_white));
                } else {
                    headViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_top_white));
                }
                headViewHolder.line.setVisibility(position == 0 && position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            } else if (holder instanceof CreditRecordViewHolder) {
                CreditRecordViewHolder contentViewHolder = (CreditRecordViewHolder) holder;
                TLearnTimeItem item = getItem(position);
                if (item == null) {
                    return;
                }
                contentViewHolder.credit.setText(item.GetLearnTime() > 0 ? "+" + item.GetLearnTime() : item.GetLearnTime() < 0 ? item.GetLearnTime() + "" : "+0");
                contentViewHolder.credit.setSelected(item.GetLearnTime() < 0);
                contentViewHolder.time.setText(item.GetTime());
                contentViewHolder.title.setText(item.GetName());
                // The last row closes the card with rounded bottom corners, no divider and a
                // dimen14 bottom margin. Every other row resets to a plain white background and
                // zero margin, because holders are recycled between positions.
                contentViewHolder.line.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                if (position == getItemCount() - 1) {
                    contentViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_bottom_white));
                } else {
                    contentViewHolder.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentViewHolder.itemView.getLayoutParams();
                params.bottomMargin = position == getItemCount() - 1 ? getResources().getDimensionPixelOffset(R.dimen.dimen14) : 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_CONTENT;
        }

        /**
         * Returns null only when there is no data. Position 0 maps to the first record because the
         * header shares its row with it.
         */
        public TLearnTimeItem getItem(int position) {
            if (mLearnTimeList == null || mLearnTimeList.size() == 0) {
                return null;
            }

            return mLearnTimeList.get(position);
        }

        @Override
        public int getItemCount() {
            return mLearnTimeList == null || mLearnTimeList.size() == 0 ? 1 : mLearnTimeList.size();
        }

        @Override
        public void onRefresh() {
            if (mLearnTimeList != null) {
                mLearnTimeList.RequestList();
            }
        }

        @Override
        public void onLoadMore() {
            // Further pages are requested only while the list does not report IsEnd.
            if (hasMore() && mLearnTimeList != null) {
                mLearnTimeList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (mLearnTimeList != null && !mLearnTimeList.IsEnd()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the views from li_credit_common_head: the total learn time plus the same record fields
     * used by content rows.
     */
    public static class CreditRecordHeadViewHolder extends XRecyclerView.ViewHolder {

        public ViewGroup topLayout;
        public TextView myCredit;                           //我的学分
        TextView credit, title;
        TextView time;
        View line;
        ViewGroup contentLayout;

        public CreditRecordHeadViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.topLayout);
            myCredit = itemView.findViewById(R.id.myCredit);
            credit = itemView.findViewById(R.id.credit);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Holds the views from li_credit_record_content that one record row fills.
     */
    public static class CreditRecordViewHolder extends XRecyclerView.ViewHolder {

        TextView credit;                           //学分
        TextView title;
        TextView time;                             //时间
        View line;
        ViewGroup contentLayout;

        public CreditRecordViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            credit = itemView.findViewById(R.id.credit);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Any result from a child screen triggers a full reload, whatever its request or result code.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (mRecyclerList != null){
            mRecyclerList.refreshData();
        }
    }

    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with StatusBarUtil.setTranslucent, so the status bar
        // is drawn over content at the top of the screen.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }
}
