/*
 * Adapter for a RecyclerView that shows one poll post and the replies to it. Position 0 is a
 * header holding the post, its author, pictures, poll options and the vote button. Later positions
 * are replies from CMPostReplyList, and a flagged best answer gets its own row at position 1 when
 * one exists. The adapter also receives the pull-to-refresh and load-more calls and the data,
 * request, rating and fragment-result callbacks, and answers each by reloading the post or list
 * and calling notifyDataSetChanged. postItem, postReplyList, mKey and postRefreshed together
 * decide what onRefresh requests and how many rows getItemCount reports.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMPostReplyList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPollOption;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TPostReplyItem;
import com.soldenor.mlplayer.business.TSecondReplyItem;
import com.soldenor.mlplayer.forum.CMPostNewPollFragment;
import com.soldenor.mlplayer.forum.CMPublishPostFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * 新投票
 *
 */
public class PollAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder>
        implements XRecyclerView.IXListViewListener, IMCommon.IMUpdateDataListener,
        BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener,
        IMCommon.IMSimpleResultListener {
    /**
     * View type constants returned by getItemViewType. onCreateViewHolder only tells VIEWTYPE_HEAD
     * apart from the rest, so the three content types share the reply layout and differ only in
     * the section label bound in onBindViewHolder.
     */
    public static final int VIEWTYPE_HEAD = 1;
    public static final int VIEWTYPE_CONTENT = 2;
    public static final int VIEWTYPE_BEST_CONTENT = 3;
    public static final int VIEWTYPE_FIRST_CONTENT = 4;
    /**
     * The post being shown. getItemCount returns 0 while it is null or has an empty title, so no
     * rows appear until its title is loaded.
     */
    TPostItem postItem = null;
    /**
     * The fragment and list are held weakly so the adapter does not keep them alive; each use
     * reads them through get().
     */
    WeakReference<BaseFragment> fragmentWeakReference = null;
    WeakReference<XRecyclerView> recyclerViewWeakReference = null;
    /**
     * While false, onRefresh requests the post's own info instead of the reply list. The
     * constructors set it to the inverse of hideTitle.
     */
    public boolean postRefreshed = false;
    /**
     * Request code checked in onFragmentResult; an OK result for it reloads the list.
     */
    public static final int REQUEST_TO_SECOND = 22;
    /**
     * Search keyword. When it is non-empty, onRefresh searches replies with it, and
     * OnUpdateDataFinish does not write the list total back as the post's reply count.
     */
    private String mKey = "";
    /**
     * mFlagID counts as a project ID only when this equals "project" (case ignored) and both
     * values are non-empty. The edit and best-answer actions apply the same test.
     */
    private String mFlag = "";
    private String mFlagID = "";
    /**
     * Reply list for this post: its set ID is the post ID and this adapter is registered as its
     * listener.
     */
    private CMPostReplyList postReplyList = null;
    /**
     * Username of the post author. Second-level replies whose username matches it get the author
     * icon. It is filled in the constructors and again in OnUpdateDataFinish.
     */
    String authorUsername = "";
    /**
     * Set only by the seven-argument constructor.
     */
    private boolean isFromSaquare=false;

    /**
     * Stores the post and the weakly held fragment and list, then creates the reply list for the
     * post's ID. postReplyList must exist before the getItemCount check below, because
     * getItemCount reads it. The author lookup runs only when the post already has a title;
     * otherwise authorUsername stays empty until OnUpdateDataFinish.
     */
    public PollAdapter(TPostItem _postItem, BaseFragment fragment,
                       XRecyclerView recyclerView, boolean hideTitle, String flag, String flagId) {
        postItem = _postItem;
        fragmentWeakReference = new WeakReference<BaseFragment>(fragment);
        recyclerViewWeakReference = new WeakReference<XRecyclerView>(recyclerView);
        postRefreshed = !hideTitle;

        mFlag = flag;
        mFlagID = flagId;

        postReplyList = new CMPostReplyList();
        postReplyList.SetSetID(postItem.GetID());
        postReplyList.SetListener(this, this);

        // getItemCount is non-zero here only when the post title is non-empty, since the count is
        // at least one header row once a title exists.
        if(getItemCount() != 0){
            TPersonItem authoritem = new TPersonItem();
            authoritem.SetID(postItem.GetAuthorUID());
            authoritem.Refresh();
            authorUsername = authoritem.GetUsername();
        }
    }

    /**
     *
     * @param flag  项目"project"
     * @param flagId    项目ID
     */
    public PollAdapter(TPostItem _postItem, BaseFragment fragment,
                            XRecyclerView recyclerView, boolean hideTitle, String flag, String flagId,boolean isFromSaquare) {
        postItem = _postItem;
        fragmentWeakReference = new WeakReference<BaseFragment>(fragment);
        recyclerViewWeakReference = new WeakReference<XRecyclerView>(recyclerView);
        postRefreshed = !hideTitle;

        mFlag = flag;
        mFlagID = flagId;
        this.isFromSaquare=isFromSaquare;

        postReplyList = new CMPostReplyList();
        postReplyList.SetSetID(postItem.GetID());
        postReplyList.SetListener(this, this);

        if(getItemCount() != 0) {
            TPersonItem authoritem = new TPersonItem();
            authoritem.SetID(postItem.GetAuthorUID());
            authoritem.Refresh();
            authorUsername = authoritem.GetUsername();
        }
    }
    /**
     * The head type inflates the poll detail layout and passes true so HeadHolder also binds the
     * poll views. Every other type, including best and first content, uses the reply layout with
     * ReplyListAdapter.ContentHolder.
     */
    @NonNull
    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        XRecyclerView.ViewHolder holder = null;
        if (VIEWTYPE_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_poll_detail, parent, false);
            holder = new HeadHolder(view, true);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_topic_reply, parent, false);
            holder = new ReplyListAdapter.ContentHolder(view);
        }
        return holder;
    }

    /**
     * Dispatches on the holder class rather than on the view type. Both branches reset every view
     * they touch on each bind, because holders are recycled and would otherwise keep the previous
     * row's state.
     */
    @Override
    public void onBindViewHolder(@NonNull XRecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = (HeadHolder) holder;
            // The author record is rebuilt from the post's author UID and refreshed on every bind,
            // so the header reflects whatever Refresh loads at that moment.
            TPersonItem personItem = new TPersonItem();
            personItem.SetID(postItem.GetAuthorUID());
            personItem.Refresh();
            headHolder.imageLeft.setImageURI(Uri.parse(personItem.GetIcon()));
            headHolder.textAuthorName.setText(personItem.GetFullname());
            headHolder.textAuthorDepart.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot, personItem.GetDepartment()));
            if (TextUtils.isEmpty(personItem.GetLevel())) {
                headHolder.textLv.setVisibility(View.GONE);
            } else {
                headHolder.textLv.setVisibility(View.VISIBLE);
                headHolder.textLv.setText(personItem.GetLevel());
            }
            headHolder.textPubdate.setText(Utils.convertTimeRules(postItem.GetPubDate(),
                    new WeakReference<Context>(headHolder.itemView.getContext())));
            headHolder.textZan.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_fabulous,
                    postItem.GetLikeCount()));
            headHolder.textFollow.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_follow,
                    postItem.GetPv()));

            // Posts of type "poll" get a bracketed suffix naming single or multiple choice, taken
            // from the post's multi flag.
            String title = postItem.GetTitle();
            if (postItem.GetType().equals("poll")) {
                title = title + "[" + (postItem.GetIsMulti() ? fragmentWeakReference.get().getString(R.string.topictype_mcq) : fragmentWeakReference.get().getString(R.string.topictype_single)) + "]";
            }
            SpannableStringBuilder titleSS = new SpannableStringBuilder();
            // A positive post value prefixes the title with "img " + value + two spaces. For value
            // 50 the prefix is "img 50  ": span 0..3 draws the reward icon over "img", and span
            // 4..6 (4 to length 2 + 4) colours "50" with text_important.
            if (postItem.GetValue() > 0) {
                String value = String.valueOf(postItem.GetValue());
                SpannableString prefix = new SpannableString("img " + value + "  ");
                prefix.setSpan(new ItemAdapter.MyIm(fragmentWeakReference.get().getActivity(), R.drawable.ic_rewardintegral), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                prefix.setSpan(new ForegroundColorSpan(fragmentWeakReference.get().getActivity().getResources().getColor(R.color.text_important)), 4, value.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleSS.append(prefix);
            }
            titleSS.append(new SpannableString(title));
            headHolder.textTitle.setText(titleSS);

            headHolder.textDesc.setVisibility(View.VISIBLE);

            headHolder.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), postItem.GetDesc()));

            // The attention button's label and selected state both follow the forumer-attention
            // flag.
            headHolder.btnAttention.setText(postItem.GetForumerAttention() ? R.string.qa_attention_checked : R.string.qa_attention_unchecked);
            headHolder.btnAttention.setSelected(postItem.GetForumerAttention());
            headHolder.textZan.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_fabulous,
                    postItem.GetLikeCount()));
            // Once the post is liked, the like view is disabled and not clickable, so it can be
            // liked only once from this screen. The rebind after OnRating's like success shows the
            // new state.
            headHolder.textZan.setEnabled(!postItem.GetIsLiked());
            headHolder.textZan.setClickable(!postItem.GetIsLiked());
            headHolder.textZan.setSelected(postItem.GetIsLiked());
            headHolder.textZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postItem.Like();
                }
            });

            headHolder.textFollow.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_follow,
                    postItem.GetPv()));
            // The follow view's selected state follows the post's attention flag, and clicking
            // toggles it.
            headHolder.textFollow.setSelected(postItem.GetAttention());
            headHolder.textFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postItem.ToggleAttention();
                }
            });

            // When the author's username equals the current real username (trimmed), the follow
            // button is hidden and the owner layout with edit and delete is shown instead.
            if (personItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                headHolder.textFollow.setVisibility(View.GONE);
                headHolder.myourlayout.setVisibility(View.VISIBLE);
            } else {
                headHolder.textFollow.setVisibility(View.VISIBLE);
                headHolder.myourlayout.setVisibility(View.GONE);
            }

            // Edit opens the publish fragment as a dialog for result with request code 10.
            // onFragmentResult re-requests the post info when that code returns OK. The
            // three-argument project variant is used only when the project test on mFlag and
            // mFlagID passes.
            headHolder.deletemember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CMPublishPostFragment publishPostFragment;
                    boolean isProject =false;
                    if(!TextUtils.isEmpty(mFlag) && !TextUtils.isEmpty(mFlagID) && mFlag.equalsIgnoreCase("project")){
                        isProject = true;
                    }
                    publishPostFragment = isProject?CMPublishPostFragment.newInstance(postItem.GetID(), mFlagID, isProject):
                    CMPublishPostFragment.newInstance(postItem.GetID(), mFlagID);
                    ((BaseActivity) fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(publishPostFragment, 10,
                            PollAdapter.this);
                }
            });

            // Delete asks for confirmation, shows a wait dialog whose cancel cancels the post's
            // request, then starts DeletePost. OnRating shows the delete-success toast for its
            // event type and reloads the list.
            headHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createAlertDialog(fragmentWeakReference.get().getActivity())
                            .setMessage(R.string.forum_post_delete_msg)
                            .setPositiveButton(R.string.forum_post_delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //加等待框
                                            fragmentWeakReference.get().startWait(fragmentWeakReference.get().getActivity().getString(R.string.forum_publishing),
                                                    new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            postItem.Cancel();
                                                        }
                                                    });
                                            postItem.DeletePost();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null).create().show();
                }
            });

            // Share is hidden; its listener only shows a short coming-soon toast.
            headHolder.textShare.setVisibility(View.GONE);
            headHolder.textShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(headHolder.itemView.getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
                }
            });

            // Each holder gets one picture adapter on its first bind and reuses it afterwards. The
            // same adapter also handles item clicks. The header uses square cells (1.0), while
            // reply rows use 1.78.
            PicAdapter picAdapter;
            if( headHolder.gridPic.getAdapter() == null) {
                picAdapter = new PicAdapter(postItem.GetPictures(), headHolder.gridPic);
                headHolder.gridPic.setAdapter(picAdapter);
                headHolder.gridPic.setOnItemClickListener(picAdapter);
            }
            else {
                picAdapter = (PicAdapter)headHolder.gridPic.getAdapter();
            }

            picAdapter.setAspectRatio(1.0f);
            picAdapter.updatePics(postItem.GetPictures(), headHolder.gridPic, true);

            // The grid is hidden when the post has no pictures, so it takes no space.
            if( picAdapter.getCount() == 0 ) {
                headHolder.gridPic.setVisibility( View.GONE);

            } else {
                headHolder.gridPic.setVisibility( View.VISIBLE);
            }

            if (personItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                headHolder.btnAttention.setVisibility(View.GONE);
            } else {
                headHolder.btnAttention.setVisibility(View.VISIBLE);
            }
            headHolder.btnAttention.setVisibility(View.GONE);
            headHolder.btnAttention.setEnabled(true);
            headHolder.btnAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button disables itself on click so the attention toggle cannot be sent
                    // twice. The next bind re-enables it.
                    v.setEnabled(false);
                    postItem.ToggleAttentionForumer();
                }
            });

            for (int i = 0; i < postItem.GetItemCount(); i++) {
                TPollOption item = (TPollOption) postItem.GetItem(i);
                int count = item.GetPollCount();
            }
            // The count shown is the number of people who voted (GetPersonCount), not a sum of the
            // options' vote counts.
            headHolder.textPollCount.setText(headHolder.itemView.getContext().getString(R.string.forum_flag_pollcount, String.valueOf(postItem.GetPersonCount())));

            // The label is the stop-date resource text followed directly by the raw expire date
            // string.
            headHolder.textExpire.setText(fragmentWeakReference.get().getString(R.string.survey_stop_date)
                    + postItem.GetExpireDate());

            // The choice mode follows the multi flag. In single mode the ListView keeps at most
            // one option checked.
            if (postItem.GetIsMulti()) {
                headHolder.listOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else {
                headHolder.listOption.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }

            // The option list adapter is created once per holder and reused. It receives the total
            // number of voters and the post, from which it draws the option rows.
            OptionAdapter optionAdapter;
            if (headHolder.listOption.getAdapter() == null) {
                optionAdapter = new OptionAdapter();
                headHolder.listOption.setAdapter(optionAdapter);
            } else {
                optionAdapter = (OptionAdapter) headHolder.listOption.getAdapter();
            }
            optionAdapter.updateTotalPoll(postItem.GetPersonCount());
            optionAdapter.setPostitem(postItem);

            // Existing choices are cleared, then each option is refreshed and re-checked from its
            // stored selected flag. This way the checks show the saved vote rather than state left
            // in a recycled view. Adapter index i is used directly as the ListView position.
            headHolder.listOption.clearChoices();
            ViewGroup.LayoutParams lp = headHolder.listOption.getLayoutParams();
            lp.height = 300;
            for (int i = 0; i < optionAdapter.getCount(); i++) {
                TPollOption item = (TPollOption) optionAdapter.getItem(i);
                item.Refresh();
                if (item.GetIsSelected()) {
                    headHolder.listOption.setItemChecked(i, true);
                } else {
                    headHolder.listOption.setItemChecked(i, false);
                }
            }
            // notifyDataSetChanged is posted to the item view so the option rows redraw after the
            // checks above and the current layout pass.
            final OptionAdapter finalOptionAdapter = optionAdapter;
            headHolder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    finalOptionAdapter.notifyDataSetChanged();
                }
            });

            // Voting is closed when the post is out of date or already voted. Both the list and
            // the button are disabled then, and the already-voted label takes precedence when both
            // apply.
            headHolder.btnCommit.setVisibility(View.VISIBLE);
            if (postItem.GetIsOutDate() || postItem.GetIsPolled()) {
                headHolder.listOption.setEnabled(false);
                headHolder.btnCommit.setEnabled(false);
                if (postItem.GetIsPolled()) {
                    headHolder.btnCommit.setText(R.string.forum_poll_commited);
                } else {
                    headHolder.btnCommit.setText(R.string.forum_poll_commit_expire);
                }
            } else {
                headHolder.listOption.setEnabled(true);
                headHolder.btnCommit.setEnabled(true);
                headHolder.btnCommit.setText(R.string.forum_post_poll_commit);
            }

            // On commit, every option's selected flag is copied from the ListView checks at the
            // same index and saved with Update, before the empty check. With zero checked options
            // a toast is shown and nothing is committed. Otherwise CommitPoll starts first, and
            // then a wait dialog whose cancel cancels the post's request.
            headHolder.btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sel_count = 0;
                    for (int i = 0; i < postItem.GetItemCount(); i++) {
                        TPollOption item = (TPollOption) postItem.GetItem(i);
                        if (headHolder.listOption.isItemChecked(i)) {
                            item.SetIsSelected(true);
                            sel_count++;
                        } else {
                            item.SetIsSelected(false);
                        }
                        item.Update();
                    }
                    if (sel_count == 0) {
                        fragmentWeakReference.get().toastShow(R.string.forum_poll_commit_empty);
                        return;
                    }

                    postItem.CommitPoll();
                    //加等待框
                    fragmentWeakReference.get().startWait(R.string.forum_publishing,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    postItem.Cancel();
                                }
                            });
                }
            });

            // The empty-state view shows only when the header is the sole row, that is, when there
            // are no replies.
            if(getItemCount() > 1){
                headHolder.forum_empty.setVisibility(View.GONE);
            }
            else{
                headHolder.forum_empty.setVisibility(View.VISIBLE);
            }

            //设置讲师类别与等级
            headHolder.lecturerCategory.setText(postItem.GetCategory() + (TextUtils.isEmpty(postItem.GetGrade()) ? "" : ("・" + postItem.GetGrade())));
            headHolder.lecturerCategory.setVisibility(TextUtils.isEmpty(postItem.GetCategory().trim()) ? View.GONE : View.VISIBLE);
            headHolder.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(
                    CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(postItem.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable) headHolder.lecturerCategory.getBackground()).setStroke(
                    fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width),
                    fragmentWeakReference.get().getActivity().getResources().getColor(
                            CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(postItem.GetCategory(), fragmentWeakReference.get().getActivity())));

        } else if (holder instanceof ReplyListAdapter.ContentHolder) {
            // Reply rows are bound in this branch for every non-head view type.
            final ReplyListAdapter.ContentHolder listHolder = (ReplyListAdapter.ContentHolder) holder;
            // Position 1, and position 2 when a best answer exists, get a top margin so each reply
            // section starts with a gap. All other rows are reset to zero because their views may
            // have been recycled from one of those rows.
            if (position == 1 || (position == 2 && postReplyList.HasAnswerFlag())) {
                ((ViewGroup.MarginLayoutParams) listHolder.itemView.getLayoutParams()).setMargins(
                        0,
                        listHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.padding_normal),
                        0,
                        0
                );
            } else {
                ((ViewGroup.MarginLayoutParams) listHolder.itemView.getLayoutParams()).setMargins(
                        0,
                        0,
                        0,
                        0
                );
            }

            // Both section labels are hidden first and shown again only for the first or best row,
            // since holders are reused across view types.
            listHolder.textReply.setVisibility(View.GONE);
            listHolder.textReplyNum.setVisibility(View.GONE);

            // On the first regular reply row, the reply count drops by one when a best answer
            // exists, because that answer is shown separately. For example, a total of 10 with a
            // best answer shows 9.
            if (getItemViewType(position) == VIEWTYPE_FIRST_CONTENT) {
                listHolder.textReply.setVisibility(View.VISIBLE);
                listHolder.textReply.setText(listHolder.itemView.getContext().getString(postReplyList.HasAnswerFlag() ? R.string.forum_post_reply_other : R.string.forum_post_reply));
                listHolder.textReplyNum.setVisibility(View.VISIBLE);
                if (!postReplyList.HasAnswerFlag())
                    listHolder.textReplyNum.setText(listHolder.itemView.getContext().getString(R.string.forum_flag_themecount, postReplyList.GetTotalCount()));
                else
                    listHolder.textReplyNum.setText(listHolder.itemView.getContext().getString(R.string.forum_flag_themecount, postReplyList.GetTotalCount() - 1));
            } else if (getItemViewType(position) == VIEWTYPE_BEST_CONTENT) {
                listHolder.textReply.setVisibility(View.VISIBLE);
                listHolder.textReply.setText(listHolder.itemView.getContext().getString(R.string.forum_post_reply_best));
                listHolder.textReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswerbest, 0, 0, 0);
            }

            // getItem resolves the list index for this position. The adapter registers as the
            // reply's second listener so like and delete results for the reply return here, and
            // Refresh loads the reply's fields.
            final TPostReplyItem reply = getItem(position);
            reply.SetListener(null, this);
            reply.Refresh();

            // Cached second-level replies are loaded from the database when fewer are loaded than
            // the reply reports. This covers none loaded while some exist, or one loaded while
            // more than one exist; for example, 1 loaded and 3 reported triggers the cache load.
            if ((reply.GetItemCount() == 0 && reply.GetSecondReplyCount() > 0)
                    || (reply.GetItemCount() == 1 && reply.GetSecondReplyCount() > 1)) {
                reply.GetCacheFromDb();
            }

            // The reply author's record is loaded by UID for the avatar, name and level shown on
            // this row.
            TPersonItem personItem = new TPersonItem();
            personItem.SetID(reply.GetReplyUID());
            personItem.Refresh();
            listHolder.imageLeft.setImageURI(Uri.parse(personItem.GetIcon()));
            listHolder.textReplyName.setText(personItem.GetFullname());

            //设置讲师类别与等级
            listHolder.lecturerCategory.setText(reply.GetCategory() + (TextUtils.isEmpty(reply.GetGrade()) ? "" : ("・" + reply.GetGrade())));
            listHolder.lecturerCategory.setVisibility(TextUtils.isEmpty(reply.GetCategory().trim()) ? View.GONE : View.VISIBLE);
            listHolder.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(
                    CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(reply.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable) listHolder.lecturerCategory.getBackground()).setStroke(
                    fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width),
                    fragmentWeakReference.get().getActivity().getResources().getColor(
                            CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(reply.GetCategory(), fragmentWeakReference.get().getActivity())));

            if (TextUtils.isEmpty(personItem.GetLevel())) {
                listHolder.textLv.setVisibility(View.GONE);
            } else {
                listHolder.textLv.setVisibility(View.VISIBLE);
                listHolder.textLv.setText(personItem.GetLevel());
            }

            listHolder.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), reply.GetDesc()));
            //初始化二级回复的3条内容， 赋值
            listHolder.textSecond3layout.setVisibility(View.GONE);
            listHolder.textSecond2layout.setVisibility(View.GONE);
            listHolder.layoutSecond.setVisibility(View.GONE);
            if(reply.GetItemCount() > 0){
                listHolder.layoutSecond.setVisibility(View.VISIBLE);
                TSecondReplyItem secondReplyItem = (TSecondReplyItem)reply.GetItem(0);
                listHolder.textSecond1leftimage.setImageURI(Uri.parse(secondReplyItem.GetReplyUsericon()));
                listHolder.textSecond1name.setText(secondReplyItem.GetReplyFullname());
                // The author icon is shown only when the second-level reply's username equals the
                // post author's and is not the anonymous username resource. Anonymous replies
                // never get the mark, even if authorUsername matches.
                if (secondReplyItem.GetReplyUsername().equals(authorUsername) &&
                        !secondReplyItem.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity))) {
                    listHolder.textSecond1owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                } else {
                    listHolder.textSecond1owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                listHolder.textSecond1.setText(Utils.getNewSecondSpannable(secondReplyItem.GetDesc(),
                        Utils.convertTimeRules(secondReplyItem.GetPubdate(), new WeakReference<Context>(listHolder.itemView.getContext())),
                        fragmentWeakReference.get().getActivity()));

                if(reply.GetItemCount() > 1){
                    listHolder.textSecond2layout.setVisibility(View.VISIBLE);
                    secondReplyItem = (TSecondReplyItem)reply.GetItem(1);
                    listHolder.textSecond2leftimage.setImageURI(Uri.parse(secondReplyItem.GetReplyUsericon()));
                    listHolder.textSecond2name.setText(secondReplyItem.GetReplyFullname());
                    if (secondReplyItem.GetReplyUsername().equals(authorUsername) &&
                            !secondReplyItem.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity))) {
                        listHolder.textSecond2owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                    } else {
                        listHolder.textSecond2owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    listHolder.textSecond2.setText(Utils.getNewSecondSpannable(secondReplyItem.GetDesc(),
                            Utils.convertTimeRules(secondReplyItem.GetPubdate(), new WeakReference<Context>(listHolder.itemView.getContext())),
                            fragmentWeakReference.get().getActivity()));
                    if(reply.GetItemCount() > 2){
                        listHolder.textSecond3layout.setVisibility(View.VISIBLE);
                        secondReplyItem = (TSecondReplyItem)reply.GetItem(2);
                        listHolder.textSecond3leftimage.setImageURI(Uri.parse(secondReplyItem.GetReplyUsericon()));
                        listHolder.textSecond3name.setText(secondReplyItem.GetReplyFullname());
                        if (secondReplyItem.GetReplyUsername().equals(authorUsername) &&
                                !secondReplyItem.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity))) {
                            listHolder.textSecond3owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                        } else {
                            listHolder.textSecond3owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        listHolder.textSecond3.setText(Utils.getNewSecondSpannable(secondReplyItem.GetDesc(),
                                Utils.convertTimeRules(secondReplyItem.GetPubdate(), new WeakReference<Context>(listHolder.itemView.getContext())),
                                fragmentWeakReference.get().getActivity()));
                    }
                }
            }

            // The reply's publish time passes through convertTimeRules and is then placed in the
            // topic_dot3 format.
            listHolder.textPubdate.setText(listHolder.itemView.getContext().getString(R.string.topic_dot3,
                    Utils.convertTimeRules(reply.GetPubdate(), new WeakReference<Context>(listHolder.itemView.getContext()))
            ));

            //设置进入二级回复按钮的名称
            if(reply.GetSecondReplyCount() == 0){
                listHolder.textMoreSecond.setText(R.string.forum_reply_goto_second1);
            }
            else{
                listHolder.textMoreSecond.setText(fragmentWeakReference.get().getString(R.string.forum_reply_goto_second, reply.GetSecondReplyCount()));
            }

            // The click casts the fragment to CMPostNewPollFragment and hands it the reply's set
            // ID and reply ID, so this adapter requires that fragment type.
            listHolder.textMoreSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CMPostNewPollFragment)fragmentWeakReference.get()).initReplyObj(reply.GetSetID(), reply.GetID());
                }
            });

            // The reply's picture adapter is reused per holder as in the header, but with a 1.78
            // aspect ratio.
            PicAdapter picAdapter;
            if (listHolder.gridPic.getAdapter() == null) {
                picAdapter = new PicAdapter(reply.GetPictures(), listHolder.gridPic);
                listHolder.gridPic.setAdapter(picAdapter);
                listHolder.gridPic.setOnItemClickListener(picAdapter);
            }
            else {
                picAdapter = (PicAdapter)listHolder.gridPic.getAdapter();
            }

            picAdapter.setAspectRatio(1.78f);
            picAdapter.updatePics(reply.GetPictures(), listHolder.gridPic, true);

            if( picAdapter.getCount() == 0 ) {
                listHolder.gridPic.setVisibility( View.GONE);

            } else {
                listHolder.gridPic.setVisibility( View.VISIBLE);
            }

            // As in the header, a liked reply's like view is disabled and not clickable, and shows
            // its count as plain text.
            listHolder.textZan.setText(String.valueOf(reply.GetLikeCount()));
            listHolder.textZan.setEnabled(!reply.GetIsLiked());
            listHolder.textZan.setClickable(!reply.GetIsLiked());
            listHolder.textZan.setSelected(reply.GetIsLiked());
            listHolder.textZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply.Like();
                }
            });

            // Deleting a reply confirms first, then shows a wait dialog whose cancel cancels the
            // reply's request, then starts DeleteReply.
            listHolder.textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createAlertDialog(listHolder.itemView.getContext())
                            .setMessage(R.string.forum_reply_delete_msg)
                            .setPositiveButton(R.string.forum_post_delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //加等待框
                                            fragmentWeakReference.get().startWait(listHolder.itemView.getContext().getString(R.string.forum_publishing),
                                                    new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            reply.Cancel();
                                                        }
                                                    });
                                            reply.DeleteReply();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null).create().show();
                }
            });

            // Marking the best answer confirms first, then shows a wait dialog whose cancel
            // cancels the list's request. The project ID is sent only when the project test on
            // mFlag and mFlagID passes; otherwise an empty string is sent.
            listHolder.setBestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createAlertDialog(listHolder.itemView.getContext())
                            .setMessage(R.string.forum_reply_set_best)
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //加等待框
                                            fragmentWeakReference.get().startWait(listHolder.itemView.getContext().getString(R.string.forum_publishing),
                                                    new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            postReplyList.Cancel();
                                                        }
                                                    });
                                            postReplyList.SetBestAnswer(postItem.GetID(), reply.GetID(), !TextUtils.isEmpty(mFlag) && !TextUtils.isEmpty(mFlagID) && mFlag.equalsIgnoreCase("project") ? mFlagID : "");
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null).create().show();
                }
            });

            // Both the post author and the reply author are looked up to decide which actions the
            // current user sees. INVISIBLE, rather than GONE, keeps the buttons' space in the row.
            TPersonItem postAuthorItem = new TPersonItem();
            postAuthorItem.SetID(postItem.GetAuthorUID());
            postAuthorItem.Refresh();

            TPersonItem replyAuthorItem = new TPersonItem();
            replyAuthorItem.SetID(reply.GetReplyUID());
            replyAuthorItem.Refresh();

            // For the post's own author: their own replies show delete only. Other people's
            // replies show delete and set-best while no best answer exists. Once one exists, a
            // reply whose answer flag is not 1 shows delete only.
            if (postAuthorItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                //主体是自己
                if (replyAuthorItem.GetUsername().equals(postAuthorItem.GetUsername())) {
                    //回复者是主体，为自己
                    listHolder.textDelete.setVisibility(View.VISIBLE);
                    listHolder.setBestBtn.setVisibility(View.INVISIBLE);
                } else {
                    //回复者不是主体
                    if (postReplyList != null && !postReplyList.HasAnswerFlag()) {
                        listHolder.textDelete.setVisibility(View.VISIBLE);
                        listHolder.setBestBtn.setVisibility(View.VISIBLE);
                    } else {
                        if (reply.GetAnswerflag() != 1) {
                            listHolder.textDelete.setVisibility(View.VISIBLE);
                            listHolder.setBestBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                // For any other user: delete shows only on their own reply whose answer flag is
                // not 1, and set-best never shows.
                if (replyAuthorItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())
                        && reply.GetAnswerflag() != 1) {
                    listHolder.textDelete.setVisibility(View.VISIBLE);
                    listHolder.setBestBtn.setVisibility(View.INVISIBLE);
                } else {
                    listHolder.textDelete.setVisibility(View.INVISIBLE);
                    listHolder.setBestBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Position 0 is the header and yields null. When a best answer exists, position 1 gets a new
     * item filled with it, and later positions map to list index position-2; otherwise the index
     * is position-1. For example, with a best answer, position 3 reads list index 1.
     */
    public TPostReplyItem getItem(int position) {
        if( position == 0 )
            return null;

        if (position == 1 && postReplyList.HasAnswerFlag()) {
            TPostReplyItem replyItem = new TPostReplyItem();
            postReplyList.GetHasFlagAnswerItem(replyItem);
            return replyItem;
        } else {
            TPostReplyItem postReplyItem = postReplyList.get(postReplyList.HasAnswerFlag() ? (position-2) : (position-1));
            postReplyList.Refresh(postReplyItem);

            return postReplyItem;
        }
    }

    /**
     * Returns 0 until the post has a title. After that it counts the header, every list reply and
     * one extra row when a best answer exists; for example, 5 replies plus a best answer give 7.
     */
    @Override
    public int getItemCount() {
        if( postItem == null || TextUtils.isEmpty(postItem.GetTitle())) {
            return 0;
        } else{
            return postReplyList == null ? 1 : (1 + postReplyList.size() + (postReplyList.HasAnswerFlag() ? 1 : 0));
        }
    }

    /**
     * Position 0 is the head. Position 1 is the best row when a best answer exists and the first
     * regular row otherwise. Position 2 is the first regular row only when a best answer exists.
     * Every later position is plain content.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEWTYPE_HEAD;
        } else {
            if (position == 1) {
                if (postReplyList.HasAnswerFlag()) {
                    return VIEWTYPE_BEST_CONTENT;
                } else {
                    return VIEWTYPE_FIRST_CONTENT;
                }

            } else if (position == 2) {
                if( postReplyList.HasAnswerFlag() ) {
                    return VIEWTYPE_FIRST_CONTENT;
                } else {
                    return VIEWTYPE_CONTENT;
                }

            } else {
                return VIEWTYPE_CONTENT;
            }
        }
    }

    /**
     * Returns early when the fragment's view is gone. The post is refreshed on every result.
     * REQUEST_TO_SECOND with OK reloads the list, and code 10 (the edit dialog) with OK
     * re-requests the post info. The redraw is posted to the fragment view.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (fragmentWeakReference.get().getView() == null) {
            return;
        }
        postItem.Refresh();
        if (requestCode == REQUEST_TO_SECOND) {
            if (resultCode == Activity.RESULT_OK) {
                recyclerViewWeakReference.get().refreshData();
            }
        }
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                postItem.RequestInfo();
            }
        }
        fragmentWeakReference.get().getView().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Progress is ignored; only the finish callback updates the screen.
     */
    @Override
    public void OnUpdateDataProgress(int badFileCount) {

    }

    /**
     * Runs when a list or post-info load completes. authorUsername is re-read when the author UID
     * is known, so second-level author marks work even if the constructor skipped the lookup. The
     * list total is saved as the post's reply count only when mKey is exactly "". Then the list's
     * loading state is finished with rtn, rows are redrawn and the result message is shown.
     */
    @Override
    public void OnUpdateDataFinish(int rtn) {
        if (fragmentWeakReference.get().getView() == null) {
            return;
        }

        if(!TextUtils.isEmpty(postItem.GetAuthorUID())){
            TPersonItem authoritem = new TPersonItem();
            authoritem.SetID(postItem.GetAuthorUID());
            authoritem.Refresh();
            authorUsername = authoritem.GetUsername();
        }

        if( "".equals(mKey) ) {
            postItem.SetReplyCount(postReplyList.GetTotalCount());
            postItem.Update();
        }

        recyclerViewWeakReference.get().finishLoad(rtn);

        notifyDataSetChanged();
        fragmentWeakReference.get().showCallbackMsg(rtn);
    }

    /**
     * Closes the wait dialog. On rtn 0 the post is marked resolved and saved, the list reloads and
     * the rows redraw. The callback message is shown for any rtn.
     */
    @Override
    public void OnRequestFinish(int rtn) {
        if (fragmentWeakReference.get().getView() == null) {
            return;
        }
        fragmentWeakReference.get().cancelWait();
        if (rtn == 0) {
            if (postItem != null) {
                postItem.SetIsResolved(true);
                postItem.Update();
            }
            recyclerViewWeakReference.get().refreshData();
            notifyDataSetChanged();
        }
        fragmentWeakReference.get().showCallbackMsg(rtn);
    }

    /**
     * Shows a success toast per event type when rtn is 0: delete also reloads the list, while like
     * and pay redraw the rows. Pay failure -39, and -26 for any event, store a specific message in
     * the fragment's toastStr before showCallbackMsg is called. The wait dialog is closed for
     * every event.
     */
    @Override
    public void OnRating(int eType, int rtn) {
        if (fragmentWeakReference.get().getView() == null) {
            return;
        }

        if( (eType == 1124) ) {
            if( rtn == 0 ) {
                fragmentWeakReference.get().toastShow(R.string.forum_post_delete_success);
                recyclerViewWeakReference.get().refreshData();
            }

        } else if( (eType == 1131) ) {
            if( rtn == 0 ) {
                fragmentWeakReference.get().toastShow(R.string.forum_like_success);
                notifyDataSetChanged();
            }
        } else if(  (eType == 1132) ) {
            if( rtn == 0 ) {
                fragmentWeakReference.get().toastShow(R.string.forum_post_pay_success);
                notifyDataSetChanged();
            } else if( rtn == -39 ) {
                fragmentWeakReference.get().toastStr = fragmentWeakReference.get().getString(
                        R.string.forum_post_pay_error);
            }
        }

        if( rtn == -26 ) {
            fragmentWeakReference.get().toastStr = fragmentWeakReference.get().getString(R.string.forum_reply_not_exist);
        }

        fragmentWeakReference.get().cancelWait();
        fragmentWeakReference.get().showCallbackMsg(rtn);
    }

    /**
     * A non-empty key runs a reply search. Otherwise the post's own info is requested while
     * postRefreshed is false, and the reply list is requested once it is true.
     */
    @Override
    public void onRefresh() {
        if( mKey != null && mKey.length() > 0 ) {
            postReplyList.SearchReply(mKey);
        } else if(!postRefreshed) {
            postItem.RequestInfo();
        } else {
            postReplyList.RequestList();
        }
    }

    /**
     * Load-more always asks the reply list for its next page, and hasMore reports more pages until
     * the list says it has reached the end.
     */
    @Override
    public void onLoadMore() {
        postReplyList.RequestMore();
    }

    @Override
    public boolean hasMore() {
        return !postReplyList.IsEnd();
    }

    /**
     * The key takes effect on the next onRefresh. An empty string restores normal listing. A null
     * key also lists normally in onRefresh, but OnUpdateDataFinish then skips saving the reply
     * count, because it tests for exactly "".
     */
    public void setKey( String key ) {
        mKey = key;
    }


    /**
     * Looks up the header views once per inflated row. The vote count, option list and commit
     * button are looked up only when bPoll is true and stay null otherwise; onCreateViewHolder
     * always passes true.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageLeft;
        TextView textAuthorName;
        TextView lecturerCategory;
        TextView textAuthorDepart;
        TextView textLv;
        TextView textPubdate;
        TextView textReply;
        TextView textTitle;
        TextView textDesc;
        TextView textExpire;
        TextView textZan;
        TextView textFollow;
        TextView textShare;
        TextView btnAttention;
        GridView gridPic;
        TextView textPollCount;
        ListView listOption;
        Button btnCommit;
        LinearLayout forum_empty;
        RelativeLayout myourlayout;
        TextView deletemember;
        TextView delete;

        public HeadHolder(View itemView, boolean bPoll) {
            super(itemView);
            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            textAuthorName = (TextView) itemView.findViewById(R.id.textAuthorName);
            lecturerCategory = (TextView) itemView.findViewById(R.id.lecturerCategory);
            textAuthorDepart = (TextView) itemView.findViewById(R.id.textAuthorDepartment);
            textLv = (TextView) itemView.findViewById(R.id.textLv);
            textPubdate = (TextView) itemView.findViewById(R.id.textPubdate);
            textReply = (TextView) itemView.findViewById(R.id.textReply);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textDesc = (TextView) itemView.findViewById(R.id.textDesc);
            // Makes the post description selectable so its text can be copied.
            textDesc.setTextIsSelectable(true);
            textExpire = (TextView) itemView.findViewById(R.id.textExpireDate);
            textZan = (TextView) itemView.findViewById(R.id.textzan);
            textFollow = (TextView) itemView.findViewById(R.id.textfollow);
            textShare = (TextView) itemView.findViewById(R.id.textshare);
            btnAttention = (TextView) itemView.findViewById(R.id.btnAttention);
            gridPic = (GridView) itemView.findViewById(R.id.gridPic);

            if( bPoll ) {
                textPollCount = (TextView) itemView.findViewById(R.id.textPollCount);
                listOption = (ListView) itemView.findViewById(R.id.list);
                btnCommit = (Button) itemView.findViewById(R.id.btnCommit);
            }

            forum_empty = (LinearLayout)itemView.findViewById(R.id.forum_empty);
            myourlayout = (RelativeLayout) itemView.findViewById(R.id.myourlayout);
            deletemember = (TextView) itemView.findViewById(R.id.deletemember);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }
    }
}
