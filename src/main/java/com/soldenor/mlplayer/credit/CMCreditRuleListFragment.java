/*
 * Shows the list of credit rules, one numbered row per rule, with no header row. After setup, a
 * posted refresh makes XRecyclerView call the adapter's onRefresh, which asks CMCreditRuleList for
 * the rules. The result arrives in OnUpdateDataFinish, which ends the loading state and shows the
 * message for that result. Load-more requests continue until the rule list reports its end, and
 * onDestroy cancels the request and detaches the listener.
 */
package com.soldenor.mlplayer.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMCreditRuleList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCreditRuleItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

public class CMCreditRuleListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    public static CMCreditRuleListFragment newInstance(String title){
        CMCreditRuleListFragment fragment = new CMCreditRuleListFragment ();
        Bundle bundle=new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    String sTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments from newInstance; an empty title falls back to the credit_rule string
        // when the view is set up.
        sTitle = getArguments().getString("title");
    }

    XRecyclerView mRecyclerList = null;RecyclerAdapter mAdapter = null;

    CMCreditRuleList mCreditRuleList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_credit_rule_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(TextUtils.isEmpty(sTitle) ? getString(R.string.credit_rule) : sTitle);
        if (getActivity() instanceof CMMainUI)
            setLeftNavNone();
        else
            setLeftBack();

        mRecyclerList = getView().findViewById(R.id.homeRecyclerView);
        // The adapter and the rule list survive view re-creation and are only built when missing;
        // the listener is re-attached either way.
        if (mAdapter == null)
            mAdapter = new RecyclerAdapter();
        mRecyclerList.setAdapter(mAdapter);
        mRecyclerList.setmIXListViewListener(mAdapter);
        mRecyclerList.setBackgroundColor(getResources().getColor(R.color.white));

        if (mCreditRuleList == null)
            mCreditRuleList = new CMCreditRuleList();
        mCreditRuleList.SetListener(this);

        // Posting defers the first load until this setup has returned; refreshData leads to
        // onRefresh, which requests the rules.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerList.refreshData();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Detaching the listener before dropping the list keeps a late reply from reaching a
        // destroyed fragment, and the null list makes hasMore and onRefresh do nothing.
        if (mCreditRuleList != null)
        {
            mCreditRuleList.Cancel();
            mCreditRuleList.SetListener(null);
            mCreditRuleList = null;
        }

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

        mRecyclerList.finishLoad(nId);

        showCallbackMsg(nId);
    }


    /**
     * Unlike the record list there is no header, so adapter position maps straight to rule index
     * and every row uses the same view type and holder.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {

        /**
         * 头部
         */
        public int ITEM_VIEW_TYPE_HEAD = 10;
        /**
         * 内容
         */
        public int ITEM_VIEW_TYPE_CONTENT = 11;

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE_CONTENT;
        }

        @Override
        public void onRefresh() {
            if (mCreditRuleList != null)
                mCreditRuleList.RequestCreditRuleList();
        }

        @Override
        public void onLoadMore() {
            if (hasMore()) {
                mCreditRuleList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            if (mCreditRuleList != null) {
                return !mCreditRuleList.IsEnd();
            }
            return false;
        }

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CreditRuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_credit_rule_content, parent, false), null);
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int pos) {
            if(holder instanceof CreditRuleViewHolder){
                CreditRuleViewHolder vh = (CreditRuleViewHolder) holder;
                TCreditRuleItem raPackageItem = getItem(pos);
                if (raPackageItem == null)
                    return;

                // The serial number is the adapter position as is, so the first rule shows 0.
                vh.serialNumber.setText(String.valueOf(pos));
                vh.creditRule.setText(raPackageItem.GetName());
                vh.creditValue.setText(raPackageItem.GetCredit());
            }
        }

        public TCreditRuleItem getItem(int position) {
            return mCreditRuleList.get(position);
        }

        @Override
        public int getItemCount() {
            return mCreditRuleList == null ? 0 : mCreditRuleList.size();
        }
    }

    public static class CreditRuleViewHolder extends XRecyclerView.ViewHolder {
        TextView serialNumber;
        TextView creditRule;
        TextView creditValue;
        public CreditRuleViewHolder(final View itemView, final XRecyclerView.OnItemClickListener itemClick) {
            super(itemView);
            serialNumber = itemView.findViewById(R.id.serialNumber);
            creditRule = itemView.findViewById(R.id.creditRule);
            creditValue = itemView.findViewById(R.id.creditValue);
        }
    }
}
