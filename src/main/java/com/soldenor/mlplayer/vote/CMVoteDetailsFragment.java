/*
 * Shows the details of one vote as a list: a header row with the vote's time, organizer,
 * description, image, rank button and a search box, followed by one row per option that can be
 * voted for. Three list objects share the work: CMVoteList loads the vote details,
 * CMVoteRecordList loads the option IDs the user has already voted for, and CmVoteContentList
 * loads the options and submits votes. On start the records and details are requested together;
 * when the records arrive, their IDs fill mList and only then is the option list requested,
 * filtered by sVoteNumber when a search is active. A vote click stores the option ID in voteTempID
 * and submits it; a successful result bumps that option's count locally and reloads the records,
 * and voteTempID keeps that reload from fetching the option list again.
 */
package com.soldenor.mlplayer.vote;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMVoteList;
import com.soldenor.mlplayer.business.CMVoteRecordList;
import com.soldenor.mlplayer.business.CmVoteContentList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TVoteContentItem;
import com.soldenor.mlplayer.business.TVoteItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself receives the option list's callbacks, wired at the SetListener(this,this)
 * call: OnUpdateDataFinish for option loads and OnRequestFinish for vote submissions.
 */
public class CMVoteDetailsFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener{

	XRecyclerView mlistView = null;
	VoteDetailsAdapter mAdapter = null;

	CMVoteList mVoteList;
	CmVoteContentList mVoteContentList= null;
	CMVoteRecordList mVoteRecordList= null;

	String sID = "";

	/**
	 * Trimmed search text; empty means the option list is requested unfiltered. The option rows
	 * also use it to highlight matching titles.
	 */
	public String sVoteNumber = "";

	/**
	 * IDs of options already voted for, rebuilt from the record list on each successful record
	 * load; isCanVote and the vote button text read it.
	 */
	public List<String> mList = new ArrayList<String>();
	/**
	 * Each flag becomes 1 once its load ends with code 0 or 4, and onRefresh then skips requesting
	 * that list again.
	 */
	int voteDeatilsStatus= 0,voteRecordStatus = 0;
	/**
	 * Option ID of a vote whose submission is still pending; cleared when the record load finishes
	 * or the submission fails.
	 */
	String voteTempID = "";
	String sInfotitle = "";
	int nTicketNum = 0;  //每人每天能力投的票数
	int nDayNum = 0;   //每人一共能投的天数
	int nUserDay = 0;   //用户已经投的天数
	/**
	 * isCanVote allows voting only while this is 0; the value comes from the arguments and is
	 * replaced by the details response.
	 */
	int nState = 0;
	String sTitle = "";

	/**
	 * Set after the first option load finishes, so the header's empty-list text stays hidden until
	 * an answer has arrived.
	 */
	boolean isRequestContentSuccess = false;

	public CMVoteDetailsFragment() {
	}

