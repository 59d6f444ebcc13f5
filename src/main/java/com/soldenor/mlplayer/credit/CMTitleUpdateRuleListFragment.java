/*
 * Lists the rules for upgrading a title from a CMTitleRuleList model, one row per rule showing its
 * number, name and experience value. Setup matches the rank list: the fragment listens to the
 * model, and the inner adapter serves rows and turns refresh and load-more into RequestTitleRule
 * and RequestMore. OnUpdateDataFinish then ends the loading state. There is no header row, so
 * adapter positions index the model directly.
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
import com.soldenor.mlplayer.business.CMTitleRuleList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTitleRuleItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

// 称号等级升级规则界面
public class CMTitleUpdateRuleListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	/**
	 * Shared by the fragment and the adapter; it becomes null after onDestroy, which makes
	 * getItemCount return 0 and refresh do nothing.
	 */
	CMTitleRuleList mTitleRuleList;

	String sTitle;
	XRecyclerView mRecyclerList = null;
	RecyclerAdapter mAdapter = null;
	public static CMTitleUpdateRuleListFragment newInstance(String title) {
		CMTitleUpdateRuleListFragment fragment = new CMTitleUpdateRuleListFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built through newInstance.
		sTitle = getArguments().getString("title");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_title_rule_layout,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty or missing argument falls back to the how_to_update_title string.
		setTitle(TextUtils.isEmpty(sTitle) ? getString(R.string.how_to_update_title) : sTitle);
		if(getActivity() instanceof CMMainUI){
			setLeftNavNone();
		}
		else{
			setLeftBack();
		}
		mRecyclerList = getView().findViewById(R.id.homeRecyclerView);
		// Keeps an adapter and model from an earlier view so already loaded rules survive a view
		// rebuild.
		if(mAdapter == null){
			mAdapter = new RecyclerAdapter();
		}
		mRecyclerList.setAdapter(mAdapter);
		mRecyclerList.setmIXListViewListener(mAdapter);
		mRecyclerList.removeItemDecoration();
		if(mTitleRuleList == null)
			mTitleRuleList = new CMTitleRuleList();
		mTitleRuleList.SetListener(this);
		// Queued on the view so the refresh starts after the list has its adapter and listener.
		getView().post(new Runnable() {
			@Override
			public void run() {
				mRecyclerList.refreshData();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops any pending request and unhooks this fragment before the model is dropped.
		if(mTitleRuleList != null){
			mTitleRuleList.Cancel();
			mTitleRuleList.SetListener(null);
			mTitleRuleList = null;
		}
		super.onDestroy();
	}


	@Override
	public void OnUpdateDataProgress(int i) {

	}

	@Override
	public void OnUpdateDataFinish(int iErrno) {
        // Guards against a callback landing after the view was destroyed; unlike the rank list, no
        // wait dialog is cancelled and no empty view is shown here.
        if(getView() == null)
            return;
        mRecyclerList.finishLoad(iErrno);
        showCallbackMsg(iErrno);
	}

	class RecyclerAdapter  extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener {
	    /**
	     * Every row uses this one type, so the value only has to be stable.
	     */
	    public int ITEM_VIEW_TYPE_CONTENT = 10;

        @NonNull
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
               // viewType is ignored because the list has a single row kind.
               return new CreditRuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_title_rule_content,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
               if(holder instanceof  CreditRuleViewHolder){
                   CreditRuleViewHolder viewHolder = (CreditRuleViewHolder) holder;
                   TTitleRuleItem item = getItem(position);
                   if(item == null)
                       return;
                   viewHolder.rankNum.setText(String.valueOf(item.GetNO()));
                   viewHolder.title.setText(item.GetName());
                   viewHolder.value.setText(String.valueOf(item.GetExperience()));
               }
        }

        public TTitleRuleItem getItem(int position) {
            // No header offset: position 0 is the first rule.
            return mTitleRuleList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            return mTitleRuleList == null?0:mTitleRuleList.size();
        }

        @Override
        public void onRefresh() {
            if(mTitleRuleList != null){
                mTitleRuleList.RequestTitleRule();
            }
        }

        @Override
        public void onLoadMore() {
            // Checking hasMore first also rules out a null model before RequestMore.
            if (hasMore()) {
                mTitleRuleList.RequestMore();
            }
        }

        @Override
        public boolean hasMore() {
            return mTitleRuleList != null && !mTitleRuleList.IsEnd();
        }
    }

	public static class CreditRuleViewHolder extends XRecyclerView.ViewHolder{
        TextView rankNum;
        TextView title;
        TextView value;

		public  CreditRuleViewHolder(View view){
		    super(view);
		    rankNum = view.findViewById(R.id.rankNum);
		    title = view.findViewById(R.id.title);
		    value = view.findViewById(R.id.value);
        }

    }
}
