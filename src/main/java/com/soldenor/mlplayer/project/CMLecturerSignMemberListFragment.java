/*
 * Shows a project's sign-in members in two pager tabs, first those not signed in and then those
 * signed in, with each tab title carrying its count. The outer fragment reads its arguments and
 * builds a pager adapter that creates one inner list fragment per tab on first request and caches
 * it. Each inner fragment owns a member list object that loads pages for its tab's status and the
 * current search keyword, and reports back through listener callbacks that refresh the recycler
 * view. The not-signed tab also offers a button that, after confirmation, sends a reminder for
 * members who have not signed in.
 */
package com.soldenor.mlplayer.project;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMLecturerProjectSigninPersonList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TLecturerProjectSigninPersonItem;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;

public class CMLecturerSignMemberListFragment extends BaseFragment {
	/**
	 * Index order here is the tab order; TITLES and the counts array built in onActivityCreated
	 * must use the same order.
	 */
	public static final String TABS[] = {"nosignin", "signin"};// 未签到和已签到两个状态标签
	public static final int TITLES[] = {R.string.train_nosignin, R.string.train_signin};// 状态标签的标题
	
	private SmartTabLayout rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	private MyAdapter mAdapter = null;
	/**
	 * Tab shown first; it stays 0 because nothing shown changes it.
	 */
	private int mCurCheckPosition = 0;
	