	/**
	 * Packs the values under the keys read back in onActivityCreated; the numeric values only hold
	 * until the details response replaces them.
	 */
	public static CMVoteDetailsFragment newInstance(String id, String title, String infotitle, int numParam, int daynumParam, int userDayParam,int stateParam) {
		
		CMVoteDetailsFragment fragment = new CMVoteDetailsFragment();
        Bundle args = new Bundle();

		args.putString("title", title);
		args.putString("id", id);
		args.putString("infotitle", infotitle);
		args.putInt("ticketNum",numParam);
		args.putInt("daynum", daynumParam);
		args.putInt("userday", userDayParam);
		args.putInt("state", stateParam);

		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.ui_common_title_list_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty title falls back to the generic vote details string.
		sTitle = getArguments().getString("title");
		setTitle(TextUtils.isEmpty(sTitle)?getString(R.string.vote_details):getArguments().getString("title"));
		sID = getArguments().getString("id","");
		sInfotitle = getArguments().getString("infotitle");
		nTicketNum = getArguments().getInt("ticketNum");
		nDayNum = getArguments().getInt("daynum");
		nUserDay = getArguments().getInt("userday");
		nState = getArguments().getInt("state");

		if(getActivity() instanceof CMMainUI)
			setLeftNavNone();
		else
			setLeftBack();

		// With no vote ID no adapter or list objects are built, so every later step that touches
		// them must allow null.
		if(TextUtils.isEmpty(sID))
			return;
		
		mlistView = (XRecyclerView) getView().findViewById(R.id.homeRecyclerView);
		mlistView.removeItemDecoration();
		mAdapter = new VoteDetailsAdapter();
		mlistView.setAdapter(mAdapter);
		mlistView.setmIXListViewListener(mAdapter);

		// Each list object is created once but its listener is set again on every call.
		if (mVoteRecordList == null) {
			mVoteRecordList = new CMVoteRecordList();
		}
		mVoteRecordList.SetListener(new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int percent) {
			}
			public void OnUpdateDataFinish(int nResultCode) {
				if (getView() == null) return;
				cancelWait();
				// Codes 0 and 4 both count as success; any other code just ends the list view's
				// loading state with that code.
				if (nResultCode == 0 || nResultCode == 4) {
					mList.clear();

					for (int i = 0; i < mVoteRecordList.size(); i++) {
						mList.add(mVoteRecordList.get(i).GetID());
					}
					// The option list is requested only after the records are in, so mList is
					// ready when option rows bind; while a vote is pending the request is skipped
					// and the locally incremented count stays in place.
					if(TextUtils.isEmpty(voteTempID)){
						if(TextUtils.isEmpty(sVoteNumber)){
							mVoteContentList.RequestVoteList(sID);
						}else {
							mVoteContentList.RequestVoteListWithOptionNum(sID,sVoteNumber);
						}
					}

					voteRecordStatus = 1;

				}else {
					if(mlistView != null)
						mlistView.finishLoad(nResultCode);
				}
				// Cleared whatever the result, ending the pending vote started by a click.
				voteTempID = "";
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
				showCallbackMsg(nResultCode);
			}
		});

		if (mVoteList == null) {
			mVoteList = new CMVoteList();
		}
		mVoteList.SetListener(new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int percent) {
			}
			public void OnUpdateDataFinish(int nResultCode) {
				if (getView() == null) return;
				// On success the first detail item overrides the counters and state that came in
				// the arguments, which changes what isCanVote returns; the title changes only when
				// the new name is non-empty.
				if (nResultCode == 0 || nResultCode == 4) {
					voteDeatilsStatus = 1;
					if (mVoteList.size() > 0){
						sInfotitle = mVoteList.get(0).GetInfoTitle();
						nTicketNum = mVoteList.get(0).GetTicketNum();
						nDayNum = mVoteList.get(0).GetDayNum();
						nUserDay = mVoteList.get(0).GetUserDay();
						nState = mVoteList.get(0).GetState();
						sTitle = mVoteList.get(0).GetName();
						if(!TextUtils.isEmpty(sTitle)){
							setTitle(sTitle);
						}
					}
				}
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
			}
		});

		if (mVoteContentList == null) {
			mVoteContentList = new CmVoteContentList();
		}
		mVoteContentList.SetListener(this,this);
		// Posted to the view's message queue; the wait indicator started here is dismissed by the
		// record callback.
		getView().post(new Runnable() {
			@Override
			public void run() {
				startWait();
				mVoteRecordList.RequestList(sID);
				mVoteList.RequestVoteDetail(sID);
			}
		});
	}

	/**
	 * Details are requested again on every resume, so state and day counters are refreshed when
	 * the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getView().post(new Runnable() {
			@Override
			public void run() {
				// the list is not created when the fragment has no vote id
				if (mVoteList != null)
					mVoteList.RequestVoteDetail(sID);
			}
		});
	}

	/**
	 * Cancels the pending requests and detaches the listeners of the details and option lists
	 * before the view goes; the callbacks also return early once getView() is null.
	 */
	@Override
	public void onDestroyView() {
		if (mVoteList != null) {
			mVoteList.Cancel();
			mVoteList.SetListener(null);
		}
		mVoteList = null;
		if (mVoteContentList != null) {
			mVoteContentList.Cancel();
			mVoteContentList.SetListener(null,null);
		}
		mVoteContentList = null;
		super.onDestroyView();
	}

	@Override
	public void OnRequestFinish(int nResultCode) {
		if(getView() == null)return;
		cancelWait();
		if(nResultCode == 0){
			startWait();
			if(!TextUtils.isEmpty(voteTempID)){
				for (int i=0;i<mVoteContentList.size();i++){
					if(mVoteContentList.get(i).GetID().equalsIgnoreCase(voteTempID)){
						mVoteContentList.get(i).SetOptionNum(mVoteContentList.get(i).GetOptionNum() + 1);
					}
				}
			}
			mVoteRecordList.RequestList(sID);
			toastShow(getString(R.string.forum_poll_commit_success));
		}else{
			voteTempID = "";
			mAdapter.notifyDataSetChanged();
		}
		showCallbackMsg(nResultCode);
	}

	@Override
	public void OnUpdateDataFinish(int nResultCode) {
		if(getView() == null)return;
		cancelWait();
		isRequestContentSuccess = true;
		if(mlistView != null) {
			mlistView.setBackgroundColor(getResources().getColor(mVoteContentList == null || mVoteContentList.size() == 0 ? R.color.white : R.color.common_bg_transparent));
			mlistView.finishLoad(nResultCode);
		}
		showCallbackMsg(nResultCode);
	}

	@Override
	public void OnUpdateDataProgress(int percent) {

	}

	/**
	 * Position 0 is always the header and position n shows option n-1; with three options there
	 * are four rows and position 2 binds option index 1. It also handles the list view's refresh
	 * and load-more requests.
	 */
	public class VoteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener{

		public static final int HEAD_TYPE = 0;
		public static final int CONTENT_TYPE = 1;

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if(viewType == HEAD_TYPE){
				return new VoteDetailsHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_vote_details_head,parent,false));
			}else{
				return new VoteDetailsContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_vote_details_content,parent,false));
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// Header listeners are attached again on every bind because the holder may be rebound.
			if(holder instanceof VoteDetailsHeadHolder){
				VoteDetailsHeadHolder vdh = (VoteDetailsHeadHolder)holder;
				if(mVoteList != null && mVoteList.size() > 0){
					TVoteItem tVoteItem = mVoteList.get(0);
					vdh.date.setText(getString(R.string.vote_time,tVoteItem.GetBeginTime(),tVoteItem.GetEndTime()));
					vdh.organizer.setText(getString(R.string.vote_organizer,tVoteItem.GetMarkorg()));
					vdh.desc.setText(TextUtils.isEmpty(tVoteItem.GetDescription())?getString(R.string.justempty):tVoteItem.GetDescription());
					vdh.imageView.setImageURI(Uri.parse(tVoteItem.GetImgUrl()));

				}else {//没有数据,,显示默认样式
					vdh.date.setText(getString(R.string.vote_time,"",""));
					vdh.organizer.setText(getString(R.string.vote_organizer,""));
					vdh.desc.setText(getString(R.string.justempty));
					vdh.imageView.setImageURI(Uri.parse(""));
				}
				vdh.rankBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)getActivity()).PushFragmentToDetails(CMVoteRankFragment.newInstance("",sID));
					}
				});
				// An empty or blank entry only shows a toast; otherwise the text becomes the
				// filter, the list view is refreshed and the keyboard is hidden.
				vdh.searchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(vdh.eidtSearch.getText().toString().trim())){
							toastShow(R.string.vote_number_not_empty);
							return;
						}
						sVoteNumber = vdh.eidtSearch.getText().toString().trim();
						if(mlistView != null){
							mlistView.refreshData();
						}
						CMGlobal.getInstance().HideIME(getActivity(),vdh.eidtSearch);
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});

				vdh.eidtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Reacts to the search or done action, or to an Enter key press on its
						// down event; it returns true in every case, so the editor never handles
						// the action itself.
						if (actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE
								|| (event!=null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
							if(TextUtils.isEmpty(vdh.eidtSearch.getText().toString().trim())){
								toastShow(R.string.vote_number_not_empty);
								return true;
							}
							sVoteNumber = vdh.eidtSearch.getText().toString().trim();
							if(mlistView != null){
								mlistView.refreshData();
							}
							CMGlobal.getInstance().HideIME(getActivity(),vdh.eidtSearch);
							getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						return true;
					}
				});

				vdh.eidtSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Only an emptied field clears the filter and refreshes; typing does not
						// trigger a search.
						if(editable.toString().length() == 0){
							sVoteNumber = "";
							if(mlistView != null){
								mlistView.refreshData();
							}
						}
					}
				});

				// Shown only when the option list exists, holds no options and at least one option
				// response has arrived.
				vdh.voteEmptyText.setVisibility(mVoteContentList != null && mVoteContentList.size() < 1 && isRequestContentSuccess ? View.VISIBLE : View.GONE);
			}else if(holder instanceof VoteDetailsContentHolder){
				final TVoteContentItem tVoteContentItem = getItem(position);
				final VoteDetailsContentHolder vdch = (VoteDetailsContentHolder)holder;
				vdch.voteImage.setImageURI(Uri.parse(tVoteContentItem.GetImgurl()));
				vdch.voteImage.setVisibility(TextUtils.isEmpty(tVoteContentItem.GetImgurl()) ? View.GONE : View.VISIBLE);
				// Case-insensitive match; the span starts at the first match in the lowercased
				// title and covers the search text's length. For title "No.12 Song" and search
				// "12", characters 3 to 5 are colored.
				if(!TextUtils.isEmpty(sVoteNumber) && tVoteContentItem.GetTitle().toLowerCase().contains(sVoteNumber.toLowerCase())){
					String sTitle = tVoteContentItem.GetTitle();
                    SpannableString spannableString = new SpannableString(sTitle);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(vdch.itemView.getResources().getColor(R.color.text_important));
                    spannableString.setSpan(blueSpan, sTitle.toLowerCase().indexOf(sVoteNumber.toLowerCase()),sTitle.toLowerCase().indexOf(sVoteNumber.toLowerCase())+ sVoteNumber.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					vdch.title.setText(spannableString);
				}else{
					vdch.title.setText(tVoteContentItem.GetTitle());
				}

				vdch.desc.setText(tVoteContentItem.GetDescription());
				// Both views are hidden first because holders are reused, and are shown again only
				// for an option with both an info ID and an info URL.
				vdch.viewCourseware.setVisibility(View.GONE);
				vdch.studyPersonCount.setVisibility(View.GONE);
				vdch.viewCourseware.setText(sInfotitle);

				if(TextUtils.isEmpty(tVoteContentItem.GetInfoId()) || TextUtils.isEmpty(tVoteContentItem.GetInfoUrl())){
					//do nothing
				}else {
					vdch.viewCourseware.setVisibility(View.VISIBLE);
					vdch.studyPersonCount.setVisibility(View.VISIBLE);
					vdch.viewCourseware.setVisibility(View.VISIBLE);
					vdch.studyPersonCount.setText(getString(R.string.already_study_count,tVoteContentItem.GetLearnedNum()));
					vdch.viewCourseware.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// For video or audio content, when CurrentType is neither 3 nor at
							// most 0, a dialog asks before opening; confirming opens the same
							// target as the direct branch.
							if ((tVoteContentItem.GetInfoType().contains("video") || tVoteContentItem.GetType().contains("audio")) && CMGlobal.getInstance().CurrentType() != 3 && CMGlobal.getInstance().CurrentType() > 0) {
								DialogUtils.createAlertDialog(v.getContext()).setMessage(R.string.play_without_wifi).setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										notifyDataSetChanged();
										CMGlobal.getInstance().navgateOnlineCourseware(0, getActivity(), tVoteContentItem.GetID(), tVoteContentItem.GetInfoId(), "", tVoteContentItem.GetInfoType(), tVoteContentItem.GetInfoUrl(), tVoteContentItem.GetCourseModel(), 1,null);
									}
								}).setNegativeButton(R.string.cancel, null).create().show();
							}else{
								CMGlobal.getInstance().navgateOnlineCourseware(0, getActivity(), tVoteContentItem.GetID(), tVoteContentItem.GetInfoId(), "", tVoteContentItem.GetInfoType(), tVoteContentItem.GetInfoUrl(), tVoteContentItem.GetCourseModel(), 1,null);
							}
						}
					});
				}

				vdch.totalVoteCount.setText(getString(R.string.total_vote_count,tVoteContentItem.GetOptionNum()));
				// Both buttons are disabled whenever isCanVote is false; the text says already
				// voted only when the ID is in mList.
				vdch.totalVoteCount.setEnabled(isCanVote(tVoteContentItem.GetID()));
				vdch.voteForHer.setEnabled(isCanVote(tVoteContentItem.GetID()));
				vdch.voteForHer.setText(getString(mList!=null && mList.contains(tVoteContentItem.GetID()) ? R.string.already_vote : R.string.vote_for_her));
				vdch.voteNumber.setText(getString(R.string.vote_number,tVoteContentItem.GetOptionNo()));
				vdch.voteForHer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run again at click time. The daily limit compares the ticket
						// count with the number of records: with nTicketNum 3 and three records
						// the click only shows a toast.
						if(!isCanVote(tVoteContentItem.GetID())){
							return;
						}
						if(nTicketNum <= mVoteRecordList.size()){
							toastShow(R.string.today_vote_ticket_count_end);
							return;
						}
						startWait();
						// The row is updated at once, before the server answers, with the count
						// shown as the stored count plus one; OnRequestFinish then confirms or
						// rebinds.
						voteTempID = tVoteContentItem.GetID();
						mVoteContentList.GetUserVote(sID, tVoteContentItem.GetID());
						vdch.totalVoteCount.setEnabled(false);
						vdch.voteForHer.setText(getString(R.string.already_vote));
						vdch.voteForHer.setEnabled(false);
						vdch.totalVoteCount.setText(getString(R.string.total_vote_count,tVoteContentItem.GetOptionNum() + 1));
					}
				});

			}
		}

		/**
		 * All four must hold: state 0, days used not above days allowed, a ticket count above 0,
		 * and the option not yet voted. With nUserDay 2 and nDayNum 2 voting is still allowed;
		 * with nUserDay 3 it is not.
		 */
		public boolean isCanVote(String voteID){
			return  nState == 0
					&& nUserDay <= nDayNum //投票天数
					&& nTicketNum > 0
					&& !mList.contains(voteID);
		}

		public TVoteContentItem getItem(int position){
			return mVoteContentList.get(position - 1);
		}


		@Override
		public int getItemCount() {
			// Without an option list only the header row exists.
			return mVoteContentList == null ? 1 : mVoteContentList.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? HEAD_TYPE : CONTENT_TYPE;
		}

		@Override
		public void onRefresh() {
			if(voteDeatilsStatus != 1)
				mVoteList.RequestVoteDetail(sID);
			if(voteRecordStatus != 1){
				mVoteRecordList.RequestList(sID);
			}else {
				if(TextUtils.isEmpty(sVoteNumber)){
					mVoteContentList.RequestVoteList(sID);
				}else {
					mVoteContentList.RequestVoteListWithOptionNum(sID,sVoteNumber);
				}
			}
		}

		@Override
		public void onLoadMore() {
			mVoteContentList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return mVoteContentList != null && !mVoteContentList.IsEnd();
		}
	}

	/**
	 * Caches the header's views once per holder so binding does not look them up again.
	 */
	public static class VoteDetailsHeadHolder extends  XRecyclerView.ViewHolder{

		SimpleDraweeView imageView;
		TextView date,organizer,desc;
		EditText eidtSearch;
		Button searchBtn,rankBtn;
		ViewGroup searchLayout;
		View voteEmptyText;
		public VoteDetailsHeadHolder(View itemView) {
			super(itemView);
			imageView = (SimpleDraweeView)itemView.findViewById(R.id.imageView);
			date = (TextView)itemView.findViewById(R.id.date);
			organizer = (TextView)itemView.findViewById(R.id.organizer);
			desc = (TextView)itemView.findViewById(R.id.desc);
			eidtSearch = (EditText)itemView.findViewById(R.id.eidtSearch);
			searchBtn = (Button)itemView.findViewById(R.id.searchBtn);
			rankBtn = (Button)itemView.findViewById(R.id.rankBtn);
			searchLayout = (ViewGroup)itemView.findViewById(R.id.searchLayout);
			voteEmptyText = (View)itemView.findViewById(R.id.voteEmptyText);
		}
	}

	/**
	 * Caches one option row's views; voteForHer, totalVoteCount and voteNumber are buttons whose
	 * text and enabled state the adapter sets.
	 */
	public static class VoteDetailsContentHolder extends  XRecyclerView.ViewHolder{
		SimpleDraweeView voteImage;
		TextView title,desc,viewCourseware,studyPersonCount;
		Button voteForHer,totalVoteCount,voteNumber;
		public VoteDetailsContentHolder(View itemView) {
			super(itemView);
			voteImage = (SimpleDraweeView)itemView.findViewById(R.id.voteImage);
			title = (TextView)itemView.findViewById(R.id.title);
			desc = (TextView)itemView.findViewById(R.id.desc);
			viewCourseware = (TextView)itemView.findViewById(R.id.viewCourseware);
			studyPersonCount = (TextView)itemView.findViewById(R.id.studyPersonCount);
			voteForHer = (Button)itemView.findViewById(R.id.voteForHer);
			totalVoteCount = (Button)itemView.findViewById(R.id.totalVoteCount);
			voteNumber = (Button)itemView.findViewById(R.id.voteNumber);
		}
	}
}
