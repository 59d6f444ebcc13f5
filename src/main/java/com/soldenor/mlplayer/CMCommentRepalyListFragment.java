/*
 * Shows one comment as a header row above its replies, and lets the user post a reply or like that
 * comment. onCreate reads the target (flag, id, courseware id) and the display options from the
 * arguments, and onActivityCreated wires the input bar and builds ReplayAdapter. The adapter also
 * acts as the list's refresh and load-more listener: it creates CMRepalycomment lazily, loads the
 * replies through it and copies the totals back into the header item. Posting a reply goes through
 * the same CMRepalycomment object and reloads the list on success. Likes go through mComment,
 * whose result arrives in OnRating.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMRepalycomment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMCommentRepalyListFragment extends BaseFragment implements IMCommon.IMRatingListener{
	
	/**
	 * Upper limit, in characters of trimmed text, for a reply; mCommentListener rejects longer
	 * input with a toast before anything is sent.
	 */
	private static final int COMMENT_MAX = 500;
	private EditText mEditComment=null;
	private String msFlag=null;
	private String msID=null;
	/**
	 * Copied from item in onActivityCreated and used as the target for loading replies, posting a
	 * reply and liking.
	 */
	private String mReplyID=null;
	/**
	 * When empty, an empty string is passed to ReplyComment and CommentLike instead, and the
	 * header's courseware link may be shown; when set, that link is always hidden.
	 */
	private String msClasswareId = null;
	
	private XRecyclerView mListView = null;
	private ReplayAdapter mAdapter=null;
	private LinearLayout rCommit=null;
	/**
	 * Stays null until the first ReplayAdapter.LoaData call, which creates it with the adapter as
	 * both callback listeners; it holds the loaded replies and also posts new ones.
	 */
	private CMRepalycomment cRepalyment=null;
	/**
	 * Used only to like the header comment; its rating result reaches OnRating because
	 * onActivityCreated registers this fragment.
	 */
	private CMComment mComment = new CMComment();
	boolean mEnableComment = true;

	private Button mBtnCommit=null;
	
	/**
	 * Set directly by newInstance rather than through the arguments bundle, so it is null unless
	 * the fragment was built with newInstance in this process; then onActivityCreated stops early
	 * and getItemCount returns 0.
	 */
	public TCommentItem item=null;


	boolean isFromTrain=false;
	String sLevelID="";
	private ViewGroup commentReplyLayout;
	/**
	 * Selects panel mode: close button, title with the reply count, translucent status bar and
	 * keyboard assistance, instead of the normal back navigation.
	 */
	private boolean isTop;

	/**
	 * Creates the fragment for one comment; the bundle supplies the flag, id, courseware id and
	 * display options read in onCreate.
	 */
	public static CMCommentRepalyListFragment newInstance(TCommentItem commentItem, Bundle argument){
		CMCommentRepalyListFragment cMCommentRepalyListFragment = new CMCommentRepalyListFragment();
		cMCommentRepalyListFragment.item = commentItem;
		cMCommentRepalyListFragment.setArguments(argument);
		return cMCommentRepalyListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, which newInstance ensures; each missing key falls
		// back to the default given.
		mEnableComment = getArguments().getBoolean("enableComment",true);
		msID = getArguments().getString("sid","");
		msClasswareId = getArguments().getString("sClasswareId","");
		msFlag = getArguments().getString("sflag","");

		isFromTrain=getArguments().getBoolean("isFromTrain", false);
		sLevelID =getArguments().getString("levelid", "");
		isTop = getArguments().getBoolean("istop",false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ui_comentrepaly, container, false);
		commentReplyLayout = (ViewGroup) rootView.findViewById(R.id.commentReplyLayout);
		rCommit = (LinearLayout) commentReplyLayout.findViewById(R.id.commitrepaly);
		mListView = (XRecyclerView) commentReplyLayout.findViewById(R.id.list);
		mListView.removeItemDecoration();
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addrepaly));
		mBtnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isTop){
			AndroidkeyboardHeight.assistActivity(getActivity());

			setLeftNaviImg(R.drawable.ic_nav_but_close);
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The close button has an effect only when the parent is a
					// CMCoursewareBaseFragment; otherwise the click does nothing.
					if (getParentFragment() instanceof CMCoursewareBaseFragment) {
						((CMCoursewareBaseFragment) getParentFragment()).closeCommentReply();
					}
				}
			});
			setTitle(getString(R.string.replay));
		}else {
			setLeftBack();
			setTitle(getString(R.string.replay));
		}

		// Without a header comment, nothing below is wired: no adapter, no listeners and no load.
		if (item == null) {
			return;
		}


		if (!mEnableComment) {
			rCommit.setVisibility(View.GONE);

		} else {
			rCommit.setVisibility(View.VISIBLE);
		}

		setMenu(0);

		mReplyID=item.GetID();
		mBtnCommit.setOnClickListener(mCommentListener);
		// Starts disabled; the watcher enables it as soon as the field holds any character,
		// including spaces, which the click handler then rejects after trimming.
		mBtnCommit.setEnabled(false);
		mEditComment.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length()==0) {
					mBtnCommit.setEnabled(false);
				}else{
					mBtnCommit.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

		});
		mAdapter=new ReplayAdapter();
		// The adapter receives the list's refresh and load-more callbacks (onRefresh, onLoadMore,
		// hasMore) as well as the rows.
		mListView.setmIXListViewListener(mAdapter);
		mListView.setAdapter(mAdapter);

		// Posted to the view's queue so the refresh runs after this method returns and the view is
		// attached.
		getView().post(new Runnable() {
			@Override
			public void run() {
				mListView.refreshData();
			}
		});
		mComment.setListener(null,null,this);

		commentReplyLayout.findViewById(R.id.virtualCommitrepaly).setVisibility(View.GONE);
		// Hides the whole input area when commenting is disabled, after rCommit was already set to
		// match the same flag above.
		commentReplyLayout.findViewById(R.id.commentRootLayout).setVisibility(mEnableComment?View.VISIBLE:View.GONE);
		commentReplyLayout.findViewById(R.id.commitrepaly).setVisibility(View.VISIBLE);
		// Looked up by the same ids as mBtnCommit and mEditComment; this watcher applies the same
		// empty/non-empty rule, and the button gets the same click listener.
		final Button replaycomit = (Button) getView().findViewById(R.id.replaycomit);
		replaycomit.setEnabled(false);
		ClearEditText edit = (ClearEditText) commentReplyLayout.findViewById(R.id.edit);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()==0) {
					replaycomit.setEnabled(false);
				}else {
					replaycomit.setEnabled(true);
				}
			}
		});

		replaycomit.setOnClickListener(mCommentListener);
	}
	
	@Override
	public void onDestroyView() {
		// Cancels pending like and reply requests so their callbacks do not work against a
		// destroyed view; the callbacks also return early when getView() is null.
		if (mComment != null) {
			mComment.Cancel();
		}
		if (cRepalyment != null) {
			cRepalyment.Cancel();
		}
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		super.onDestroyView();
	}
	
	private View.OnClickListener mCommentListener=new View.OnClickListener() {

		public void onClick(View v) {
			CMGlobal.HideIME(CMCommentRepalyListFragment.this.getActivity(),mEditComment);
			// The checks use trimmed text, and the trimmed text is what gets sent; for example "
			// ok  " passes as 2 characters and is sent as "ok".
			if (mEditComment.getText().toString().trim().length()==0) {
				toastShow(R.string.content_isempty);
				return;
			}
			if (mEditComment.getText().toString().trim().length() > COMMENT_MAX){
				toastShow(getString(R.string.content_over,COMMENT_MAX));
				return;
			}
			
			if ((msFlag==null)||(msID==null)) {
				return;
			}
			if (msClasswareId != null && !msClasswareId.equals("")) {
				// ReplyComment returns true when the request was started; only then is a
				// cancelable wait dialog shown, and cancelling it aborts the request. The outcome
				// arrives in ReplayAdapter.OnRequestFinish.
				if (cRepalyment.ReplyComment(msFlag, msID, msClasswareId, mReplyID, mEditComment.getText().toString().trim())) {
					startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							cRepalyment.Cancel();
						}
					});
				}				
			}else {//没有课件ID时传空字符串
				if (cRepalyment.ReplyComment(msFlag, msID, "", mReplyID, mEditComment.getText().toString().trim())) {
					startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							cRepalyment.Cancel();
						}
					});
				}
			}
		}
	};
	
	
	
	/**
	 * Row 0 is the header comment and each later row is one reply; the adapter also handles the
	 * load callbacks of cRepalyment and the list's paging callbacks.
	 */
	public class ReplayAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, XRecyclerView.IXListViewListener{
		public static final int VIEW_TYPE_HEAD = 1;
		public static final int VIEW_TYPE_CONTENT = 2;
		//用于区分第一个回复
		public static final int VIEW_TYPE_FIRST = 3;

		/**
		 * Creates the reply loader on first use and asks for the first page of replies to
		 * mReplyID; the result comes back in OnUpdateDataFinish.
		 */
		public void LoaData() {
			if (cRepalyment==null) {
				cRepalyment=new CMRepalycomment(this,this);
			}
			cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
		}
		


		@Override
		public int getItemCount() {
			if (item == null) {
				return 0;
			}
			if (cRepalyment == null) {
				return 1;
			}
			return cRepalyment.size() + 1;
		}

		/**
		 * Position 0 maps to the header item, and position n maps to reply n-1 in cRepalyment.
		 */
		public Object getItem(int pos) {
			if (pos == 0) {
				return item;
			}
			return cRepalyment.get(pos - 1);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return VIEW_TYPE_HEAD;
			}else if (position==1) {
				return VIEW_TYPE_FIRST;
			}else {
				return VIEW_TYPE_CONTENT;
			}
		}

		@Override
		public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = null;
			if (VIEW_TYPE_HEAD == viewType) {
				inflater = LayoutInflater.from(parent.getContext());
				View viewLayout = inflater.inflate(R.layout.li_comment_new, parent, false);
				// The header reuses the comment-list holder from CMCommentFragment, which
				// onBindViewHolder detects by its class.
				return new CMCommentFragment.ViewHolder(viewLayout);
			}else if (viewType==VIEW_TYPE_FIRST) {
				inflater = LayoutInflater.from(parent.getContext());
				View viewLayout = inflater.inflate(R.layout.li_coment_repaly_first, parent, false);
				return new ViewHolder(viewLayout);
			}
			inflater = LayoutInflater.from(parent.getContext());
			View viewLayout = inflater.inflate(R.layout.li_coment_repaly, parent, false);
			return new ViewHolder(viewLayout);
		}

		@Override
		public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof CMCommentFragment.ViewHolder) {
				CMCommentFragment.ViewHolder viewHolder = (CMCommentFragment.ViewHolder) holder;
				final TCommentItem item = (TCommentItem) getItem(position);
				// Reply previews are hidden in the header because the full reply list is shown
				// below it.
				viewHolder.repalylinear.setVisibility(View.GONE);
				viewHolder.secondlinear.setVisibility(View.GONE);
				viewHolder.thirdLinear.setVisibility(View.GONE);

				viewHolder.pv.setSelected(item.GetIsLiked());
				viewHolder.pv.setText(String.valueOf(item.Getpv()));
				// Once liked, the button stays selected and disabled; a click also disables it at
				// once, before the server answers.
				viewHolder.pv.setEnabled(!item.GetIsLiked());
				viewHolder.pv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mComment!=null){
							if (msClasswareId != null && !msClasswareId.equals("")){
								mComment.CommentLike(msFlag,msID,msClasswareId,mReplyID);
							}else{//没有课件ID时传空字符串
								mComment.CommentLike(msFlag,msID,"",mReplyID);
							}
						}
						v.setEnabled(false);
						v.setSelected(true);
					}
				});

				viewHolder.headimage.setImageURI(Uri.parse(item.GetImage()), getActivity());
				viewHolder.replies.setVisibility(View.GONE);
				viewHolder.replies.setText(getString(R.string.replayNum, item.Getreply()));
				viewHolder.datatime.setText(Utils.convertTimeRules(item.GetDatetime(),new WeakReference<Context>(getContext())));
				viewHolder.comment.setText(item.GetComment());
				// The first part of the split name is shown as the name, and the second fills
				// tv_teacher, which is hidden when that part is empty.
				String[] userName = Utils.cutFromFullName(item.GetFullName());
				if (TextUtils.isEmpty(userName[1])) {
					viewHolder.tv_teacher.setVisibility(View.GONE);
				} else {
					viewHolder.tv_teacher.setVisibility(View.VISIBLE);
					viewHolder.tv_teacher.setText(userName[1]);
				}
				viewHolder.replyRoundDot.setVisibility(View.GONE);
				viewHolder.repalycount.setVisibility(View.GONE);
				viewHolder.name.setText(userName[0]);

				//从课件进入时不显示课件入口，避免循环跳转
				viewHolder.commentCourseware.setVisibility(!TextUtils.isEmpty(msClasswareId) || TextUtils.isEmpty(item.GetCoursewareName()) ? View.GONE : View.VISIBLE);
				viewHolder.commentCourseware.setText(item.GetCoursewareName());
				viewHolder.commentCourseware.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(item.GetCoursewareId())) {
							final TCoursewareItem tCoursewareItem = new TCoursewareItem();
							tCoursewareItem.SetID(item.GetCoursewareId());
							tCoursewareItem.Refresh();
							if (tCoursewareItem.GetType().contains("video") || tCoursewareItem.GetType().contains("audio")) {
								// For video or audio, when CurrentType() is positive but not 3,
								// the user must confirm first; continuing navigates with 0 instead
								// of the row position.
								if (CMGlobal.getInstance().CurrentType() != 3 && CMGlobal.getInstance().CurrentType() > 0) {
									DialogUtils.createAlertDialog(v.getContext())
											.setMessage(R.string.play_without_wifi)
											.setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ReplayAdapter.this.notifyDataSetChanged();
													CMGlobal.getInstance().NavgateItem(getActivity(), tCoursewareItem, 0, isFromTrain, sLevelID,getParentFragment() instanceof CMCourseInfoFragment ? ((CMCourseInfoFragment) getParentFragment()) : null);
												}
											})
											.setNegativeButton(R.string.cancel, null)
											.create().show();
									return;
								}else {
									CMGlobal.getInstance().NavgateItem(getActivity(), tCoursewareItem, position, isFromTrain, sLevelID,getParentFragment() instanceof CMCourseInfoFragment ? ((CMCourseInfoFragment) getParentFragment()) : null);
								}
							} else {
								CMGlobal.getInstance().NavgateItem(getActivity(), tCoursewareItem, position, isFromTrain, sLevelID,getParentFragment() instanceof CMCourseInfoFragment ? ((CMCourseInfoFragment) getParentFragment()) : null);
							}
						}

					}
				});
			}else {
				ViewHolder viewHolder = (ViewHolder) holder;
				// Rows from position 1 on hold TRepalymentItem objects taken from cRepalyment.
				final TRepalymentItem item = (TRepalymentItem) getItem(position);
				viewHolder.image.setImageURI(Uri.parse(item.GetHeadImage()), getActivity());
				viewHolder.desc.setText(item.GetComment().trim());
				viewHolder.datetime.setText(Utils.convertTimeRules(item.GetDatetime(),new WeakReference<Context>(getContext())));
				String[] userName = Utils.cutFromFullName(item.GetFullName());
				viewHolder.name.setText(userName[0]);
			}
		}


		
		@Override
		public void OnUpdateDataFinish(int result) {
			if (getView() == null) {
				return;
			}
			mListView.finishLoad(EmptyType.Empty, result);
			if (result==0||result==4) {
				item.Setreply(cRepalyment.GetTotalCount());
				item.Clear();
				if (cRepalyment.size()>0) {
					item.Append(cRepalyment.get(0));
				}
				if (cRepalyment.size()>1) {
					item.Append(cRepalyment.get(1));
				}
				if (cRepalyment.size()>2) {
					item.Append(cRepalyment.get(2));
				}
			}
			notifyDataSetChanged();
			showCallbackMsg(result);
			if (isTop){
				// In panel mode, the title shows the total number of replies.
				setTitle(getString(R.string.topic_detai_reply_title,cRepalyment.GetTotalCount()));
			}
		}
		
		@Override
		public void OnUpdateDataProgress(int percent) {
			
		}
		
		@Override
		public void onRefresh() {
			LoaData();
		}
		
		@Override
		public void onLoadMore() {
			cRepalyment .RequestMore();
		}
		
		@Override
		public boolean hasMore() {
			return cRepalyment!=null&&!cRepalyment.IsEnd();
		}
		

		@Override
		public void OnRequestFinish(int result) {
			if (getView() == null) {
				return;
			}
			cancelWait();
			if (result!=0) {
				showCallbackMsg(result,cRepalyment!=null?cRepalyment.Get_sResult_Data():"");;
				((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);;
			}else {
				mEditComment.setText("");
				item.Setreply(item.Getreply()+1);
				if (cRepalyment!=null) {
					cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
					mListView.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
				toastShow(R.string.commentrepalysucess);
			}
		}
	}
	
	/**
	 * Holds the avatar, name, text and time views of one reply row; both reply layouts must
	 * contain these ids.
	 */
	public static class ViewHolder extends XRecyclerView.ViewHolder{
		TextView name;
		TextView desc;
		SimpleDraweeView image;
		TextView datetime;

		public ViewHolder(View v){
			super(v);
			name=(TextView) v.findViewById(R.id.replayname);
			desc=(TextView) v.findViewById(R.id.replayDesc);
			image=(SimpleDraweeView)v.findViewById(R.id.leftimage);
			datetime=(TextView) v.findViewById(R.id.replaytime);
		}
	}


	
	@Override
	public void OnRating(int ToDocumentID, int result) {
		if (getView() == null) {
			return;
		}
		mAdapter.notifyDataSetChanged();
		if (result==0) {
			((BaseActivity) getActivity()).setResult(Activity.RESULT_OK);
			item.Setpv(item.Getpv()+1);
			item.SetIsLiked(true);
		}else if (result==-14) {
			toastShow(R.string.commentlikdupli);
		}else {
			showCallbackMsg(result);
		}
	}


	@Override
	protected void setStatusBar() {
		if (isTop){
			StatusBarUtil.setTranslucent(getActivity(),0,false);
		}else {
			super.setStatusBar();
		}
	}



}