	/**
	 * Both counts go into the arguments so the tab titles can show them before any member data is
	 * loaded.
	 */
	public static CMLecturerSignMemberListFragment newInstance(String type,
			String typeid,String signid, int signnum, int nosignnum) {
		CMLecturerSignMemberListFragment fragment = new CMLecturerSignMemberListFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("typeid", typeid);
		args.putString("signid", signid);
		args.putInt("signnum", signnum);
		args.putInt("nosignnum", nosignnum);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_examcenter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Counts are ordered not-signed first, then signed, to line up with TABS and TITLES; for
		// example nosignnum 3 and signnum 5 give {3, 5}.
		int nums[] = {getArguments().getInt("nosignnum"), getArguments().getInt("signnum")};
		// The child fragment manager is used because the tab pages are nested inside this
		// fragment.
		mAdapter = new MyAdapter(getChildFragmentManager(), getActivity(), nums, getArguments().getString("type"), getArguments().getString("typeid"), getArguments().getString("signid"));
		
		// No title argument is set by newInstance, so the title comes from the signin string
		// unless a caller adds "title" to the arguments.
		if (!TextUtils.isEmpty(getArguments().getString("title")))
			setTitle(getArguments().getString("title"));
		else
			setTitle(getString(R.string.signin));
		
		// Inside the main screen there is no back arrow; in any other activity the left button
		// goes back.
		if (getActivity() instanceof CMMainUI)
			setLeftNavNone();
		else
			setLeftBack();
		
		rbgTab = (SmartTabLayout) getView().findViewById(R.id.radiogroup);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mCurCheckPosition);
		// The tab strip is attached after the pager has its adapter so it can read the page titles
		// and count.
		rbgTab.setViewPager(mViewPager);
	}
	
	/**
	 * Pager adapter for the two status tabs; it keeps its own list of created pages and also
	 * carries the ids passed down to each page.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private ArrayList<String> mTitles = new ArrayList<String>();
		String flag = "";
		String flagid = "";
		String signid = "";
		int[] number = null;

		/**
		 * nums must have at least TITLES.length entries, since each title reads number[i].
		 */
		public MyAdapter(FragmentManager fm, Context context, int nums[], String flag, String flagid, String signid) {
			super(fm);
			
			this.number = nums;
			this.flag = flag;
			this.flagid = flagid;
			this.signid = signid;
			
			int count = TITLES.length;
			for (int i = 0; i < count; i++) {
				// Each title is the localized label, a space and the count, for example the
				// train_nosignin text followed by " 3".
				mTitles.add(new StringBuilder(context.getString(TITLES[i]))
						.append(" ").append(number[i]).toString());
			}
		}

		private Fragment newItem(int index) {
			// Both tabs receive number[0], the not-signed count, which the inner fragment shows in
			// its reminder confirmation.
			return CMSignMemberListInnerFragment.newInstance(TABS[index], flag, flagid, signid, number[0]);
		}
		@Override
		public Fragment getItem(int position) {
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null)
					return f;
			}

			// Pads the cache with nulls so set() cannot go out of range; asking for position 1 on
			// an empty cache adds two nulls, then fills index 1.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			Fragment f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
	}
	
	/**
	 * One tab page: a searchable, pageable list of members for one sign-in status. It is also the
	 * listener for list loads and for the reminder request.
	 */
	public static class CMSignMemberListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener,IMCommon.IMSimpleResultListener {
		public static final int REUQEST_TO_INFO = 1;

		private XRecyclerView mListView = null;
		private String mFlag  = "";
		private String mType = "";
		private String mSignID = "";
		private String mTypeid = "";
		/**
		 * Number of members not signed in, shown in the reminder confirmation message.
		 */
		int unDoneCount = 0;

		private CMLecturerProjectSigninPersonList mSignInMemberList = null;
		private CMSigninMemberAdapter mSigninAdapter = null;
		private boolean mNeedLoad = false;

		LinearLayout topSearchLayout = null;
		EditText topSearchEdit = null;
		Button topSearchBtn = null;
		/**
		 * Last trimmed search text, used to ignore edits that do not change the keyword.
		 */
		String currentKey = "";
		/**
		 * Any message triggers a list refresh; the null check covers messages that arrive after
		 * onDestroyView cleared the list view.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mListView != null) {
					mListView.refreshData();
				}
			}
		};

		public static CMSignMemberListInnerFragment newInstance(String flag,
				String type,String typeid,String signid, int undonecount) {
			CMSignMemberListInnerFragment f = new CMSignMemberListInnerFragment();
			Bundle args = new Bundle();
			args.putString("flag", flag);
			args.putString("type", type);
			args.putString("typeid", typeid);
			args.putString("signid", signid);
			args.putInt("undonecount", undonecount);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			if (args != null) {
				// Missing arguments fall back to empty strings and zero so later equalsIgnoreCase
				// calls never see null.
				mFlag = args.getString("flag", "");
				mType = args.getString("type", "");
				mSignID = args.getString("signid", "");
				mTypeid = args.getString("typeid", "");
				unDoneCount = args.getInt("undonecount", 0);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.project_sign, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			topSearchLayout = (LinearLayout) getView().findViewById(R.id.titleSearch);
			// The search layout is expected to hold the edit box as child 0; child 1 is hidden so
			// only the edit box is visible.
			topSearchEdit = (EditText) topSearchLayout.getChildAt(0);
			topSearchEdit.setHint(R.string.name_or_account);
			topSearchLayout.getChildAt(1).setVisibility(View.GONE);
			topSearchLayout.setVisibility(View.VISIBLE);
			topSearchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Accepts the keyboard search or done action, or a hardware Enter
							// key-down, as a search request.
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_DONE
									|| ((null != event)
											&& (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event
											.getAction()))) {
								// Blank input shows a toast and does not search; the event is
								// still consumed.
								if (TextUtils.isEmpty(topSearchEdit.getText()
										.toString().trim())) {
									toastShow(R.string.search_empty);
									return true;
								}
								CMGlobal.getInstance().HideIME(getActivity(), topSearchEdit);
								// Keeps the soft keyboard hidden after searching, in addition to
								// dismissing it now.
								getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								topSearchEdit.clearFocus();

								//执行搜索
								mListView.refreshData();

							}
							// Every editor action is consumed, including ones that are not a
							// search.
							return true;
						}
					});
			topSearchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					//关键字变化后延迟刷新搜索结果
					if(!currentKey.equalsIgnoreCase(s.toString().trim())){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.sendEmptyMessageDelayed(0, 800);
					}

					currentKey = s.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}
			});
			mListView = (XRecyclerView) getView().findViewById(R.id.list);

			mSigninAdapter = new CMSigninMemberAdapter();
			mListView.setAdapter(mSigninAdapter);
			mListView.setmIXListViewListener(mSigninAdapter);
			// The list object is kept if it already exists, so data survives a view rebuild while
			// the fragment lives.
			if (mSignInMemberList == null) {
				mSignInMemberList = new CMLecturerProjectSigninPersonList();
			}
			// Registers this page both for data-load results and for the reminder request result.
			mSignInMemberList.SetListener(this, this);

			// The reminder button starts hidden; only the not-signed tab wires it up and shows it
			// when it has members.
			getView().findViewById(R.id.childUrgeBtn).setVisibility(View.GONE);
			if (mFlag.equalsIgnoreCase("nosignin")) {
				getView().findViewById(R.id.childUrgeBtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.createAlertDialog(getActivity())
								.setMessage(Html.fromHtml(getString(
										R.string.confirm_all_urge, unDoneCount)))
								.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										//执行提醒操作
										if (mSignInMemberList.NotifyNoSignin(getArguments().getString("typeid"), getArguments().getString("signid"))) {
											startWait(R.string.conducting,
													new DialogInterface.OnCancelListener() {

														@Override
														public void onCancel(DialogInterface dialog) {
															// Cancelling the wait dialog stops the reminder
															// request if it is still running.
															if (mSignInMemberList.IsRunning())
																mSignInMemberList.Cancel();
														}
													});
										}
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setCancelable(false).create().show();
					}
				});

				getView().findViewById(R.id.childUrgeBtn).setVisibility(mSignInMemberList.size() > 0 ? View.VISIBLE : View.GONE);
			}

			// First load is posted so it runs after the view has been laid out; it is skipped when
			// rows already exist.
			if (mSigninAdapter != null && mSigninAdapter.getItemCount() == 0) {
				// 请求数据
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null) {
							mListView.refreshData();
						}
					}
				});
			}
		}

		@Override
		public void onDestroyView() {
			// Cancels any pending load and drops the list view so posted refreshes and handler
			// messages find null and do nothing.
			if (mSignInMemberList != null)
				mSignInMemberList.Cancel();

			if (mListView != null) {
				mListView.setAdapter(null);
				mListView = null;
			}

			super.onDestroyView();
		}

		@Override
		protected void onSelected() {
			// When the tab becomes visible with an empty list, a load is posted; otherwise,
			// including before the view exists, mNeedLoad is set instead.
			if (getView() != null && mSigninAdapter != null
					&& mSigninAdapter.getItemCount() == 0) {
				mNeedLoad = false;
				// 请求数据
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mListView != null) {
							mListView.refreshData();
						}
					}
				});
			} else {
				mNeedLoad = true;
			}
		}

		@Override
		public void OnRequestFinish(int result) {
			cancelWait();

			if(result == 0)
				toastShow(R.string.urge_success);

			showCallbackMsg(result);
		}

		@Override
		public void OnUpdateDataFinish(int result) {
			// Loads can finish after the view is gone, so nothing is touched then.
			if (getView() == null) {
				return;
			}

			getView().findViewById(R.id.childUrgeBtn).setVisibility(View.GONE);
			// The reminder button is shown only after a successful load on the not-signed tab with
			// at least one member.
			if (result == 0 && mFlag.equalsIgnoreCase("nosignin")) {
				getView().findViewById(R.id.childUrgeBtn).setVisibility(mSignInMemberList.size() > 0 ? View.VISIBLE : View.GONE);
			}

			String searchstr = topSearchEdit.getText().toString().trim();
			// A non-empty keyword makes the list use the search empty state when no rows come
			// back.
			if (searchstr != null && !TextUtils.isEmpty(searchstr))
				mListView.finishLoad(BaseFragment.EmptyType.Search, result);
			else
				mListView.finishLoad(result);
			mSigninAdapter.notifyDataSetChanged();

			showCallbackMsg(result);
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			mSigninAdapter.notifyDataSetChanged();
		}

		@Override
		public void OnUpdateDataProgress(int arg0) {

		}

		/**
		 * Binds the member list to rows and drives loading: pull-to-refresh reloads from the first
		 * page and load-more fetches the next.
		 */
		public class CMSigninMemberAdapter extends RecyclerView.Adapter<MemberViewHolder> implements XRecyclerView.IXListViewListener {

				XRecyclerView.OnItemClickListener onItemClickListener = new XRecyclerView.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						TLecturerProjectSigninPersonItem item = (TLecturerProjectSigninPersonItem)getItem(position);
						if(item == null)
							return;
					}
				};

				@Override
				public int getItemCount() {
					// Row count is the size of the member list loaded so far.
					return mSignInMemberList.size();
				}

				@Override
				public MemberViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
					View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_sign_member, parent, false);
					return new MemberViewHolder(v, onItemClickListener);
				}

				public Object getItem(int position) {
					return mSignInMemberList.get(position);
				}

				@Override
				public void onBindViewHolder(MemberViewHolder holder, int position) {
					TLecturerProjectSigninPersonItem item = (TLecturerProjectSigninPersonItem)getItem(position);

					holder.leftimage.setImageURI(Uri.parse(item.GetIcon()));
					holder.name.setText(item.GetName());
					holder.depart.setText(item.GetDepartment());
					// Grade is appended after a middle dot only when present, so category "A" with
					// grade "2" shows "A・2", and category alone shows "A".
					holder.category.setText(item.GetCategory() + (TextUtils.isEmpty(item.GetGrade())? "" : "\u30fb" + item.GetGrade()));
					holder.category.setVisibility(TextUtils.isEmpty(item.GetCategory())? View.GONE : View.VISIBLE);
					// Text and border use the same category color; the cast needs the row's
					// category background to be a GradientDrawable.
					holder.category.setTextColor(getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), getContext())));
					((GradientDrawable) holder.category.getBackground()).setStroke(getResources().getDimensionPixelOffset(R.dimen.divider_width), getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(item.GetCategory(), getContext())));
				}

				@Override
				public void onRefresh() {
					if (mSignInMemberList != null) {
						if (mSignInMemberList.IsRunning()) {
							mSignInMemberList.Cancel();
						}
						// Any running load is cancelled first so results for an old keyword do not
						// arrive after the new request.
						mSignInMemberList.Request(mTypeid, mSignID, mFlag, topSearchEdit.getText().toString().trim());
					}
				}

				@Override
				public void onLoadMore() {
					// More pages are requested only while the list exists and has not reported its
					// end.
					if (hasMore()) {
						mSignInMemberList.RequestMore();
					}
				}

				@Override
				public boolean hasMore() {
					return mSignInMemberList != null
							&& !mSignInMemberList.IsEnd();
				}
		}
	}

	public static class MemberViewHolder extends XRecyclerView.ViewHolder {
		/**
		 * Finds the row's views by id once and attaches the click listener for the row.
		 */
		public MemberViewHolder(View itemView, XRecyclerView.OnItemClickListener listener) {
			super(itemView);

			leftimage = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
			name = (TextView) itemView.findViewById(R.id.name);
			category = (TextView) itemView.findViewById(R.id.category);
			depart = (TextView)itemView.findViewById(R.id.depart);

			setOnItemClickListener(listener);
		}

		SimpleDraweeView leftimage;
		TextView name;
		TextView category;
		TextView depart;
	}
}
