/*
 * Shows the user's gold balance in a header row above a paged list of gold exchange records, and
 * opens an exchange dialog from that header. onActivityCreated attaches one adapter to the
 * XRecyclerView as both data adapter and refresh/load-more listener, registers the fragment as
 * listener of a CMMallGoldExchangeList, then posts a refresh. The adapter's onRefresh and
 * onLoadMore call RequestList and RequestMore, and OnUpdateDataFinish takes the finished result,
 * copies the gold count and ends the loading state. A successful exchange dialog result triggers
 * another refresh, and onDestroy cancels and drops the shared list, which is why adapter methods
 * check it for null.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMallGoldExchangeList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallGoldExchangeItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMCreditMallMyGoldListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
    /**
     * Request code passed when opening the exchange dialog; onFragmentResult reloads the list only
     * for this code.
     */
    public static final int REQUEST_CODE_EXCHANGE_GOLD = 10;

    /**
     * Data source shared by the fragment and its adapter; it is created only when null, so an
     * existing instance is reused if the view is rebuilt.
     */
    CMMallGoldExchangeList mMallGoldExchangeList = null;
    String mTitle = null;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;

    /**
     * Balance shown in the header; seeded from the arguments, then replaced by GetGoldCount each
     * time a request finishes.
     */
    private int myGoldCount = 0;

    /**
     * Values go into the arguments bundle under "title" and "count", and onCreate reads them back
     * under the same keys.
     */
    public static CMCreditMallMyGoldListFragment newInstance(String title, int myGoldCount) {
        CMCreditMallMyGoldListFragment fragment = new CMCreditMallMyGoldListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("count", myGoldCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mTitle = bundle.getString("title");
            // Falls back to 0 when no count was supplied.
            this.myGoldCount = bundle.getInt("count", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A back button is added only when the host activity is not CMMainUI.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }
        // An empty or missing title falls back to the default gold coin string.
        setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.my_gold_coin) : mTitle);
        setMenu(0);

        getView().findViewById(R.id.topLine).setVisibility(View.GONE);

        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        // Rows draw their own separators through the line view in each content row, so the list's
        // decoration is removed.
        recyclerView.removeItemDecoration();

        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }

        recyclerView.setAdapter(mAdapter);
        // The adapter also receives the list view's refresh and load-more callbacks, so data
        // requests start from there.
        recyclerView.setmIXListViewListener(mAdapter);

        if (mMallGoldExchangeList == null) {
            mMallGoldExchangeList = new CMMallGoldExchangeList();
        }
        // Registers this fragment so OnUpdateDataFinish is called when a list request completes.
        mMallGoldExchangeList.SetListener(this, null);

        // 等到界面刷新后才调用刷新逻辑
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request and unregisters the listener before dropping the reference,
        // so this fragment stops being the list's listener.
        if (mMallGoldExchangeList != null) {
            mMallGoldExchangeList.Cancel();
            mMallGoldExchangeList.SetListener(null, null);
            mMallGoldExchangeList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Passes RESULT_OK on to the host activity so its own caller also sees that the balance
        // changed.
        if (resultCode == Activity.RESULT_OK) {
            ((BaseActivity) (getActivity())).setFragmentResult(Activity.RESULT_OK);

            // Only the exchange dialog's result reloads the list; the refresh is posted to the
            // view's message queue rather than run inline.
            if (recyclerView != null && requestCode == REQUEST_CODE_EXCHANGE_GOLD) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshData();
                    }
                });
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int msgID) {

    }

    @Override
    public void OnUpdateDataFinish(int msgID) {
        // The callback can arrive after the view is destroyed, in which case nothing is updated.
        if (getView() == null) {
            return;
        }

        cancelWait();

        // A count of 1 means only the header row exists, with no records.
        if (mAdapter != null && mAdapter.getItemCount() == 1) {
            recyclerView.showEmptyView(BaseFragment.EmptyType.Empty, msgID, true);
        }

        if (mMallGoldExchangeList != null) {
            // The header reads this field the next time it is bound, so the balance follows the
            // latest server result.
            myGoldCount = mMallGoldExchangeList.GetGoldCount();
        }

        recyclerView.finishLoad(msgID);

        // A missing list or zero records also shows the empty view.
        if (mMallGoldExchangeList == null || mMallGoldExchangeList.size() == 0) {
            recyclerView.showEmptyView(BaseFragment.EmptyType.Empty, msgID, true);
        }

        showCallbackMsg(msgID);
    }

    /**
     * Position 0 is always the header and positions 1 to n map to list indexes 0 to n-1, so
     * getItemCount is the record count plus one.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
        public static final int VIEW_TYPE_HEAD = 1;
        public static final int VIEW_TYPE_CONTENT = 2;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != VIEW_TYPE_HEAD) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mall_mygold_content, parent, false);
                return new ContentViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mall_mygold_header, parent, false);
                return new HeadViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
            if (holder == null) {
                return;
            }

            if (holder instanceof HeadViewHolder) {
                final HeadViewHolder headViewHolder = (HeadViewHolder) holder;

                // The number is located inside the formatted text so only it gets styled; for a
                // count of 120, the span covers the three characters where "120" first appears.
                String formatNumber = String.valueOf(myGoldCount);
                String formatText = getString(R.string.current_gold_count, formatNumber);
                int numberPosStart = formatText.indexOf(formatNumber);
                int numberPosEnd = numberPosStart + formatNumber.length();

                SpannableString spannable = new SpannableString(formatText);
                // The number is drawn at 42 dip, because the second argument marks the size as
                // dip, and in bold.
                spannable.setSpan(new AbsoluteSizeSpan(42, true), numberPosStart, numberPosEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), numberPosStart, numberPosEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                headViewHolder.myGoldCount.setText(spannable);

                // Opens the exchange dialog with this fragment as result listener, which is how
                // onFragmentResult gets REQUEST_CODE_EXCHANGE_GOLD.
                headViewHolder.mExchangeGoldBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(
                                CMCreditMallExchangeGoldFragment.newInstance(getString(R.string.exchange_gold_coin)), REQUEST_CODE_EXCHANGE_GOLD,
                                CMCreditMallMyGoldListFragment.this);
                    }
                });

                // The exchange button is shown only while the list reports an exchange value above
                // zero.
                boolean canExchanged = mMallGoldExchangeList != null && mMallGoldExchangeList.GetExchange() > 0;
                headViewHolder.mExchangeGoldBtn.setVisibility(canExchanged ? View.VISIBLE : View.GONE);

                headViewHolder.goldCoinTag.setVisibility(View.VISIBLE);
            } else if (holder instanceof ContentViewHolder) {
                // Content rows start at position 1, so getItem shifts back by one to index the
                // list.
                final TMallGoldExchangeItem item = getItem(position);

                final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                if (item == null) {
                    return;
                }

                // Positive values get a plus sign, negatives keep their own minus, and zero shows
                // as "+0", so 5 gives "+5" and -3 gives "-3".
                contentViewHolder.credit.setText(item.GetValue() > 0 ? "+" + item.GetValue() : (
                        item.GetValue() < 0 ? item.GetValue() + "" : "+0"));
                // Negative amounts mark the view selected so its selector can style them
                // differently.
                contentViewHolder.credit.setSelected(item.GetValue() < 0);
                contentViewHolder.time.setText(item.GetDateTime());
                contentViewHolder.title.setText(item.GetTitle());

                // Position 1 is the first record row; if it is also the last, the single row is
                // fully rounded, otherwise the last row rounds its bottom, the first its top, and
                // middle rows are plain white.
                if (position == VIEW_TYPE_HEAD && position == getItemCount() - 1) {
                    contentViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_white));
                } else if (position == getItemCount() - 1) {
                    contentViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_bottom_white));
                } else if (position == VIEW_TYPE_HEAD) {
                    contentViewHolder.contentLayout.setBackground(getResources().getDrawable(R.drawable.solid_radius4_top_white));
                } else {
                    contentViewHolder.contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentViewHolder.contentLayout.getLayoutParams();
                // Only the last row gets a bottom margin, leaving space below the rounded block.
                lp.bottomMargin = position == getItemCount() - 1 ?
                        getResources().getDimensionPixelOffset(R.dimen.dimen14) : 0;

                // INVISIBLE hides the last separator while keeping its space, so row heights stay
                // equal.
                contentViewHolder.line.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Without a list there is no header either, so the view shows nothing.
            if (mMallGoldExchangeList == null) {
                return 0;
            }
            // 标示顶部HeadView，实际数据总数加1
            return mMallGoldExchangeList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        }

        /**
         * Reached only for content rows, which exist only while the list is non-null, so no null
         * check is made here.
         */
        public TMallGoldExchangeItem getItem(int position) {
            return mMallGoldExchangeList.get(position - 1);
        }

        @Override
        public void onRefresh() {
            if (mMallGoldExchangeList != null) {
                mMallGoldExchangeList.RequestList();
            }
        }

        @Override
        public void onLoadMore() {
            // hasMore covers both a missing list and a list that reports its end.
            if (hasMore()) {
                mMallGoldExchangeList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return mMallGoldExchangeList != null && !mMallGoldExchangeList.IsEnd();
        }
    }

    /**
     * Holds the header's views so binding doesn't search the layout again.
     */
    public static class HeadViewHolder extends XRecyclerView.ViewHolder {
        TextView myGoldCount;
        Button mExchangeGoldBtn;
        TextView goldCoinTag;

        public HeadViewHolder(View itemView) {
            super(itemView);
            this.myGoldCount = (TextView) itemView.findViewById(R.id.myGoldCount);
            this.mExchangeGoldBtn = (Button) itemView.findViewById(R.id.mExchangeGoldBtn);
            this.goldCoinTag = (TextView) itemView.findViewById(R.id.goldCoinTag);
        }
    }

    /**
     * Holds one record row's views; line is the separator hidden on the last row.
     */
    public static class ContentViewHolder extends XRecyclerView.ViewHolder {
        ViewGroup contentLayout;
        TextView title, credit, time;
        View line;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = (ViewGroup) itemView.findViewById(R.id.contentLayout);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.credit = (TextView) itemView.findViewById(R.id.credit);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.line = itemView.findViewById(R.id.line);
        }
    }
}
