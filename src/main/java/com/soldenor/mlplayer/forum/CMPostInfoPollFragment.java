/*
 * Shows one forum poll post: a list header with author details, title, description, pictures and
 * poll totals, the poll options as list rows, and a footer commit button. onCreate builds the post
 * model from the id argument and fills it with Refresh. onActivityCreated attaches the option
 * adapter, draws whatever is already loaded, then posts RequestInfo behind a cancellable wait
 * dialog. The post model reports back through OnUpdateDataFinish and OnRating, and the reply
 * screen returns through onFragmentResult. Each of these paths ends in updateUi, which redraws
 * every view from the post model and sets the click listeners again.
 */
package com.soldenor.mlplayer.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPollOption;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.forum.adapter.OptionAdapter;
import com.soldenor.mlplayer.forum.adapter.PicAdapter;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

public class CMPostInfoPollFragment extends BaseFragment  implements IMCommon.IMUpdateDataListener, 
IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener {
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	public static final String ARGS_ID = "postId";
	public static final String ARGS_FLAG = "FLAG";
	public static final String ARGS_FLAGID = "FLAGID";
	/**
	 * Post model shared by every method here; the option adapter, the click listeners and all
	 * callbacks read and change this one instance.
	 */
	private TPostItem postItem = null;
	private ListView listView;
	private OptionAdapter mAdapter = null;
	private PollHolder pollHolder = null;
	/**
	 * Not read by this screen; flag and flagId are only handed on unchanged to the reply list
	 * fragment.
	 */
	private String flag = "";
    private String flagId = "";
	/**
	 * The only way the arguments bundle gets filled; onCreate reads getArguments without a null
	 * check, so the fragment must be created here.
	 */
	public static CMPostInfoPollFragment newInstance(String id, String flag, String flagId) {
		CMPostInfoPollFragment fragment = new CMPostInfoPollFragment();
		Bundle args = new Bundle();
    	args.putString(CMPostInfoPollFragment.ARGS_ID, id);
		args.putString(CMPostInfoPollFragment.ARGS_FLAG, flag);
        args.putString(CMPostInfoPollFragment.ARGS_FLAGID, flagId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		String id = bundle.getString(ARGS_ID);
		this.flag = bundle.getString(ARGS_FLAG);
        this.flagId = bundle.getString(ARGS_FLAGID);
		
		postItem = new TPostItem();
		postItem.SetID(id);
		// Fills the post before any view exists, so the first updateUi in onActivityCreated can
		// draw it before RequestInfo answers.
		postItem.Refresh();
	}
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_forum_post_poll_detail, container, false);
		listView = (ListView) v.findViewById(R.id.listView);
		
		pollHolder = new PollHolder();
		// Passing listView as parent with attachToRoot false gives the row list layout params
		// without adding it; addHeaderView adds it instead.
		View view = inflater.inflate(R.layout.li_forum_post_poll_head, listView, false);
		pollHolder.bindHeadView(view);
		// Header and footer are added here, before onActivityCreated calls setAdapter; the single
		// header shifts every option's list position by one.
		listView.addHeaderView(view);

        view = inflater.inflate(R.layout.li_forum_post_poll_foot, listView, false);
        pollHolder.bindFootView(view);
        listView.addFooterView(view);

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();

		// Registered before any request is made so that every callback reaches this fragment.
		postItem.SetListener(this, this, null);
		
		mAdapter = new OptionAdapter();
		mAdapter.setPostitem(postItem);
		listView.setAdapter(mAdapter);
		
		setTitle(R.string.forum_post_poll);
		updateUi();
		
        // Deferred to the list's message queue so the wait dialog and request start after the view
        // is set up; the getView check drops the work if the view was destroyed meanwhile.
        listView.post(new Runnable() {
	        @Override
	        public void run() {
	        	if (getView() == null) {
					return;
				}
		        startWait(R.string.loading, new DialogInterface.OnCancelListener() {
			        @Override
			        public void onCancel(DialogInterface dialog) {
						// Cancelling the first load closes the screen rather than leaving it
						// empty.
						finish();
			        }
		        });
		        postItem.RequestInfo();
	        }
        });
	}
	
	/**
	 * Caches the header and footer views so updateUi can redraw them without looking them up
	 * again.
	 */
	public static class PollHolder {
		SimpleDraweeView imageLeft;
		TextView textAuthorName;
	    TextView textAuthorDepart;
	    View line2;
	    TextView textLv;
	    TextView textAuthorIntegral;
	    TextView textPubdate;
	    TextView textPv;
	    TextView textReply;
	    TextView textTitle;
	    TextView textDesc;
	    LinearLayout layoutDesc;

	    TextView btnAttention;
	    GridView gridPic;
	    TextView textPollCount;
	    TextView textExpire;
	    TextView btnReply;
	    Button btnCommit;

	    public void bindHeadView(View view) {
	        imageLeft = (SimpleDraweeView) view.findViewById(R.id.leftimage);
	    	textAuthorName = (TextView) view.findViewById(R.id.textAuthorName);
	        textAuthorDepart = (TextView) view.findViewById(R.id.textAuthorDepartment);
	        line2 = view.findViewById(R.id.line2);
	        textLv = (TextView) view.findViewById(R.id.textLv);
	        textAuthorIntegral = (TextView) view.findViewById(R.id.textAuthorIntegral);
	        textPubdate = (TextView) view.findViewById(R.id.textPubdate);
	        textPv = (TextView) view.findViewById(R.id.textPv);
	        textReply = (TextView) view.findViewById(R.id.textReply);
	        textTitle = (TextView) view.findViewById(R.id.textTitle);
	        textDesc = (TextView) view.findViewById(R.id.textDesc);
            textDesc.setTextIsSelectable(true);
	        layoutDesc = (LinearLayout) view.findViewById(R.id.layoutDesc);
	        btnAttention = (TextView) view.findViewById(R.id.btnAttention);
	        gridPic = (GridView) view.findViewById(R.id.gridPic);
	        textPollCount = (TextView) view.findViewById(R.id.textPollCount);
	        textExpire = (TextView) view.findViewById(R.id.textExpireDate);
	        btnReply = (TextView) view.findViewById(R.id.btnReply);
	    }
	    
	    public void bindFootView(View view) {
	    	btnCommit = (Button) view.findViewById(R.id.btnCommit);
	    }
	}
	
	private void updateUi() {
		// With no options nothing is drawn, which is also the state before the first load has
		// completed.
		if (postItem.GetItemCount() <= 0) {
			return;
		}
		
	    // The author is loaded again by UID on every redraw.
	    final TPersonItem person = new TPersonItem();
	    person.SetID(postItem.GetAuthorUID()); 
	    person.Refresh();
	    
	    pollHolder.imageLeft.setImageURI(Uri.parse(person.GetIcon()));
	    pollHolder.textAuthorName.setText(person.GetFullname());
	    pollHolder.textAuthorDepart.setText(person.GetDepartment());
	    if (TextUtils.isEmpty(person.GetLevel())) {
	        pollHolder.line2.setVisibility(View.GONE);
	        pollHolder.line2.setVisibility(View.GONE);
	    } else {
	        pollHolder.line2.setVisibility(View.VISIBLE);
	        pollHolder.line2.setVisibility(View.VISIBLE);
	        pollHolder.textLv.setText(person.GetLevel());
	    }
	    pollHolder.textAuthorIntegral.setText(String.valueOf(person.GetIntegral()));
	    pollHolder.textPubdate.setText(Utils.convertTimeRules(this.postItem.GetPubDate(), new WeakReference<>(getContext())));
	    pollHolder.textPv.setText(String.valueOf(this.postItem.GetPv()));
	    pollHolder.textReply.setText(String.valueOf(this.postItem.GetReplyCount()));
	    String topicTitle = this.postItem.GetTitle();
	    // Only posts of type "poll" get the single or multiple choice tag appended to the title.
	    if (this.postItem.GetType().equals("poll")) {
	        topicTitle += "[" + 
	                getString((this.postItem.GetIsMulti() ? R.string.topictype_mcq : R.string.topictype_single)) + "]";
	    }

	    SpannableStringBuilder span = new SpannableStringBuilder();
	    // A positive reward prefixes the title, e.g. value 5 gives "img 5  ": the icon span covers
	    // "img" at 0 to 3 and the colour span covers "5" at 4 to 5.
	    if (this.postItem.GetValue() > 0) {
	        final String sVal = String.valueOf(this.postItem.GetValue());
	        SpannableString xSpan = new SpannableString("img " + sVal + "  ");
	        xSpan.setSpan(new ItemAdapter.MyIm(getActivity(), R.drawable.ic_rewardintegral), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        xSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_important)), 4, 4 + sVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        span.append(xSpan);
	    }
	    span.append(new SpannableString(topicTitle));
	    pollHolder.textTitle.setText(span);
	    pollHolder.textDesc.setVisibility(View.VISIBLE);
	    pollHolder.layoutDesc.setVisibility(View.GONE);
	    pollHolder.textDesc.setText(FaceUtils.getInstance(getActivity()).addSpan(getActivity(), postItem.GetDesc()));
	    pollHolder.btnAttention.setText(postItem.GetAttention() ? R.string.qa_attention_checked : R.string.qa_attention_unchecked);
	    pollHolder.btnAttention.setSelected(postItem.GetAttention());

	    PicAdapter adapter = null;
	    // The picture adapter is created once and reused on later redraws; updatePics then loads
	    // the current picture list into it.
	    if (pollHolder.gridPic.getAdapter() == null) {
	        adapter = new PicAdapter(postItem.GetPictures(), pollHolder.gridPic);
	        pollHolder.gridPic.setAdapter(adapter);
	        pollHolder.gridPic.setOnItemClickListener(adapter);
	    } else {
	        adapter = (PicAdapter) pollHolder.gridPic.getAdapter();
	    }

	    adapter.updatePics(postItem.GetPictures(), pollHolder.gridPic, true);
	    // An empty picture list hides the grid so it takes no space.
	    if (adapter.getCount() == 0) {
	        pollHolder.gridPic.setVisibility(View.GONE);
	    } else {
	        pollHolder.gridPic.setVisibility(View.VISIBLE);
	    }
	    
	    // The author cannot follow their own post, so the button is hidden when the author's
	    // username equals the trimmed signed-in username.
	    if (person.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
	    	pollHolder.btnAttention.setVisibility(View.GONE);
	    } else {
	    	pollHolder.btnAttention.setVisibility(View.VISIBLE);
	    }
		
		// The click handler disables the button to block repeated toggles; it is enabled again the
		// next time updateUi runs.
		pollHolder.btnAttention.setEnabled(true);
        pollHolder.btnAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	view.setEnabled(false);
                        postItem.ToggleAttention();
                    }
                });
        
        int pollCount = 0;
		for (int i = 0; i < postItem.GetItemCount(); i++) {
			TPollOption item = (TPollOption) postItem.GetItem(i);
			pollCount = pollCount + item.GetPollCount();
		}
        // The header shows the post's person count, the same total later given to the option
        // adapter.
        pollHolder.textPollCount.setText(String.valueOf(postItem.GetPersonCount()));
        pollHolder.textExpire.setText(getString(R.string.survey_stop_date) + postItem.GetExpireDate());
        pollHolder.btnReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
        				// Request code 1; the reply screen's result comes back through
        				// onFragmentResult.
        				CMPostReplyListFragment fragment = CMPostReplyListFragment.newInstance(postItem.GetID(), flag, flagId);
        				((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 1, CMPostInfoPollFragment.this);
                    }
                });
        // Choice mode follows the post's multi flag, so single polls allow only one checked row.
        if (postItem.GetIsMulti()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		mAdapter.updateTotalPoll(postItem.GetPersonCount());
		mAdapter.notifyDataSetChanged();
		
		// Checked rows are rebuilt from each option's stored selection; with the one header,
		// option 0 is list position 1.
		listView.clearChoices();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			TPollOption option = (TPollOption) mAdapter.getItem(i);
			option.Refresh();
			if (option.GetIsSelected()) {
				listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
			} else {
				listView.setItemChecked(i + listView.getHeaderViewsCount(), false);
			}
		}

		pollHolder.btnCommit.setVisibility(View.VISIBLE);
        // When the user has voted and the poll has also expired, the disabled button shows the
        // already-voted text, because GetIsPolled is tested first.
        if (postItem.GetIsOutDate() || postItem.GetIsPolled()) {
            pollHolder.btnCommit.setEnabled(false);
            if (postItem.GetIsPolled()) {
                pollHolder.btnCommit.setText(R.string.forum_poll_commited);
            } else {
                pollHolder.btnCommit.setText(R.string.forum_poll_commit_expire);
            }
        } else {
            pollHolder.btnCommit.setEnabled(true);
            pollHolder.btnCommit.setText(R.string.forum_post_poll_commit);
        }
        
        pollHolder.btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every option gets its checked state copied and saved with Update before
                        // the empty check, so committing nothing still clears the stored
                        // selections.
                        boolean isChecked = false;
                        for (int i = 0; i < postItem.GetItemCount(); i++) {
                            TPollOption item = (TPollOption) (postItem.GetItem(i));
                            if (listView.isItemChecked(i + listView.getHeaderViewsCount())) {
                                isChecked = true;
                                item.SetIsSelected(true);
                            } else {
                                item.SetIsSelected(false);
                            }

                            item.Update();
                        }

                        if (!isChecked) {// none selected
                            toastShow(R.string.forum_poll_commit_empty);
                            return;
                        }

                        // Cancelling the wait dialog cancels the pending commit on the post model.
                        postItem.CommitPoll();
                        startWait(R.string.forum_publishing, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    postItem.Cancel();
                                }
                            });
                    }
                });
    }
	
	@Override
	public void OnRating(int requestMode, int result) {
		// A callback that arrives after the view is destroyed is ignored, so no views are touched.
		if (getView() == null) {
			return;
		}
		
        cancelWait();
        
        // In the 1133 branch the toast follows the attention state read after the change, e.g.
        // false after the toggle shows the cancel message; the 1130 branch handles the poll
        // commit.
        if (requestMode == 1133) {
            if (result == 0) {
                toastShow(!postItem.GetAttention() ? R.string.forum_mypost_attention_cancel_success : R.string.forum_mypost_attention_success);
                updateUi();
                mAdapter.notifyDataSetChanged();
            }
            
        } else if (requestMode == 1130) {
            if (result == 0) {
                toastShow(R.string.forum_poll_commit_success);
                updateUi();
            } else if (result == -7) {
                // The -7 and -31 results only store toastStr here; showCallbackMsg below is called
                // with it already set.
                toastStr = getString(R.string.forum_poll_commited);
            } else if (result == -31) {
                toastStr = getString(R.string.forum_poll_commit_expire);
            }
        }
        
        // Checked for every request mode, after the mode-specific branches.
        if (result == -26) {
            toastStr = getString(R.string.forum_post_not_exist);
        }
        // The post's result data goes with the code, or an empty string when there is no post.
        showCallbackMsg(result, this.postItem != null ?
        		this.postItem.Get_sResult_Data() : "");
	}
	
	@Override
	public void OnUpdateDataFinish(int result) {
		// Runs when RequestInfo or another data load finishes, closing the wait dialog and
		// redrawing even when the result code reports a failure.
		if (getView() == null) {
			return;
		}
		
        cancelWait();
        updateUi();
        showCallbackMsg(result);
	}
	
	@Override
	public void OnUpdateDataProgress(int Percent) {
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		postItem.Refresh();
		updateUi();
	}
}
