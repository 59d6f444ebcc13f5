/*
 * Shows the user's credit records as a list whose first row is a summary header with the current
 * point total and links to the rules and prize draw pages, followed by one row per record. After
 * the view is built, a posted refresh makes XRecyclerView call the adapter's onRefresh, which asks
 * CMCreditRecordList for data. That object reports back through OnUpdateDataFinish, which ends the
 * loading state and shows the empty view when no records came back. Scroll offsets are summed into
 * nCurrentDistance to fade the custom title bar from transparent to opaque white. Pages opened for
 * a result come back through onFragmentResult, which reloads the list.
 */
package com.soldenor.mlplayer.credit;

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

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMPrizeDrawFragment;
import com.soldenor.mlplayer.business.CMCreditRecordList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCreditRecordItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMCreditMyRecordListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, View.OnClickListener, BaseActivity.OnFragmentResultListener {
    /**
     * Stores the title in the arguments bundle, where onCreate reads it back into sTitle; an empty
     * or missing title later falls back to the my_credit string.
     */
    public static CMCreditMyRecordListFragment newInstance(String title){
        CMCreditMyRecordListFragment fragment = new CMCreditMyRecordListFragment ();
        Bundle bundle=new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    String sTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance; without arguments there is
        // no bundle to read here.
        sTitle = getArguments().getString("title");
    }

    XRecyclerView mRecyclerList = null;RecyclerAdapter mAdapter = null;

    /**
     * Holds the paged record data and issues its requests; it is created once, reused if the view
     * is rebuilt, and released in onDestroy.
     */
    CMCreditRecordList mCreditRecordList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_credit_record_list_layout, container, false);
    }

    ViewGroup btnLayout;
    ImageButton imgBtnLeft;
    TextView rank;
    TextView title;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnLayout = getView().findViewById(R.id.btnLayout);
        imgBtnLeft = getView().findViewById(R.id.imgBtnLeft);
        rank = getView().findViewById(R.id.rank);
        title = getView().findViewById(R.id.title);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(TextUtils.isEmpty(sTitle) ? getString(R.string.my_credit) : sTitle);
        rank.setText(getString(R.string.ranking));
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).PushFragmentToDetails(CMCreditRankListFragment.newInstance(getString(R.string.credit_rank)));
            }
        });

        mRecyclerList = getView().findViewById(R.id.homeRecyclerView);
        // The adapter and the record list are kept across view re-creation, so only the first pass
        // builds them, while each pass re-attaches them to the new views.
        if (mAdapter == null)
            mAdapter = new RecyclerAdapter();
        mRecyclerList.setAdapter(mAdapter);
        mRecyclerList.setmIXListViewListener(mAdapter);
        //列表不需要分割线
        mRecyclerList.removeItemDecoration();

        if (mCreditRecordList == null)
            mCreditRecordList = new CMCreditRecordList();
        mCreditRecordList.SetListener(this);

        // The first load is posted to the view's message queue so it runs after this setup has
        // returned; refreshData leads to the adapter's onRefresh, which issues the record request.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerList.refreshData();
            }
        });

        // Scroll thresholds in pixels: up to nDistance the title bar stays transparent, and over
        // the next nDistanceLimit pixels it fades to white.
        nDistance = getResources().getDimensionPixelOffset(R.dimen.scroll_distance);
        nDistanceLimit = getResources().getDimensionPixelOffset(R.dimen.scroll_distance_limit);

        // Applies the stored distance at once, so a rebuilt view starts with a title bar that
        // matches nCurrentDistance.
        updateTitleStatus(nCurrentDistance);

        mRecyclerList.setMyScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling toward the end of the list and negative when
                // scrolling back, so the running sum tracks the offset from the top.
                nCurrentDistance+=dy;
                updateTitleStatus(nCurrentDistance);
            }
        });
    }

    private int nDistance = 0;
    private int nDistanceLimit = 0;
    private int nCurrentDistance = 0;
    /**
     * The parameter shadows the field of the same name; the last line writes it back so the field
     * always holds the most recent distance.
     */
    private void updateTitleStatus(int nCurrentDistance) {
        if(nCurrentDistance<=nDistance){
            btnLayout.setBackgroundColor(Color.TRANSPARENT);
            imgBtnLeft.setSelected(false);
            rank.setSelected(false);
            title.setSelected(false);
        }else if(nCurrentDistance>nDistance && nCurrentDistance<=nDistance+nDistanceLimit){
            // Alpha grows linearly across the fade band, with the product divided as integers
            // before rounding: with nDistance 100, nDistanceLimit 200 and a distance of 200, alpha
            // is 100*255/200 = 127, a half-transparent white. A zero nDistanceLimit can never
            // reach this branch because its range is then empty, so there is no division by zero.
            int a = Math.round((nCurrentDistance-nDistance)*255/nDistanceLimit);
            int actionBarColor = Color.argb(a, 255, 255, 255);
            btnLayout.setBackgroundColor(actionBarColor);
            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            title.setSelected(true);
        }else{
            int actionBarColor = Color.argb(255, 255, 255, 255);
            btnLayout.setBackgroundColor(actionBarColor);
            imgBtnLeft.setSelected(true);
            rank.setSelected(true);
            title.setSelected(true);
        }
        this.nCurrentDistance = nCurrentDistance;
    }

    @Override
    public void onDestroy() {
        // Cancelling the request and dropping the listener keeps a late reply from calling back
        // into a destroyed fragment; the null list then also makes hasMore return false.
        if (mCreditRecordList != null)
        {
            mCreditRecordList.Cancel();
            mCreditRecordList.SetListener(null);
            mCreditRecordList = null;
        }

        if (mRecyclerList != null)
            mRecyclerList.setMyScrollListener(null);

        super.onDestroy();
    }

    @Override
    public void OnUpdateDataProgress(int nId) {
    }

    @Override
    public void OnUpdateDataFinish(int nId) {
        // 异步回调的时，需要检测fragment是否已经销毁，和初始化完成
        if (getView() == null)
            return;

        // Ends the list's refresh or load-more state, passing the result id along.
        mRecyclerList.finishLoad(nId);

        showCallbackMsg(nId);
        // The header row is counted even when there are no records, so emptiness is judged on the
        // record list itself rather than on getItemCount.
        if (mCreditRecordList == null || mCreditRecordList.size() <= 0)
        {
            mRecyclerList.showEmptyView(EmptyType.Empty, nId, true);
        }
    }


    /**
     * Adapter position 0 is the summary header and position n is record n-1, so getItemCount is
     * the record count plus one. The adapter also serves as the XRecyclerView listener that turns
     * pull-to-refresh and load-more into requests on mCreditRecordList.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * 头部
         */
        public static final int ITEM_VIEW_TYPE_HEAD = 10;
        /**
         * 内容
         */
        public static final int ITEM_VIEW_TYPE_CONTENT = 11;

        @Override
        public int getItemViewType(int position) {
            if(position==0){
                return ITEM_VIEW_TYPE_HEAD;
            }
            return ITEM_VIEW_TYPE_CONTENT;
        }

        @Override
        public void onRefresh() {
            if (mCreditRecordList != null)
                mCreditRecordList.RequestCreditRecord();
        }

        @Override
        public void onLoadMore() {
            // Load-more requests go out only while the record list reports it has not reached its
            // end.
            if (hasMore()) {
                mCreditRecordList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (mCreditRecordList != null) {
                return !mCreditRecordList.IsEnd();
            }
            return false;
        }

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == ITEM_VIEW_TYPE_HEAD)
                return new CreditRecordHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_record_head, parent, false), null);
            else
                return new CreditRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_record_content, parent, false), null);
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int pos) {
            // The header shows 0 points once the record list has been released; its rule link and
            // bottom area send clicks to the fragment's onClick.
            if(holder instanceof CreditRecordHeadViewHolder){
                ((CreditRecordHeadViewHolder)holder).myCredit.setText(String.valueOf((mCreditRecordList!=null?mCreditRecordList.GetMypoints():0)));
                ((CreditRecordHeadViewHolder)holder).howGetCredit.setOnClickListener(CMCreditMyRecordListFragment.this);
                ((CreditRecordHeadViewHolder)holder).bottomLayout.setOnClickListener(CMCreditMyRecordListFragment.this);

            }else if(holder instanceof CreditRecordViewHolder){
                CreditRecordViewHolder vh = (CreditRecordViewHolder) holder;
                TCreditRecordItem raPackageItem = getItem(pos);
                if (raPackageItem == null)
                    return;

                // Positive credits get an explicit plus sign, negative ones keep their own minus,
                // and zero shows as +0: 5 becomes +5, -3 stays -3. The selected state marks
                // deductions only.
                vh.credit.setText((raPackageItem.GetCredit()>0?"+"+String.valueOf(raPackageItem.GetCredit()):
                        (raPackageItem.GetCredit()<0?raPackageItem.GetCredit()+"":"+0")));
                vh.credit.setSelected(raPackageItem.GetCredit()<0);

                vh.time.setText(raPackageItem.GetTime());
                vh.title.setText(raPackageItem.GetName());
                // Rounds the corners of the record block: the first record (position 1) gets a
                // rounded top, the last a rounded bottom, and a single record (position 1 with an
                // item count of 2) both, while rows in between are plain white. The last row's
                // divider also gets a bottom margin and every other row's is reset to 0, which
                // recycled holders need.
                if(pos==1&&pos==getItemCount()-1){
                    vh.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_white));
                }else if(pos==getItemCount()-1){
                    vh.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_bottom_white));
                }else if(pos==1){
                    vh.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_top_white));
                }else{
                    vh.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                ((ViewGroup.MarginLayoutParams)vh.line.getLayoutParams()).bottomMargin=(pos==getItemCount()-1?getResources().getDimensionPixelOffset(R.dimen.dimen14):0);
            }
        }

        /**
         * Maps adapter position to record index by skipping the header: position 3 reads record 2,
         * and position 0 yields null.
         */
        public TCreditRecordItem getItem(int position) {
            if (position == 0)
                return null;
            return mCreditRecordList.get(position-1);
        }

        @Override
        public int getItemCount() {
            return mCreditRecordList == null ? 0 : mCreditRecordList.size()+1;
        }
    }

    public static class CreditRecordViewHolder extends XRecyclerView.ViewHolder {
        TextView credit;
        TextView title;
        TextView time;
        ViewGroup contentLayout;
        View line;
        public CreditRecordViewHolder(final View itemView, final XRecyclerView.OnItemClickListener itemClick) {
            super(itemView);
            credit = itemView.findViewById(R.id.credit);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            line = itemView.findViewById(R.id.line);
        }
    }

    public static class CreditRecordHeadViewHolder extends XRecyclerView.ViewHolder {
        public TextView howGetCredit;
        public TextView myCredit;
        public ViewGroup creditMall;
        public ViewGroup creditDraw;
        public ViewGroup topLayout;
        public ViewGroup bottomLayout;
        public CreditRecordHeadViewHolder(final View itemView, final XRecyclerView.OnItemClickListener itemClick) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.topLayout);
            howGetCredit = itemView.findViewById(R.id.howGetCredit);
            myCredit = itemView.findViewById(R.id.myCredit);
            creditMall = itemView.findViewById(R.id.creditMall);
            creditDraw = itemView.findViewById(R.id.creditDraw);
            bottomLayout = itemView.findViewById(R.id.bottomLayout);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list whenever a page opened through startDialogFragmentForResult returns,
        // whatever the result code, so the point total and records reflect any change made there.
        if(mRecyclerList!=null)
            mRecyclerList.refreshData();
    }

    @Override
    public void onClick(View v) {
        BaseFragment deteailFragment = null;
        // The mall page opens only while the record list still exists; a click on creditDraw and
        // one on bottomLayout both lead to the prize draw.
        if(v.getId()==R.id.creditMall){
            if(mCreditRecordList!=null){
                deteailFragment= CMCreditMallGoodsListFragment.newInstance(getString(R.string.gold_mall));
            }
        }else if(v.getId()==R.id.creditDraw||R.id.bottomLayout==v.getId()){
            deteailFragment = CMPrizeDrawFragment.newInstance(getString(R.string.credit_draw_new));
        }else if(v.getId()==R.id.howGetCredit){
            deteailFragment = CMCreditRuleListFragment.newInstance(getString(R.string.credit_rule));
        }
        // The rules page is pushed as an ordinary detail page; the mall and draw pages open with
        // request code 10 and this fragment as result listener, so onFragmentResult reloads the
        // list when they close.
        if(deteailFragment!=null){
            if(deteailFragment instanceof CMCreditRuleListFragment)
                ((BaseActivity)getActivity()).PushFragmentToDetails(deteailFragment);
            else
                ((BaseActivity)getActivity()).startDialogFragmentForResult(deteailFragment, 10,this);
        }
    }

    @Override
    protected void setStatusBar()
    {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }
}
