/*
 * Shows the forms of one task in a pull-to-refresh list under a collapsing header, with a toolbar
 * that fades from transparent to white as the header scrolls away. The task, project and title
 * come from the fragment arguments in onCreate, and onActivityCreated binds the views through
 * init. CMTaskFormList holds the rows. The adapter reads it directly and forwards the list's
 * refresh and load-more requests to it, and it reports back through OnUpdateDataFinish. A form
 * that names a predecessor opens only once that predecessor has status 2; otherwise a toast is
 * shown.
 */
package com.soldenor.mlplayer.teachform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.gsyvideo.utils.CommonUtil;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMTaskFormList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTaskFormItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMFormListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
	AppBarLayout appbar;
	XRecyclerView formlist;

	String mTaskId = "";
	String mProId = "";
	String mTitle = "";

	/**
	 * Never reassigned, so it stays 0 and only a zero offset counts as fully expanded.
	 */
	private int nMinDistanceLimit = 0;  // 最小占用距离
	/**
	 * Set in init to 168dp converted to pixels minus the toolbar height; it is the scroll distance
	 * at which the toolbar turns fully opaque.
	 */
	private int nMaxDistanceLimit = 0;  // 最大占用距离

	View topbg_default;
	private Toolbar toolbarLayout;
	TextView title;
	private ImageButton imgBtnback;
	TextView rightbtn;
	TextView toptitle;

	RecyclerAdpater mAdapter;
	private CMTaskFormList cmTaskFormList = null;
	/**
	 * Shared by the back button, which closes the fragment, and the right button, which pushes the
	 * task's process screen.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.imgBtnback:
				finish();
				break;
			case R.id.rightbtn:
				CMProcessFragment fragment = CMProcessFragment.newInstance(mTaskId, mTitle);
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				break;
				
			default:
				break;
			}

		}
	};
	
	/**
	 * The values are stored as fragment arguments rather than fields, so onCreate reads them again
	 * whenever the fragment is created.
	 */
	public static CMFormListFragment newInstance(String proid, String taskid, String title)
	{
		CMFormListFragment fragment = new CMFormListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("proid", proid);
		bundle.putString("taskid", taskid);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the three fields keep their empty defaults; a missing key inside a
		// present bundle gives null instead.
		if(bundle != null)
		{
			mProId = bundle.getString("proid");
			mTaskId = bundle.getString("taskid");
			mTitle = bundle.getString("title");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ui_formlist_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Has to run before the calls below, because init is what assigns title, toptitle and the
		// buttons.
		init();
		title.setText(mTitle);
		toptitle.setText(mTitle);
		imgBtnback.setOnClickListener(listener);
		rightbtn.setOnClickListener(listener);

		// The adapter outlives onDestroyView, but the data list is cleared there, so a recreated
		// view gets a fresh CMTaskFormList with this fragment as its listener again.
		if (mAdapter == null)
		{
			mAdapter = new RecyclerAdpater();
		}
		formlist.setAdapter(mAdapter);
		formlist.setmIXListViewListener(mAdapter);

		if (cmTaskFormList == null)
		{
			cmTaskFormList = new CMTaskFormList();
		}
		cmTaskFormList.SetListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(getView()!=null) {
			// The post delays refreshData until the view's queued work has run; it happens on
			// every resume, not just the first.
			getView().post(new Runnable() {
				 @Override
				 public void run() {
					formlist.refreshData();
				 }
			 });
		}
	}
	private void init(){
		// Full toolbar height is the status bar plus the action bar; the status-bar part is later
		// added as top padding so the toolbar content sits below it.
		int topbarHeight= StatusBarUtil.getStatusBarHeight(getContext())+ StatusBarUtil.getActionBarHeight(getContext());
		formlist = getView().findViewById(R.id.formlist);
		formlist.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
			@Override
			public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
				LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
					@Override
					protected int getVerticalSnapPreference() {
						return LinearSmoothScroller.SNAP_TO_END;
					}
				};
				scroller.setTargetPosition(position);
				startSmoothScroll(scroller);
			}
		});
		formlist.addItemDecoration(null);

		appbar = getView().findViewById(R.id.appbar);
		topbg_default = getView().findViewById(R.id.topbg_default);
		toolbarLayout = getView().findViewById(R.id.toolbarLayout);
		toolbarLayout.getLayoutParams().height = topbarHeight;
		toolbarLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
		title = getView().findViewById(R.id.title);
		imgBtnback = getView().findViewById(R.id.imgBtnback);
		rightbtn = getView().findViewById(R.id.rightbtn);
		toptitle = getView().findViewById(R.id.toptitle);
		// For example, if 168dp is 504px and the toolbar is 240px, the fade runs over 264 px of
		// scrolling.
		nMaxDistanceLimit = CommonUtil.dip2px(getContext(),168) - topbarHeight;

		//监听滑动距离
		appbar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				// i is the app bar's vertical offset, which is zero or negative; its absolute
				// value goes through dip2px before being compared with the limits.
				int distance = CommonUtil.dip2px(getContext(),Math.abs(i));
				// Fully expanded: transparent bars, large title, white right text and an
				// unselected back icon.
				if (distance <= nMinDistanceLimit) {
					title.setVisibility(View.VISIBLE);
					toptitle.setVisibility(View.GONE);
					toolbarLayout.setBackgroundColor(0);
					topbg_default.setBackgroundColor(0);
					rightbtn.setTextColor(Color.WHITE);
					imgBtnback.setSelected(false);
				} else if (distance > nMinDistanceLimit && distance <= nMaxDistanceLimit) {
					// The product is divided as integers before becoming a float, so 132 of 264
					// gives 33660/264 = 127, not 127.5.
					float alpha = (distance * 255) / nMaxDistanceLimit;
					int alphaColor = Color.argb(Math.round(alpha), 255, 255, 255);
					toolbarLayout.setBackgroundColor(alphaColor);
					topbg_default.setBackgroundColor(alphaColor);
					// Past three quarters of the range (198 of 264), the small title and dark
					// controls take over while the background is still fading.
					if (distance > nMaxDistanceLimit*3/4){
						toptitle.setVisibility(View.VISIBLE);
						title.setVisibility(View.GONE);
						rightbtn.setTextColor(Color.BLACK);
						imgBtnback.setSelected(true);
					}else {
						toptitle.setVisibility(View.GONE);
						title.setVisibility(View.VISIBLE);
						rightbtn.setTextColor(Color.WHITE);
						imgBtnback.setSelected(false);
					}
				} else {
					// Scrolled beyond the range: solid white bars with the collapsed title.
					title.setVisibility(View.GONE);
					toptitle.setVisibility(View.VISIBLE);
					int color=Color.argb(255, 255, 255, 255);
					toolbarLayout.setBackgroundColor(color);
					topbg_default.setBackgroundColor(color);
					rightbtn.setTextColor(Color.BLACK);
					imgBtnback.setSelected(true);
				}
			}
		});
	}
	@Override
	public void OnUpdateDataFinish(int nWhat)
	{
		// The callback can arrive after the view is gone; the views and formlist must not be
		// touched then.
		if(getView() == null)
			return;
		// The same nWhat code ends the list's loading state and picks the message shown.
		mAdapter.notifyDataSetChanged();
		formlist.finishLoad(nWhat);
		showCallbackMsg(nWhat);
	}
	
	@Override
	public void OnUpdateDataProgress(int nProgress)
	{
		
	}

	@Override
	public void onDestroyView()
	{
		// Cancelling and then removing the listener keeps a late result from reaching a destroyed
		// view.
		if (cmTaskFormList != null)
		{
			cmTaskFormList.Cancel();
			cmTaskFormList.SetListener(null);
			cmTaskFormList = null;
		}
		if (formlist != null)
		{
			// Detaching the adapter lets the RecyclerView drop its reference to it.
			formlist.setAdapter(null);
			formlist = null;
		}
		super.onDestroyView();
	}

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);

    }

	/**
	 * Inner class, so it reads cmTaskFormList, the ids and the title straight from the fragment.
	 */
	public class RecyclerAdpater extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements
			XRecyclerView.IXListViewListener
	{
		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_formlist, parent, false);
			return new FormListHolder(view);
		}

		@Override
		public void onBindViewHolder(final XRecyclerView.ViewHolder virtualHolder, int ListPosition)
		{
			if(virtualHolder == null)
				return;
			// Rows come by position from cmTaskFormList; a null row is left unbound.
			final TTaskFormItem itemData = cmTaskFormList.get(ListPosition);
			if(itemData == null)
				return;

			FormListHolder holder = (FormListHolder)virtualHolder;
			holder.num.setText(String.valueOf(itemData.GetFormNo()));
			// Reset on every bind because recycled holders may carry the locked look of an earlier
			// row.
			holder.num.setSelected(false);
			holder.formtitle.setText(itemData.GetTitle());
			holder.formtitle.setTextColor(getResources().getColor(R.color.text_dark));
			holder.desc.setText(itemData.GetDesc());
			//form status default:0 ; doing:1 ; complete:2
			if(itemData.GetStatus() == 1) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setSelected(false);
            } else if (itemData.GetStatus() == 2){
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setSelected(true);
            } else {
                holder.status.setVisibility(View.GONE);
            }
			// A non-empty preform id means this form depends on an earlier form, whose summary row
			// is shown.
			if(!itemData.GetPreformId().equals(""))
			{
				holder.deliver.setVisibility(View.VISIBLE);
				holder.prelayout.setVisibility(View.VISIBLE);
				holder.pretasknum.setText(String.valueOf(itemData.GetPreformNo()));
				holder.preformtitle.setText(itemData.GetPreformTitle());
				//获取前置任务状态
				int X = itemData.GetPreformNo() - 1;
				// The predecessor's list position is its form number minus one; number 3 reads
				// position 2. On a negative index the bind returns before any click listener is
				// set.
				if(X<0){
					return;
				}
				TTaskFormItem preData = cmTaskFormList.get(X);
				// While the predecessor is at status 0 or 1, this row's number is selected and its
				// title lightened.
				if(preData != null && (preData.GetStatus() == 0 || preData.GetStatus() == 1)){
					holder.num.setSelected(true);
					holder.formtitle.setTextColor(getResources().getColor(R.color.text_light));
				}

				// Tapping the predecessor row opens the guide for the predecessor form, not for
				// this one.
				holder.prelayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CMFormGuideFragment fragment = CMFormGuideFragment.newInstance(mProId, mTaskId, itemData.GetPreformId(),mTitle);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					}
				});
			}
			else
			{
				holder.deliver.setVisibility(View.GONE);
				holder.prelayout.setVisibility(View.GONE);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMFormGuideFragment fragment;
					// Both branches open this form's own guide; the only difference is the
					// predecessor check.
					if(!itemData.GetPreformId().equals("")) {
						int X = itemData.GetPreformNo() - 1;
						if(X<0){
							return;
						}
						TTaskFormItem preData = cmTaskFormList.get(X);
						// A missing predecessor counts as unfinished, so the tap only shows the
						// toast.
						if (preData == null || preData.GetStatus() != 2) {
							toastShow(getString(R.string.complete_pretask));
							return;
						}
						 fragment = CMFormGuideFragment.newInstance(mProId, mTaskId, itemData.GetID(),mTitle);
					}else {
						fragment = CMFormGuideFragment.newInstance(mProId, mTaskId, itemData.GetID(),mTitle);
					}
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}
			});
		}

		@Override
		public int getItemCount()
		{
			// The list is null after onDestroyView, and the adapter then reports no rows.
			if (cmTaskFormList == null)
			{
				return 0;
			}
			return cmTaskFormList.size();
		}

		@Override
		public void onRefresh()
		{
			// Restarts loading from the first page for this task; results come back through
			// OnUpdateDataFinish.
			cmTaskFormList.RequestList(mTaskId);
		}

		@Override
		public void onLoadMore()
		{
			cmTaskFormList.RequestMore();
		}

		@Override
		public boolean hasMore()
		{
			// The list asks this before calling onLoadMore.
			return !cmTaskFormList.IsEnd();
		}
	}

	/**
	 * Looks up each row's child views once, so binding does not search again.
	 */
	public static class FormListHolder extends XRecyclerView.ViewHolder
	{
		TextView num = null;
		TextView formtitle = null;
		TextView desc = null;

		View status = null;
		View deliver = null;
		LinearLayout prelayout = null;
		TextView pretasknum = null;
		TextView preformtitle = null;

		public FormListHolder(View itemView)
		{
			super(itemView);
			num = itemView.findViewById(R.id.num);
			formtitle = itemView.findViewById(R.id.formtitle);
			desc = itemView.findViewById(R.id.desc);
			pretasknum = itemView.findViewById(R.id.pretasknum);
			preformtitle = itemView.findViewById(R.id.preformtitle);
			status = itemView.findViewById(R.id.status);
			deliver = itemView.findViewById(R.id.deliver);
			prelayout = itemView.findViewById(R.id.prelayout);
		}
	}
}
