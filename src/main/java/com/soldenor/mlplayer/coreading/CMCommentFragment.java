/*
 * Shows one reading-experience entry as a header, with a paged list of its comments below. Users
 * can post a new comment, and each comment has a bottom sheet for delete or report. onCreate reads
 * the two ids from the arguments. onActivityCreated binds the views, requests the header detail
 * through CMReadingExpDetailList and registers the fragment on CMReadingCommentList. The adapter
 * is the list view's IXListViewListener, so its onRefresh and onLoadMore forward to commentList.
 * List loads come back through OnUpdateDataFinish, while post and delete results come back through
 * OnRequestFinish, and the isComment flag tells the two apart.
 */
package com.soldenor.mlplayer.coreading;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMReadingCommentList;
import com.soldenor.mlplayer.business.CMReadingExpDetailList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReadingCommentListItem;
import com.soldenor.mlplayer.business.TReadingExpDetailListItem;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

/**
 * 评论详情
 */
public class CMCommentFragment extends BaseFragment  implements IMCommon.IMUpdateDataListener,
	IMCommon.IMSimpleResultListener {
    /**
     * mID keys the detail request, the comment list request, new comments and the search fragment;
     * mCoreadid is only passed on to the search and report fragments.
     */
    String mID;
	    String mCoreadid = "";
    /**
     * Both data objects are created lazily in onActivityCreated and kept in fields, so a second
     * run reuses the loaded data instead of creating new lists.
     */
    CMReadingExpDetailList ReadDetail;
    CMReadingCommentList commentList;
    SimpleDraweeView image;
	TextView name;
    TextView title;
    TextView date;
	LinearLayout commenttitlelayout;
    private CMCommentAdapter cmCommentAdapter;
	private XRecyclerView mlistView = null;


    /**
     * The ids go into the arguments Bundle rather than fields, so onCreate can read them back
     * after the system recreates the fragment.
     */
    public static CMCommentFragment newInstance(String coreadid, String id) {
        CMCommentFragment f = new CMCommentFragment();
        Bundle args = new Bundle();
        args.putString("coreadid", coreadid);
        args.putString("id", id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mID stays null and mCoreadid keeps its empty default.
        Bundle args = getArguments();
        if (args != null) {
            mID = args.getString("id");
	                mCoreadid = args.getString("coreadid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_read_comment, container, false);
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setTitle(getString(R.string.coursecomment));
        setMenu(R.menu.menu_search);
        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The search fragment is scoped with the "comment" type and the same two ids as
                // this screen.
                CMReadSearchFragment fragment = CMReadSearchFragment.newInstance(mCoreadid, "", mID, "comment");
                ((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                return true;
            }
        });

		image = (SimpleDraweeView) getView().findViewById(R.id.image);
		name = (TextView) getView().findViewById(R.id.name);
		title = (TextView) getView().findViewById(R.id.title);
		date = (TextView) getView().findViewById(R.id.date);
		commenttitlelayout = (LinearLayout) getView().findViewById(R.id.commenttitlelayout);

	        // The reply box starts with its commit button disabled; the TextWatcher below enables
	        // it once there is text.
	        rCommit = (LinearLayout)getView().findViewById(R.id.commitrepaly);
	        mEditComment = (EditText)rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));

		mBtnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
		mBtnCommit.setOnClickListener(mCommentListener);
		mBtnCommit.setEnabled(false);

		mEditComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check uses raw length, so whitespace-only text still enables the button; the
				// click handler trims and rejects that case.
				if (s.length() == 0) {
					mBtnCommit.setEnabled(false);
				} else {
					mBtnCommit.setEnabled(true);
				}
			}
		});

        if (mlistView == null) {
            mlistView = (XRecyclerView) getView().findViewById(R.id.readRecyclerView);
        }
        if (cmCommentAdapter == null) {
            cmCommentAdapter = new CMCommentAdapter(getContext());
        }
        mlistView.setAdapter(cmCommentAdapter);
        mlistView.setmIXListViewListener(cmCommentAdapter);

        if (ReadDetail == null) {
            ReadDetail = new CMReadingExpDetailList();
        }
        // The header uses its own anonymous listener, so finishing the detail load only redraws
        // the header and never touches the comment list.
        ReadDetail.SetListener(new IMCommon.IMUpdateDataListener() {
            @Override
            public void OnUpdateDataProgress(int i) {

            }

            @Override
            public void OnUpdateDataFinish(int i) {
                updateTopUI();
            }
        });
        ReadDetail.RequestList(mID);
        if (commentList == null) {
            commentList = new CMReadingCommentList();
        }
        // The fragment is passed twice: once as the update listener for list loads, and once as
        // the simple-result listener for post and delete requests.
        commentList.SetListener(this, this);
    }

	@Override
	public void onResume() {
		super.onResume();
		// post defers the refresh until the list view's message queue runs it, and it repeats on
		// every resume, so coming back from search or report reloads the comments.
		mlistView.post(new Runnable() {
			@Override
			public void run() {
				mlistView.refreshData();
			}
		});
	}

    public void updateTopUI() {
        // Only the first detail item fills the header; with no data the header views keep their
        // layout defaults.
        if (ReadDetail == null || ReadDetail.size() == 0) {
            return;
        }
        TReadingExpDetailListItem item = ReadDetail.get(0);
        image.setImageURI(Uri.parse(item.GetHeadUrl()));
        name.setText(item.GetAuthor());
        title.setText(item.GetContent());
        date.setText(item.GetDate());
    }

    @Override
    public void OnUpdateDataProgress(int i) {
    }

    @Override
    public void OnUpdateDataFinish(int i) {
        // The callback can arrive after the view is destroyed, and returning here avoids touching
        // views that no longer exist.
        if (getView() == null) {
            return;
        }
        if(cmCommentAdapter.getItemCount()==0){
            commenttitlelayout.setVisibility(View.GONE);
        }
        // finishLoad and showCallbackMsg both receive the raw result code, so the list stops its
        // loading state whether the load succeeded or failed.
        mlistView.finishLoad(i);
        cmCommentAdapter.notifyDataSetChanged();
        showCallbackMsg(i);
    }

	/**
	 * The limit is checked against the trimmed text's String length; for example, 501 characters
	 * left after trimming are refused with the content_over message.
	 */
	private static final int COMMENT_MAX = 500;

	private EditText mEditComment = null;
	/**
	 * isComment is set when the commit button is pressed, so OnRequestFinish can show the
	 * posted-comment message instead of the delete-success message.
	 */
	boolean isComment = false;
    private LinearLayout rCommit = null;
	private Button mBtnCommit = null;
    private View.OnClickListener mCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
                isComment = true;
			CMGlobal.HideIME(getActivity(), mEditComment);

			// Both length checks run on the trimmed text, which is also what gets sent.
			if (mEditComment.getText().toString().trim().length() == 0) {
				toastShow(getString(R.string.content_isempty));
				return;
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				toastShow(getString(R.string.content_over, COMMENT_MAX));
				return;
			}

			// The wait dialog only appears when EditCommentContent returns true; cancelling it
			// calls commentList.Cancel.
			if (commentList.EditCommentContent(mID, mEditComment.getText().toString().trim(),"")) {
				startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						commentList.Cancel();
					}
				});
			}
            }
        };

        @Override
    public void OnRequestFinish(int i) {
	    if (getView() == null) {
		return;
	    }
	    cancelWait();
	    if (i == 0) {
                    if (isComment) {
			isComment = false;
			toastShow(R.string.getrepalynull);
			mEditComment.setText("");
                    } else {
			toastShow(R.string.forum_post_delete_success);
                    }
		mlistView.post(new Runnable() {
			@Override
			public void run() {
				mlistView.refreshData();
			}
		});
	    }
	    showCallbackMsg(i);
    }

    /**
     * The item listener, bind callback and sheet adapter are built once, on the first call.
     * currItem is rewritten on every show and read later by the click listener, so it always names
     * the comment whose sheet is open.
     */
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter = null;
	DialogUtils.BottomBindViewCallBack callBack = null;
    TReadingCommentListItem currItem = null;

	/**
	 * Each array holds one string id: the author of a comment is offered delete, other users are
	 * offered report.
	 */
	int[] authorStrIds = {R.string.forum_post_delete};
	int[] normalStrIds = {R.string.read_report};

    private void showBottomSheetDialog(TReadingCommentListItem item, Context context, boolean isHimSelf) {
        if (sheetDialog == null) {
			XRecyclerView.OnItemClickListener itemClickListener = new XRecyclerView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Adapter items are string resource ids, so switching on the id picks both the
					// action here and the label in onBindViewHolder.
					int resId = bottomSheetAdapter.getItem(position);
                    switch (resId) {
                        case R.string.forum_post_delete:
							// The delete result returns through OnRequestFinish with isComment
							// false, which leads to the delete-success message and a list refresh.
							commentList.DeleComment(currItem.GetID());
                            break;
						case R.string.read_report:
							CMReportFragment fragment = CMReportFragment.newInstance(mCoreadid, currItem.GetID(), "2");
							((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
							break;
                        default:
                            break;
                    }
                    // The sheet is dismissed after any tap, including ids that match no case.
                    sheetDialog.dismiss();
				}
			};

			callBack = new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder holder, int position) {
                    holder.btn.setSelected(false);
                    int resId = bottomSheetAdapter.getItem(position);
                    switch (resId) {
                        case R.string.forum_post_delete:
                            holder.btn.setText(R.string.forum_post_delete);
                            break;
						case R.string.read_report:
							holder.btn.setText(R.string.read_report);
							break;
                        default:
                            break;
                    }
                }
            };
            // authorStrIds is only the initial content; each call replaces it according to
            // isHimSelf.
            bottomSheetAdapter = new DialogUtils.BottomSheetAdapter(context, itemClickListener, authorStrIds, callBack);
        }

        // A new dialog is created on every call around the shared adapter, and the sheetDialog
        // field points to the latest one for the dismiss in the click listener.
        sheetDialog = DialogUtils.createBottomSheetDialog(context, bottomSheetAdapter);
        currItem = item;
        bottomSheetAdapter.updateStrId(authorStrIds);

		if (isHimSelf) {
			bottomSheetAdapter.updateStrId(authorStrIds);
		}else{
			bottomSheetAdapter.updateStrId(normalStrIds);
		}
        sheetDialog.show();
    }

    /**
     * Caches the row views once per inflated item so that binding does not repeat findViewById.
     */
    public static class CommentViewHolder extends XRecyclerView.ViewHolder {

        SimpleDraweeView leftimage;
        ImageButton btnMore;
        TextView textAuthorName;
        TextView date;
        TextView textTitle;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.leftimage = itemView.findViewById(R.id.leftimage);
            this.btnMore = itemView.findViewById(R.id.btnMore);
            this.textAuthorName = itemView.findViewById(R.id.textAuthorName);
            this.date = itemView.findViewById(R.id.date);
            this.textTitle = itemView.findViewById(R.id.textTitle);
        }
    }

    /**
     * The adapter keeps no copy of the data; it reads commentList directly and reports 0 items
     * until commentList exists.
     */
    private class CMCommentAdapter extends RecyclerView.Adapter<CommentViewHolder>  implements XRecyclerView.IXListViewListener{

        Context context;

        public CMCommentAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_read_comment_item,
                    parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            final TReadingCommentListItem item = getItem(position);
            holder.leftimage.setImageURI(Uri.parse(item.GetHeadUrl()));
            holder.textAuthorName.setText(item.GetCommentUserName());
            holder.date.setText(item.GetCommentDate());
            holder.textTitle.setText(item.GetContent());

			// The listener is re-set on every bind so it captures the item now at this position,
			// not the one the recycled row held before.
			holder.btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBottomSheetDialog(item, context, item.GetIsHimSelf());
				}
			});
        }

        public TReadingCommentListItem getItem(int i) {
            return commentList.get(i);
        }

        @Override
        public int getItemCount() {
	        if(commentList==null){
		return 0;
	        }
            return commentList.size();
        }

        @Override
        public void onRefresh() {
            // A refresh requests the first page for mID with an empty second argument; onLoadMore
            // asks for the next page, and hasMore is the negation of IsEnd.
            commentList.RequestList(mID,"");
        }

        @Override
        public void onLoadMore() {
            commentList.RequestMore();
        }

        @Override
        public boolean hasMore() {
            return !commentList.IsEnd();
        }
    }
}
