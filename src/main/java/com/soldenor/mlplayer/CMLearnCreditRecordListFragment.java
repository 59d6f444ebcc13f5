/*
 * Shows a scrolling list of learning-credit records under a header card that holds the user's
 * total credit. onActivityCreated binds the views and reuses or creates the adapter and the
 * CMLearnCreditList entity. It registers this fragment as the entity's listener and posts a
 * refresh of the list. The adapter turns list refresh and load-more events into RequestList and
 * RequestMore calls, and OnUpdateDataFinish ends the loading state and shows the empty view when
 * no records came back. Scroll offsets are summed to fade the title bar from transparent to opaque
 * white.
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

import com.soldenor.mlplayer.business.CMLearnCreditList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLearnCreditItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMLearnCreditRecordListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
    String sTitle; //标题

    ViewGroup btnLayout;
    ImageButton imgBtnLeft;
    TextView rank;

    XRecyclerView mRecyclerList = null;      //列表

    RecyclerAdapter mAdapter = null;          //匹配的Adapter

    CMLearnCreditList mLearnCreditList; //积分列表实体

    /**
     * The title travels through the arguments Bundle so onCreate can read it back; a null or empty
     * title later falls back to the my_credit_new string.
     */
    public static CMLearnCreditRecordListFragment newInstance(String title) {
        final CMLearnCreditRecordListFragment fragment = new CMLearnCreditRecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        sTitle = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_credit_record_list_layout,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //返回处理
        btnLayout = getView().findViewById(R.id.btnLayout);
        // rank is hidden but stays bound, because updateTitleStatus still toggles its selected
        // state.
        imgBtnLeft = (ImageButton)getView().findViewById(R.id.imgBtnLeft);
        rank = (TextView)getView().findViewById(R.id.rank);
        rank.setVisibility(View.INVISIBLE);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title view is found with the androidx.media id; updateTitleStatus and both view
        // holders look it up with the same id.
        TextView tvTitle = (TextView) getView().findViewById(androidx.media.R.id.title);
        String title = TextUtils.isEmpty(sTitle) ? getString(R.string.my_credit_new) : sTitle;
        tvTitle.setText(title);

        //创建列表
        mRecyclerList = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
        //创建匹配的Adapter
        if (mAdapter == null) {
            mAdapter = new RecyclerAdapter();
        }
        // The adapter both supplies the rows and receives the list's refresh and load-more
        // callbacks. It is only created when null, so a recreated view reuses the existing
        // adapter.
        mRecyclerList.setAdapter(mAdapter);
        mRecyclerList.setmIXListViewListener(mAdapter);
        mRecyclerList.removeItemDecoration();

        // The entity is reused if it already exists, so data fetched before the view was recreated
        // is kept; its listener is set again either way.
        if (mLearnCreditList == null) {
            //创建积分实体
            mLearnCreditList = new CMLearnCreditList();
        }
        //设置监听
        mLearnCreditList.SetListener(this);

        //启动请求
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The refresh is posted so it runs on a later main-thread pass, after this setup
                // method has returned.
                mRecyclerList.refreshData();
            }
        });

        // Both thresholds must be read before the first updateTitleStatus call. nCurrentDistance
        // is a field, so a recreated view restores the bar state from the old scroll total.
        nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);
        updateTitleStatus(nCurrentDistance);
        mRecyclerList.setMyScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the signed change since the last callback, so the running sum tracks the
                // total vertical offset.
                nCurrentDistance += dy;
                updateTitleStatus(nCurrentDistance);
            }
        });
    }



    private int nDistance = 0;      //开始渐变的滑动距离
    private int nDistanceLimit = 0; //渐变过程的滑动范围

    private int nCurrentDistance = 0; //当前滚动的距离

    /**
     * Maps a scroll offset to a title bar background: transparent up to nDistance, then rising
     * alpha over the next nDistanceLimit pixels, then opaque white. Example with nDistance 100 and
     * nDistanceLimit 200: an offset of 200 gives (100*255)/200 = 127 alpha, 300 gives 255, and 350
     * takes the last branch. The selected state is off only in the first branch.
     */
    private void updateTitleStatus(int nCurrentDistance){
        if( nCurrentDistance <= nDistance ){
            btnLayout.setBackgroundColor(Color.TRANSPARENT);
            imgBtnLeft.setSelected(false);
            rank.setSelected(false);
            getView().findViewById(androidx.media.R.id.title).setSelected(false);
        }else if( nCurrentDistance > nDistance && nCurrentDistance <= nDistance + nDistanceLimit ){
            // The division is on ints, so Math.round has nothing to round. A zero nDistanceLimit
            // never reaches this line, because the branch would need an offset both above and at
            // most nDistance.
            int nAlpha = Math.round((nCurrentDistance - nDistance) * 255 / nDistanceLimit);
            int nColor = Color.argb(nAlpha, 255, 255, 255);
            btnLayout.setBackgroundColor(nColor);
            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            getView().findViewById(androidx.media.R.id.title).setSelected(true);
        }else{
            int nColor = Color.argb(255, 255, 255, 255);
            btnLayout.setBackgroundColor(nColor);
            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            getView().findViewById(androidx.media.R.id.title).setSelected(true);
        }
        // The parameter shadows the field, so the qualified assignment is what stores the offset.
        this.nCurrentDistance = nCurrentDistance;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request and detaches both listeners, so no callback reaches the
        // fragment after destruction.
        if (mLearnCreditList != null) {
            mLearnCreditList.Cancel();
            mLearnCreditList.SetListener(null);
            mLearnCreditList = null;
        }
        if (mRecyclerList != null) {
            mRecyclerList.setMyScrollListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }

    @Override
    public void OnUpdateDataFinish(int i) {

        // The data callback can arrive after the view is gone; without this guard mRecyclerList
        // would be touched for a destroyed view.
        if (getView() == null) {
            return;
        }

        mRecyclerList.finishLoad(i);
        showCallbackMsg(i);

        // An empty or released entity shows the empty view, and the result code i is passed along
        // with it.
        if (mLearnCreditList == null || mLearnCreditList.size() <= 0) {
            mRecyclerList.showEmptyView(EmptyType.Empty, i, true);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Any result from a child screen triggers a full reload, whatever the request and result
        // codes.
        if (mRecyclerList != null) {
            mRecyclerList.refreshData();
        }
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{

        /**
         * Position 0 always uses the head type, which shows the total credit above the first
         * record.
         */
        public static final int ITEM_VIEW_TYPE_HEAD = 10; //头部
        public static final int ITEM_VIEW_TYPE_CONTENT = 11; //内容

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The head layout goes only to the head view type; every other type gets a plain
            // record row.
            if (viewType == ITEM_VIEW_TYPE_HEAD) {
                return new CreditRecordHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_common_head, parent, false)
                        , null);
            }
            return new CreditRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_record_content,parent,false)
            ,null);
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder viewHolder, int i) {

            // The total credit is set even when there are no records. In that case getItemCount is
            // 1 and the head's record area is made invisible.
            if (viewHolder instanceof CreditRecordHeadViewHolder) {
                CreditRecordHeadViewHolder headViewHolder = ((CreditRecordHeadViewHolder)viewHolder);
                int myCredit = 0;
                if (mLearnCreditList != null) {
                    myCredit = mLearnCreditList.GetMyLearnCredit();
                }
                headViewHolder.myCredit.setText(String.valueOf(myCredit));

                TLearnCreditItem item = getItem(i);
                headViewHolder.contentLayout.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);

                if (null == item) {
                    return;
                }

                // Formats the change with a sign: 5 gives "+5", -3 gives "-3", 0 gives "+0".
                // Negative amounts also set the selected state.
                headViewHolder.credit.setText(item.GetLearnCredit() > 0 ? "+" + item.GetLearnCredit() : (item.GetLearnCredit() < 0 ? ""+item.GetLearnCredit() : "+0"));
                headViewHolder.credit.setSelected(item.GetLearnCredit() < 0);
                headViewHolder.time.setText(item.GetTime());
                headViewHolder.title.setText(item.GetName());

                // A head holding the only record is a fully rounded card with no divider.
                // Otherwise only its top corners are rounded, so it joins the rows below.
                if (i == 0 && i == getItemCount() - 1) {
                    headViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_white));
                }else {
                    headViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_top_white));
                }

                headViewHolder.line.setVisibility(i == 0 && i == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);

                return;
            }

            if (viewHolder instanceof CreditRecordViewHolder) {
                CreditRecordViewHolder recordViewHolder = ((CreditRecordViewHolder)viewHolder);

                TLearnCreditItem item = getItem(i);
                if (null == item) {
                    return;
                }

                recordViewHolder.credit.setText(item.GetLearnCredit() > 0 ? "+" + item.GetLearnCredit() : (item.GetLearnCredit() < 0 ? ""+item.GetLearnCredit() : "+0"));
                recordViewHolder.credit.setSelected(item.GetLearnCredit() < 0);
                recordViewHolder.time.setText(item.GetTime());
                recordViewHolder.title.setText(item.GetName());

                // The last row hides its divider, rounds its bottom corners and gets the dimen14
                // bottom margin. The other rows get a plain white background and zero margin,
                // which resets recycled views.
                recordViewHolder.line.setVisibility(i == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                if (i == getItemCount() - 1) {
                    recordViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_bottom_white));
                }else {
                    recordViewHolder.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                //最后一个添加margin
                ((ViewGroup.MarginLayoutParams)recordViewHolder.itemView.getLayoutParams()).bottomMargin = i == getItemCount() - 1 ? getResources().getDimensionPixelOffset(R.dimen.dimen14) : 0;
            }
        }

        /**
         * Returns null when there are no records. Otherwise the adapter position is passed to the
         * entity unchanged, so the head shows record 0 and row i shows record i.
         */
        public TLearnCreditItem getItem(int position){
            return (mLearnCreditList==null || mLearnCreditList.size()==0) ? null : mLearnCreditList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            // Never returns less than 1, so the head card with the total credit is always shown.
            return (mLearnCreditList==null || mLearnCreditList.size()==0) ? 1 : mLearnCreditList.size();
        }

        @Override
        public void onRefresh() {
            if (mLearnCreditList != null) {
                // onRefresh reloads from the start through RequestList; its result arrives in
                // OnUpdateDataFinish.
                mLearnCreditList.RequestList();
            }
        }

        @Override
        public void onLoadMore() {
            // More pages are only requested while the entity reports it has not reached the end.
            if (hasMore()) {
                mLearnCreditList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return mLearnCreditList != null && !mLearnCreditList.IsEnd();
        }
    }

    /**
     * Holds the views of one record row: the signed credit, the name, the time, the card container
     * and the divider.
     */
    public static class CreditRecordViewHolder extends XRecyclerView.ViewHolder {

        TextView credit;
        TextView title;
        TextView time;
        ViewGroup contentLayout;
        View line;

        public CreditRecordViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);

            credit= (TextView)itemView.findViewById(R.id.credit);
            title= (TextView)itemView.findViewById(androidx.media.R.id.title);
            time= (TextView)itemView.findViewById(androidx.media.R.id.time);
            contentLayout = (ViewGroup)itemView.findViewById(R.id.contentLayout);

            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Holds the head card's total-credit views plus the same record views as a content row, filled
     * from the first record.
     */
    public static class CreditRecordHeadViewHolder extends XRecyclerView.ViewHolder {

        public ViewGroup topLayout;
        public TextView myCredit;

        TextView credit;
        TextView title;
        TextView time;
        ViewGroup contentLayout;
        View line;

        public CreditRecordHeadViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.topLayout);
            myCredit = (TextView) itemView.findViewById(R.id.myCredit);

            credit= (TextView)itemView.findViewById(R.id.credit);
            title= (TextView)itemView.findViewById(androidx.media.R.id.title);
            time= (TextView)itemView.findViewById(androidx.media.R.id.time);
            contentLayout = (ViewGroup)itemView.findViewById(R.id.contentLayout);

            line = itemView.findViewById(R.id.line);
        }
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent, so the title bar starts fully transparent at the top.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }
}
