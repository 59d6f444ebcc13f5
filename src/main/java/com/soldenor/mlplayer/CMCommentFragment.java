/*
 * Shows a paged list of comments for one item, keyed by a flag, an id and an optional classware
 * id, and lets the user post a comment, like a comment, or open a reply list dialog. The fragment
 * reads its arguments in onActivityCreated and hands them to the inner adapter. The adapter lazily
 * creates the shared CMComment, receives its list, post and like callbacks, and drives
 * pull-to-refresh and load-more. A post starts in the commit click listener and ends in
 * OnRequestFinish, which clears the input, reloads the list and reports the running post count to
 * the host activity. The parent fragment's type decides the close button, title visibility,
 * empty-state icon and status bar style.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * Acts as the result listener for the reply dialog it opens with request code 1; list loading and
 * posting are delegated to CommentAdapter.
 */
public class CMCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener, BaseActivity.OnFragmentResultListener {
    /**
     * Upper bound on the trimmed comment length, checked on commit: 500 characters pass, 501 are
     * rejected with a toast that shows this number.
     */
    private static final int COMMENT_MAX = 500;

    private XRecyclerView mListComment = null;
    private CommentAdapter mCommentAdapter = null;
    /**
     * Filled from the arguments in onActivityCreated; the adapter keeps its own copies of flag and
     * id, set through setStrings.
     */
    private String msFlag = null, msID = null, msTitle = null;
    private String  msClasswareId = null;
    private LinearLayout rCommit = null;
    /**
     * Shared by the fragment and the adapter. It is only created in LoadComment, so it stays null
     * until the first refresh, and getItemCount reports 0 until then.
     */
    private CMComment mComment = null;
    private EditText mEditComment = null;
    private Button mBtnCommit = null;
    /**
     * Reset to 0 in each onActivityCreated and raised by one per successful post; it is sent to
     * the activity as the "commentCount" extra.
     */
    private int commentIndex = 0;//评论过才有返回值 统计评论数

    /**
     * Read from the arguments in onCreate; it decides whether the commit bar is shown and is
     * passed on to the reply dialog.
     */
    boolean mEnableComment = true;
    /**
     * Holds the comment whose reply dialog is open, so onFragmentResult can write its changes
     * back; it is cleared after use.
     */
    TCommentItem updateItem = null;
    /**
     * Set to false when the parent is CMCourseCommentFragment, and passed to finishLoad for the
     * empty or finished state.
     */
    boolean showIcon = true;

