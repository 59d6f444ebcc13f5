/*
 * Lists the user's credit-mall exchange records in a list that supports refresh and load-more, and
 * opens the detail page for a tapped record. The adapter reads its rows directly from
 * CMMallExchangeRecordList. A refresh calls RequestList, load-more calls RequestMore until the
 * list reports its end, and OnUpdateDataFinish passes the result code to the list's finishLoad.
 * Tapping a row opens CMCreditMallExchangeRecordInfoFragment for a result. When that page returns
 * RESULT_OK, the result is passed up and the list is refreshed. When it returns 20, the result is
 * passed up and this page closes too.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMallExchangeRecordList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallExchangeRecordItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMCreditMallExchangeRecordListFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {

    /**
     * Request code sent along when onItemClick opens the detail page.
     */
    public static final int REQUEST_CODE_EXCHANGE_RECORD_INFO = 10;

    /**
     * The only store of rows: getItemCount and getItem read straight from it. onDestroy sets it to
     * null, after which getItemCount returns 0 and hasMore returns false.
     */
    CMMallExchangeRecordList mMallExchangeRecordList = null;
    /**
     * Optional page title from the "title" argument. If it is null or empty, the exchange_record
     * string is used instead.
     */
    String mTitle = null;

    XRecyclerView recyclerView = null;
    RecyclerAdpater mAdapter = null;

    public static CMCreditMallExchangeRecordListFragment newInstance(String title)
    {
        CMCreditMallExchangeRecordListFragment fragment = new CMCreditMallExchangeRecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A back button is added only outside the main UI. Inside it, the left navigation is left
        // unchanged.
        if (!(getActivity() instanceof CMMainUI)) {
            setLeftBack();
        }

        setTitle(android.text.TextUtils.isEmpty(mTitle) ? getString(R.string.exchange_record) : mTitle);

        setMenu(0);
        getView().findViewById(R.id.topLine).setVisibility(View.GONE);
        recyclerView = (XRecyclerView) getView().findViewById(R.id.list);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.removeItemDecoration();
        // The adapter is also the list's refresh and load-more listener, so its onRefresh and
        // onLoadMore are what send the list requests.
        if (mAdapter == null) {
            mAdapter = new RecyclerAdpater();
        }
        recyclerView.setAdapter(mAdapter);
        recyclerView.setmIXListViewListener(mAdapter);

        if (mMallExchangeRecordList == null) {
            mMallExchangeRecordList = new CMMallExchangeRecordList();
        }
        // Only update-data callbacks are registered here. The simple-result listener is null
        // because this page sends no confirmation requests.
        mMallExchangeRecordList.SetListener(this, null);

        // Posted so the first load starts after the view is attached, through the list's own
        // refreshData.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshData();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mMallExchangeRecordList != null) {
            mMallExchangeRecordList.Cancel();
            mMallExchangeRecordList.SetListener(null, null);
            mMallExchangeRecordList = null;
        }

        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int messageIn, int resultCode, Intent data) {
        // RESULT_OK arrives after a receipt is confirmed on the detail page. It is passed up so
        // the screen that opened this list also learns of the change, and the reload is posted to
        // the view's queue with a null check on recyclerView.
        if (resultCode == Activity.RESULT_OK) {
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView!=null)
                        recyclerView.refreshData();
                }
            });
        } else if (resultCode == 20) {
            // pass the "back to mall home page" result on and close this page
            ((BaseActivity) getActivity()).setFragmentResult(20);
            finish();
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Returns early once the view is gone. finishLoad is given the raw result code to close the
     * current refresh or load-more state. showCallbackMsg receives every result code, including
     * success.
     */
    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null) {
            return;
        }

        cancelWait();

        recyclerView.finishLoad(result);
        showCallbackMsg(result);
    }

    /**
     * Holds the views of one row. Its click listener is the adapter's onItemClickListener, which
     * turns the clicked position into a record ID.
     */
    public static class ContentViewHolder extends XRecyclerView.ViewHolder {

        SimpleDraweeView image;
        TextView title;
        TextView status;
        TextView date;
        TextView exchangeGold;
        View line;

        public ContentViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.status);
            date = (TextView) itemView.findViewById(R.id.date);
            exchangeGold = (TextView) itemView.findViewById(R.id.exchangeGold);
            line = (View) itemView.findViewById(R.id.line);

            setOnItemClickListener(listener);
        }
    }

    /**
     * Only one view type is used, so every row is a ContentViewHolder inflated from
     * li_mall_exchange_record.
     */
    public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements XRecyclerView.IXListViewListener {

        public static final int VIEW_TYPE_CONTENT = 10;

        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_mall_exchange_record, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            if (holder instanceof ContentViewHolder) {
                TMallExchangeRecordItem item = getItem(position);
                ContentViewHolder _holder = (ContentViewHolder) holder;
                // getItem runs before this null check and needs the list to be non-null. That
                // holds whenever getItemCount is above zero.
                if (item == null) {
                    return;
                }

                _holder.image.setImageURI(Uri.parse(item.GetImage()));
                _holder.title.setText(item.GetTitle());
                _holder.status.setText(getString(item.GetStatus() == 0 ? R.string.no_receiveed : R.string.received));
                _holder.date.setText(item.GetDateTime());
                // After this line, the top margin is set to the dimen15 offset at position 0 and
                // to 0 everywhere else. Resetting it to 0 matters because a recycled holder that
                // moves away from the top must lose the extra margin.
                _holder.exchangeGold.setText(String.valueOf(item.GetValue()));

                ((ViewGroup.MarginLayoutParams)_holder.itemView.getLayoutParams()).topMargin = position == 0 ? getResources().getDimensionPixelOffset(R.dimen.dimen15) : 0;
            }
        }

        @Override
        public int getItemCount() {
            if (mMallExchangeRecordList == null) {
                return 0;
            }
            return mMallExchangeRecordList.size();
        }

        /**
         * No bounds or null check. Callers must pass a position below getItemCount.
         */
        public TMallExchangeRecordItem getItem(int position) {
            return mMallExchangeRecordList.get(position);
        }

        @Override
        public void onRefresh() {
            if (mMallExchangeRecordList != null) {
                mMallExchangeRecordList.RequestList();
            }
        }

        @Override
        public void onLoadMore() {
            // hasMore covers both a null list and the end flag, so no request is sent after the
            // last page.
            if (hasMore()) {
                mMallExchangeRecordList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return mMallExchangeRecordList != null && !mMallExchangeRecordList.IsEnd();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_CONTENT;
        }

        /**
         * Opens the detail page for the tapped record's ID with this fragment as the result
         * listener. The outcome of that page therefore arrives in this fragment's
         * onFragmentResult.
         */
        XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((BaseActivity) getActivity()).startDialogFragmentForResult(CMCreditMallExchangeRecordInfoFragment.newInstance(getItem(position).GetID()), REQUEST_CODE_EXCHANGE_RECORD_INFO, CMCreditMallExchangeRecordListFragment.this);
                }
            };
    }
}