    /**
     * The bundle keys written here are read back in onCreate and onActivityCreated; a null or
     * empty classware id later selects the request without a classware id.
     */
    public static CMCommentFragment newInstance(String title, String id, String flag, String sClasswareId, boolean enableComment) {
        CMCommentFragment fragment = new CMCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("id", id);
        bundle.putString("flag", flag);
        bundle.putString("sClasswareId", sClasswareId);
        bundle.putBoolean("enableComment", enableComment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key means comments are enabled.
        mEnableComment = getArguments().getBoolean("enableComment", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_comment_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The count restarts for each new view, so the reported count only covers posts made while
        // this view was alive.
        commentIndex = 0;

        // Inside the course info fragment, the left button becomes a close icon that asks the
        // parent to update its course data instead of navigating back.
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            setLeftNaviImg(R.drawable.ic_nav_but_close);
            setLeftOnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CMCourseInfoFragment)getParentFragment()).updateCourseinfoData(true);
                }
            });
        } else {
            setLeftBack();
        }
        // Inside course info, the divider line is hidden and this fragment's title is shown; under
        // any other parent the title is hidden.
        if (getParentFragment() instanceof CMCourseInfoFragment ) {
            getView().findViewById(R.id.commentLine).setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
        } else  if (getParentFragment() != null) {
            mTitleView.setVisibility(View.GONE);
            if(getParentFragment() instanceof CMCourseCommentFragment){
                showIcon = false;
            }
        }

        rCommit = (LinearLayout) getView().findViewById(R.id.commitrepaly);
        if (mEnableComment) {
            rCommit.setVisibility(View.VISIBLE);
        }
        else {
            rCommit.setVisibility(View.GONE);
        }

        mEditComment = (EditText) rCommit.findViewById(R.id.edit);
        mEditComment.setHint(getString(R.string.add_comments));
        mBtnCommit = ((Button) rCommit.findViewById(R.id.replaycomit));
        mBtnCommit.setOnClickListener(mCommentListener);
        // Disabled until the field has text; the watcher below toggles it on length alone, so
        // whitespace enables it, but the commit listener still rejects such input.
        mBtnCommit.setEnabled(false);

        mEditComment.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if(s.length() == 0){
                    mBtnCommit.setEnabled(false);
                }else {
                    mBtnCommit.setEnabled(true);
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mListComment = (XRecyclerView) getView().findViewById(R.id.list);
        // The id and classware id fall back to "" when missing, while the flag and title may be
        // null. A null or empty flag or id makes LoadComment end in the empty state and makes
        // commit return without doing anything.
        msID = getArguments().getString("id", "");
        msFlag = getArguments().getString("flag");
        msTitle = getArguments().getString("title");
        msClasswareId = getArguments().getString("sClasswareId", "");
        setTitle(msTitle);

        // The adapter field outlives onDestroyView, so a recreated view reuses the adapter and its
        // loaded data.
        if (mCommentAdapter == null)
            mCommentAdapter = new CommentAdapter();
        mCommentAdapter.setStrings(msFlag, msID, msClasswareId);
        mListComment.setAdapter(mCommentAdapter);
        mListComment.setmIXListViewListener(mCommentAdapter);

        // Auto-refresh only when nothing is loaded yet. The post defers it until setup finishes,
        // and the null check skips it if onDestroyView has already cleared the list.
        if(mCommentAdapter.getItemCount()== 0) {
            mListComment.post(new Runnable() {
                @Override public void run() {
                    if (mListComment != null) {
                        mListComment.refreshData();
                    }
                }
            });
        }
    }

    /**
     * Reloads the list before the base class handles the empty-view tap.
     */
    @Override
    protected void emptyRefresh() {
        mListComment.refreshData();
        super.emptyRefresh();
    }

    /**
     * Checks run in order: hide the keyboard, reject empty trimmed text, reject text over
     * COMMENT_MAX, then return silently if flag or id is missing. The wait dialog only appears
     * when SendComment accepts the request, and cancelling that dialog cancels the request. The
     * outcome arrives in CommentAdapter.OnRequestFinish.
     */
    private OnClickListener mCommentListener = new OnClickListener() {
        @Override public void onClick(View view) {
            CMGlobal.HideIME(getActivity(), mEditComment);
            if (mEditComment.getText().toString().trim().length() == 0) {
                toastShow(getString(R.string.content_isempty));
                return;
            }
            if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
                toastShow(getString(R.string.content_over, COMMENT_MAX));
                return;
            }
            if (msFlag == null || msID == null || msID.length() <= 0 || msFlag.length() <= 0) {
                return;
            }
            // The two branches differ only in the classware argument: the stored id when it is
            // non-empty, "" otherwise.
            if(msClasswareId !=null && !msClasswareId.equals("")){
                if (mComment.SendComment(msFlag,msID,msClasswareId,mEditComment.getText().toString().trim(),false)) {
                    startWait(getString(R.string.committing),
                            new DialogInterface.OnCancelListener() {
                                @Override public void onCancel(DialogInterface dialog) {
                                    mComment.Cancel();
                                }
                            });
                }
            }
            else {
                if (mComment.SendComment(msFlag, msID, "", mEditComment.getText().toString().trim(),false)) {
                    startWait(getString(R.string.committing),
                            new DialogInterface.OnCancelListener() {
                                @Override public void onCancel(DialogInterface dialog) {
                                    mComment.Cancel();
                                }
                            });
                }
            }

        }
    };

    /**
     * Feeds the list from mComment and receives every callback: list updates, post results, like
     * results, and pull-to-refresh or load-more from XRecyclerView.
     */
    private class CommentAdapter extends RecyclerView.Adapter<ViewHolder> implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, XRecyclerView.IXListViewListener {
        /**
         * These shadow the fragment's fields of the same names; setStrings copies the argument
         * values in.
         */
        private String msFlag = null, msID = null;
        private String msClasswareID = "";
        private OnClickListener mRepalyListerner;

        public void setStrings(String flag, String id, String classwareID) {
            msFlag = flag;
            msID = id;
            msClasswareID = classwareID;
        }

        /**
         * Starts a fresh load from the first page. It creates CMComment on first use, and ends the
         * load in the empty state with code 4 when flag or id is missing.
         */
        public void LoadComment() {
            if (mComment == null) {
                mComment = new CMComment();
            }
            if (msFlag == null || msID == null || msID.length() <= 0 || msFlag.length() <= 0) {
                mListComment.finishLoad(EmptyType.COMMENT, 4);
                return;
            }
            // Registers this adapter as data, result and rating listener before each request, so
            // callbacks reach the current adapter.
            mComment.setListener(this, this, this);
            if(msClasswareID!=null &&!msClasswareID.equals("")) {
                mComment.RequestCommentList(msFlag, msID, msClasswareID);
            }
            else {
                mComment.RequestCommentList(msFlag, msID, "");
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_comment_new, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Refresh is called on the item before any of its fields are read for display.
            final TCommentItem item = mComment.get(position);
            mComment.Refresh(item);
            // Holders are recycled, so all three reply rows are hidden first and then re-shown for
            // up to the first three replies only.
            holder.repalylinear.setVisibility(View.GONE);
            holder.secondlinear.setVisibility(View.GONE);
            holder.thirdLinear.setVisibility(View.GONE);
            if (item.GetItemCount() > 0) {
                holder.repalylinear.setVisibility(View.VISIBLE);
                TRepalymentItem repItem = (TRepalymentItem) item.GetItem(0);
                holder.replyUserIcon1.setImageURI(Uri.parse(repItem.GetHeadImage()));
                String[] names =  Utils.cutFromFullName(repItem.GetFullName());
                String time = Utils.convertTimeRules(repItem.GetDatetime(), new WeakReference<Context>(getContext()));
                // With a name "abc", comment "ok" and time "5m", the line is "abc：ok   5m" (11
                // chars). The blue span covers 0 to 4 (the name plus the full-width colon), and
                // the grey, 11-dip time span covers 9 to 11.
                String mReplayIneLine = names[0]+"："+repItem.GetComment().trim()+"   "+time;
                SpannableString span = new SpannableString(mReplayIneLine);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)), 0, names[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(11, true), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.replayname1.setText(span);
                // The time is already part of the combined line, so the separate time view is
                // hidden.
                holder.replaytime1.setVisibility(View.GONE);
            }

            // Second reply slot, built the same way as the first.
            if (item.GetItemCount() > 1) {
                holder.secondlinear.setVisibility(View.VISIBLE);
                TRepalymentItem repItem = (TRepalymentItem) item.GetItem(1);
                holder.replyUserIcon2.setImageURI(Uri.parse(repItem.GetHeadImage()));
                String[] names =  Utils.cutFromFullName(repItem.GetFullName());
                String time = Utils.convertTimeRules(repItem.GetDatetime(), new WeakReference<Context>(getContext()));
                String mReplayIneLine = names[0]+"："+repItem.GetComment().trim()+"   "+time;
                SpannableString span = new SpannableString(mReplayIneLine);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)), 0, names[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(11, true), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.replayname2.setText(span);
                holder.replaytime2.setVisibility(View.GONE);
            }
            // Third reply slot; replies beyond the third are not shown in the row.
            if(item.GetItemCount() > 2) {
                holder.thirdLinear.setVisibility(View.VISIBLE);
                TRepalymentItem repItem = (TRepalymentItem) item.GetItem(2);
                holder.replyUserIcon3.setImageURI(Uri.parse(repItem.GetHeadImage()));
                String[] names =  Utils.cutFromFullName(repItem.GetFullName());
                String time = Utils.convertTimeRules(repItem.GetDatetime(), new WeakReference<Context>(getContext()));
                String mReplayIneLine = names[0]+"："+repItem.GetComment().trim()+"   "+time;
                SpannableString span = new SpannableString(mReplayIneLine);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)), 0, names[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(11, true), span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.replayname3.setText(span);
                holder.replaytime3.setVisibility(View.GONE);
            }

            // Once the item is liked, the like button shows as selected and is disabled, so the UI
            // lets a comment be liked only once; its text is the like count.
            holder.pv.setSelected(item.GetIsLiked());
            holder.pv.setText(String.valueOf(item.Getpv()));
            holder.pv.setEnabled(!item.GetIsLiked());

            // Rebuilt on every bind. It looks up the item by the bound position when clicked,
            // remembers it in updateItem and opens the reply list dialog with request code 1.
            mRepalyListerner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCommentItem commentItem = mComment.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("sflag", msFlag);
                    bundle.putString("sid", msID);
                    bundle.putString("sClasswareId",msClasswareID);
                    bundle.putBoolean("enableComment", mEnableComment);
                    // Remembered so the dialog's result can be written back into mComment.
                    updateItem = commentItem;
                    CMCommentRepalyListFragment dialog = CMCommentRepalyListFragment.newInstance(commentItem, bundle);
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(dialog, 1, CMCommentFragment.this);
                }
            };
            holder.repalylinear.setOnClickListener(mRepalyListerner);

            holder.replies.setVisibility(View.VISIBLE);
            holder.replies.setOnClickListener(mRepalyListerner);
            // Sends a like using the fragment's classware id; the outcome arrives in OnRating.
            holder.pv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCommentItem commentItem = mComment.get(position);
                    mComment.CommentLike(msFlag, msID,msClasswareId, commentItem.GetID());
                }
            });

            holder.headimage.setImageURI(Uri.parse(item.GetImage()),getActivity());
            holder.replies.setText((getString(R.string.replayNum,item.Getreply())));
            holder.datatime.setText(Utils.convertTimeRules(item.GetDatetime(), new WeakReference<Context>(getContext())));
            holder.comment.setText(item.GetComment());
            // Index 0 of the split name is shown as the name; index 1, when non-empty, appears in
            // the tv_teacher label.
            String[] FullNames = Utils.cutFromFullName(item.GetFullName());
            if (TextUtils.isEmpty(FullNames[1])) {
                holder.tv_teacher.setVisibility(View.GONE);
            } else {
                holder.tv_teacher.setVisibility(View.VISIBLE);
                holder.tv_teacher.setText(FullNames[1]);
            }
            // The round dot is always shown and the reply count view is always hidden; the reply
            // count appears on the replies button instead.
            holder.replyRoundDot.setVisibility(View.VISIBLE);
            holder.repalycount.setVisibility(View.GONE);
            holder.name.setText(FullNames[0]);
        }

        @Override
        public int getItemCount() {
            // Zero until LoadComment has created the comment store.
            if (mComment == null)
                return 0;
            return mComment.size();
        }

        /**
         * Called when a list page finishes loading. It dismisses any wait dialog and returns if
         * the view is gone. Otherwise it ends the refresh state, redraws, and under course info
         * sets the title to the server's total comment count.
         */
        @Override
        public void OnUpdateDataFinish(int iResultCode) {
            cancelWait();
            if(getView() == null)
                return;
            mListComment.finishLoad(EmptyType.COMMENT, iResultCode,showIcon);
            this.notifyDataSetChanged();
            if(getParentFragment() instanceof CMCourseInfoFragment) {
                setTitle(getString(R.string.comment_count,mComment.RequesetTotalDataCount()));
            }
            showCallbackMsg(iResultCode);
        }

        /**
         * Result of SendComment; code 0 is success, and any code is then passed to showCallbackMsg
         * along with the server's result text.
         */
        @Override
        public void OnRequestFinish(int iResultCode) {
            if(getView() ==null)
                return;
            cancelWait();
            if (iResultCode == 0) {
                mEditComment.setText("");

                /**评论成功 统计评论数*/
                commentIndex++;
                // These two conditions are complementary, so whenever mComment exists exactly one
                // reload runs, with or without the classware id.
                if (mComment != null && (msClasswareId == null || msClasswareId.equals("")) ) {
                    mComment.RequestCommentList(msFlag, msID, "");
                }
                if (mComment != null && (msClasswareId != null&& !msClasswareId.equals("")) ) {
                    mComment.RequestCommentList(msFlag, msID, msClasswareId);
                }
                // The extra carries the running total of posts since the view was created, not
                // just this one post.
                Intent data = new Intent();
                data.putExtra("commentCount", commentIndex);
                ((BaseActivity) getActivity()).setFragmentResult(BaseActivity.RESULT_OK, data);

                toastShow(R.string.getrepalynull);
                // The course info parent raises its own comment counter by one per successful
                // post.
                if (getParentFragment() != null && getParentFragment() instanceof CMCourseInfoFragment) {
                    ((CMCourseInfoFragment)getParentFragment()).updateCommentCount(1);
                }
            }
            showCallbackMsg(iResultCode, mComment != null ? mComment.Get_sResult_Data() : "");
        }

        /**
         * Code 0 redraws the rows so the new like state shows, -14 shows the duplicate-like toast,
         * and any other code goes to the generic message.
         */
        @Override
        public void OnRating(int iObjectID, int iResultCode) {
            if (iResultCode == 0) {
                mCommentAdapter.notifyDataSetChanged();
            } else if (iResultCode == -14) {
                toastShow(R.string.commentlikdupli);
            } else {
                showCallbackMsg(iResultCode);
            }
        }

        /**
         * Pull-to-refresh reloads from the first page through LoadComment.
         */
        @Override public void onRefresh() {
            LoadComment();
        }

        /**
         * Requests the next page; the list stops asking once hasMore sees IsEnd.
         */
        @Override public void onLoadMore() {
            if (mComment != null)
                mComment.RequestMore();
        }

        @Override public boolean hasMore() {
            return mComment != null && !mComment.IsEnd();
        }

        @Override public void OnUpdateDataProgress(int iProgress) {}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Only request code 1, the reply dialog, is handled; resultCode and data are ignored. The
     * remembered item is pushed back into mComment and the rows are redrawn.
     */
    @Override public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(updateItem != null){
                mComment.Update(updateItem);
                updateItem = null;
            }
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Under course info the status bar is made fully transparent; otherwise it takes the white
     * theme color.
     */
    @Override
    protected void setStatusBar() {
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        } else {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));
        }
    }

    /**
     * 键盘延迟 弹出
     */
    public void  showSoftInput(){
        // The keyboard is shown after a 500 ms delay on the view's handler.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                CMGlobal.getInstance();
                CMGlobal.showSoftInput(new WeakReference<Context>(getActivity()),mEditComment);
            }
        }, 500);
    }

    /**
     * Cancels any pending CMComment request, detaches the adapter and clears the list field, so
     * the deferred refresh in onActivityCreated skips its work. mComment and the adapter are kept
     * for the next view.
     */
    @Override
    public void onDestroyView() {
        if(mComment!=null) {
            mComment.Cancel();
        }
        if(mListComment !=null) {
            mListComment.setAdapter(null);
            mListComment = null;
        }
        super.onDestroyView();
    }

    /**
     * Caches the row's views: the comment header, like and reply buttons, and three fixed reply
     * slots, each with an icon, a text line and a time view.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView headimage;
        TextView name, datatime, comment;
        Button pv, replies;
        TextView repalycount, tv_teacher;
        TextView commentCourseware;
        View replyRoundDot;
        //第一条回复
        ViewGroup repalylinear;
        SimpleDraweeView replyUserIcon1;
        TextView replayname1, replaytime1;
        //第二条回复
        ViewGroup secondlinear;
        SimpleDraweeView replyUserIcon2;
        TextView replayname2, replaytime2;
        //第三条回复
        ViewGroup thirdLinear;
        SimpleDraweeView replyUserIcon3;
        TextView replayname3, replaytime3;

        /**
         * The view ids must exist in li_comment_new, which onCreateViewHolder inflates for every
         * row.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            headimage = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            name = (TextView) itemView.findViewById(R.id.name);
            pv = (Button) itemView.findViewById(R.id.pv);
            replies = (Button) itemView.findViewById(R.id.replies);
            datatime = (TextView) itemView.findViewById(R.id.datatime);
            comment = (TextView) itemView.findViewById(R.id.comment);
            repalycount = (TextView) itemView.findViewById(R.id.replaylistcount);
            tv_teacher = (TextView) itemView.findViewById(R.id.tv_teacher);
            commentCourseware = (TextView) itemView.findViewById(R.id.commentCourseware);
            replyRoundDot = itemView.findViewById(R.id.replyRoundDot);

            repalylinear = (ViewGroup) itemView.findViewById(R.id.replaylinear);
            secondlinear = (ViewGroup) itemView.findViewById(R.id.secondLinear);
            thirdLinear = (ViewGroup) itemView.findViewById(R.id.thirdLinear);

            replyUserIcon1 = (SimpleDraweeView) itemView.findViewById(R.id.replyUserIcon1);
            replayname1 = (TextView) itemView.findViewById(R.id.replayname1);
            replaytime1 = (TextView) itemView.findViewById(R.id.replaytime1);

            replyUserIcon2 = (SimpleDraweeView) itemView.findViewById(R.id.replyUserIcon2);
            replayname2 = (TextView) itemView.findViewById(R.id.replayname2);
            replaytime2 = (TextView) itemView.findViewById(R.id.replaytime2);

            replyUserIcon3 = (SimpleDraweeView) itemView.findViewById(R.id.replyUserIcon3);
            replayname3 = (TextView) itemView.findViewById(R.id.replayname3);
            replaytime3 = (TextView) itemView.findViewById(R.id.replaytime3);
        }
    }
}
