/*
 * Drives the post detail list: a header row for the post or poll, then an optional best-answer
 * row, then the loaded replies. All rows come from one CMPostReplyList keyed to the post's ID. The
 * adapter also implements the XRecyclerView refresh and load-more callbacks, and it is the
 * listener for the reply list, for each bound reply and for the dialog fragments it opens. Results
 * therefore come back through OnUpdateDataFinish, OnRequestFinish, OnRating and onFragmentResult,
 * and each of these rebinds rows. getItemCount, getItemViewType and getItem must agree on one
 * layout: a header at position 0 only when showHead is true, then the best reply when
 * HasAnswerFlag is set, then the replies in list order.
 */
package com.soldenor.mlplayer.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.ItemAdapter;
import com.soldenor.mlplayer.business.CMPostReplyList;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TPersonItem;
import com.soldenor.mlplayer.business.TPollOption;
import com.soldenor.mlplayer.business.TPostItem;
import com.soldenor.mlplayer.business.TPostReplyItem;
import com.soldenor.mlplayer.business.TSecondReplyItem;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.forum.CMPostReplyListFragment;
import com.soldenor.mlplayer.forum.CMPublishPostFragment;
import com.soldenor.mlplayer.forum.CMSecondReplyFragment;
import com.soldenor.mlplayer.hudong.FaceUtils;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * Besides binding rows, this adapter is the callback target for network work started from its
 * rows, so the same instance must stay attached to the list for results to show up.
 */
public class ReplyListAdapter extends RecyclerView.Adapter<XRecyclerView.ViewHolder> implements XRecyclerView.IXListViewListener, IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener, IMCommon.IMSimpleResultListener {
    /**
     * Request codes for startDialogFragmentForResult. onFragmentResult checks only
     * REQUEST_TO_SECOND, so the reply-list dialog opened with REUQEST_TO_REPLYLIST gets just the
     * common post refresh and rebind.
     */
    public static final int REUQEST_TO_REPLYLIST = 1;
    public static final int REQUEST_TO_SECOND = 2;

    /**
     * Two header layouts (plain and poll) and four reply variants. The reply variants share one
     * layout and differ only in the labels, margins and buttons that onBindViewHolder shows.
     */
    public static final int VIEW_TYPE_HEAD_POLL = 2;
    public static final int VIEWTYPE_HEAD = 1;
    public static final int VIEWTYPE_BEST_CONTENT = 3;
    public static final int VIEWTYPE_FIRST_CONTENT = 4;
    public static final int VIEWTYPE_CONTENT = 5;
    public static final int VIEWTYPE_CONTENT_EMPTY = 6;

    /**
     * Source of every reply row. It is created in the constructor and is never replaced.
     */
    private CMPostReplyList postReplyList = null;
    /**
     * Username of the post's author. It is empty until the constructor or OnUpdateDataFinish looks
     * it up, and until then no second-level reply gets the author badge.
     */
    String authorUsername = "";
    TPostItem postItem = null;
    /**
     * While false, onRefresh asks for the post's details instead of its replies. The constructors
     * set it to !showHead, so a list without a header goes straight to replies.
     */
    public boolean postRefreshed = false;
    /**
     * Both referents are dereferenced with get() and no null check on every bind and callback, so
     * the fragment and recycler view must outlive the adapter.
     */
    WeakReference<BaseFragment> fragmentWeakReference = null;
    WeakReference<XRecyclerView> recyclerViewWeakReference = null;
    /**
     * Search keyword. When non-empty, onRefresh searches replies, and OnUpdateDataFinish skips
     * writing the reply count back to the post.
     */
    private String mKey = "";
    /**
     * Context flag compared case-insensitively against "project" and "special". mFlagID goes with
     * it and is forwarded only when both are non-empty and the flag is "project".
     */
    private String mFlag = "";
    private String mFlagID = "";
    private boolean isFromSquare = false;
    /**
     * Bottom-sheet state. The listener, callback and adapter are built once on the first
     * showBottomSheetDialog call. The dialog is rebuilt on every call, and currItem is the reply
     * the open sheet acts on.
     */
    private BottomSheetDialogCustom sheetDialog = null;
    private DialogUtils.BottomSheetAdapter bottomSheetAdapter=null;
    private PaidAdapter paidAdapter=null;
    DialogUtils.BottomBindViewCallBack callBack=null;
    TPostReplyItem currItem=null;
    /**
     * Menu definitions for the bottom sheet. Each entry is a string resource id that is used both
     * as the button label and as the switch key when the button is pressed, so the arrays differ
     * only in which actions they offer.
     */
    int[] normalStrIds={R.string.replay, R.string.forum_like};
    /**
     * Full post-author menu. It is the sheet's initial set and is used for another user's reply
     * once a best answer exists and this reply is not it.
     */
    int[] authorStrIds={R.string.replay, R.string.forum_like, R.string.forum_post_pay, R.string.forum_post_delete};
    /**
     * Post-author menu for a reply that is already the best answer: no delete entry.
     */
    int[] authorStrIdsNoDel={R.string.replay, R.string.forum_like, R.string.forum_post_pay};
    /**
     * Post-author menu for the author's own reply: no pay entry.
     */
    int[] authorNoPaidStrIds={R.string.replay, R.string.forum_like, R.string.forum_post_delete};
    /**
     * Post-author menu for another user's reply while no best answer is set: it adds the set-best
     * entry.
     */
    int[] authorBestStrIds={R.string.replay, R.string.forum_like, R.string.forum_post_pay, R.string.forum_post_delete,R.string.bestreplay};
    /**
     * Menu for the current user's own reply on someone else's post, as long as that reply is not
     * the best answer.
     */
    int[] replyStrIds={R.string.replay, R.string.forum_like,R.string.forum_post_delete};

    /**
     * 是否显示详情
     */
    boolean showHead = false;

    /**
     * Binds the reply list to the post's ID and registers this adapter for the list's callbacks.
     * postItem must be non-null, because GetID is called on it without a check.
     */
    public ReplyListAdapter(TPostItem postItem, BaseFragment fragment, XRecyclerView recyclerView, boolean showHead, String flag, String flagId) {
        this.postItem = postItem;
        fragmentWeakReference = new WeakReference<>(fragment);
        recyclerViewWeakReference = new WeakReference<>(recyclerView);
        this.showHead = showHead;
        // With no header there are no post details to load first, so the first refresh goes
        // straight to replies.
        this.postRefreshed = !showHead;//不显示详情的时候不刷新主题详情。
        this.mFlag = flag;
        this.mFlagID = flagId;
        postReplyList = new CMPostReplyList();
        postReplyList.SetSetID(this.postItem.GetID());

        // From here on, list results arrive in OnUpdateDataFinish and action results in
        // OnRequestFinish or OnRating.
        postReplyList.SetListener(this,this);

        // getItemCount is non-zero only when the post already has a title, so the author's
        // username is looked up only for a post whose data is present.
        if (getItemCount() != 0) {
            TPersonItem person = new TPersonItem();
            person.SetID(this.postItem.GetAuthorUID());
            person.Refresh();
            authorUsername = person.GetUsername();
        }

    }

    /**
     * Same setup as the other constructor, plus isFromSquare, which lets the header title show the
     * recommended tag.
     */
    public ReplyListAdapter(TPostItem postItem, BaseFragment fragment, XRecyclerView recyclerView, boolean showHead,String flag,String flagId,boolean isFromSquare) {
        this.postItem = postItem;
        fragmentWeakReference = new WeakReference(fragment);
        recyclerViewWeakReference = new WeakReference(recyclerView);
        this.showHead = showHead;
        this.postRefreshed = !showHead;//不显示详情的时候不刷新主题详情。
        this.mFlag = flag;
        this.mFlagID = flagId;
        this.isFromSquare = isFromSquare;
        postReplyList = new CMPostReplyList();
        postReplyList.SetSetID(this.postItem.GetID());

        postReplyList.SetListener(this,this);

        if (getItemCount() != 0) {
            TPersonItem person = new TPersonItem();
            person.SetID(this.postItem.GetAuthorUID());
            person.Refresh();
            authorUsername = person.GetUsername();
        }

    }

    /**
     * Returns 0 whenever the post is missing or untitled, so nothing binds before the post data
     * arrives. Example with showHead true, a non-poll post, a best answer and 4 loaded replies: 1
     * + 1 + 4 = 6 rows.
     */
    @Override
    public int getItemCount() {
        if (postItem == null || TextUtils.isEmpty(postItem.GetTitle())) {
            return 0;
        }
        if (showHead) {
            // A poll post with a header shows only the header row, however many replies are
            // loaded.
            if (postItem.GetType().equals("poll")) {
                return 1;
            } else {
                if (postReplyList == null) {
                    return 1;
                }
                return 1 + (postReplyList.HasAnswerFlag() ? 1 : 0) + postReplyList.size();
            }
        }
        // Without a header the rows are the best-answer slot, if any, followed by the loaded
        // replies.
        return postReplyList.size() + (postReplyList.HasAnswerFlag() ? 1 : 0);
    }

    /**
     * Maps an adapter position to a reply. Position 0 with showHead yields null, because that row
     * is the header, and the best answer is returned as a freshly filled copy rather than a list
     * element.
     */
    public TPostReplyItem getItem(int pos) {
        if (showHead) {
            if (pos == 0) {
                return null;
            }
            if (pos == 1) {
                if (postReplyList.HasAnswerFlag()) {
                    // GetHasFlagAnswerItem fills a new object, so the best answer is rebuilt on
                    // every call and is not the same instance as its entry in the list.
                    TPostReplyItem best = new TPostReplyItem();
                    postReplyList.GetHasFlagAnswerItem(best);
                    return best;
                }
            }
            // Skips the header slot and the best slot. With a header and a best answer, position 3
            // maps to list index 3 - 1 - 1 = 1.
            TPostReplyItem infoItem = postReplyList.get(pos - 1 - (postReplyList.HasAnswerFlag() ? 1 : 0));
            // Each returned reply is refreshed through the list before it is handed out, so
            // callers get its current stored state.
            postReplyList.Refresh(infoItem);
            return infoItem;
        } else {
            if (pos == 0 ) {
                if (postReplyList.HasAnswerFlag()) {
                    TPostReplyItem best = new TPostReplyItem();
                    postReplyList.GetHasFlagAnswerItem(best);
                    return best;
                }
            }
            // Without a header only the best slot is skipped. With a best answer, position 2 maps
            // to index 1; without one, position 2 maps to index 2.
            TPostReplyItem infoItem = postReplyList
                    .get(pos - (postReplyList.HasAnswerFlag() ? 1 : 0));
            postReplyList.Refresh(infoItem);
            return infoItem;
        }
    }

    /**
     * Must match getItem's mapping. With a header and a best answer: 0 is the header, 1 the best
     * reply, 2 the first ordinary reply, 3 and on plain replies. Without a best answer the first
     * reply moves up one slot.
     */
    @Override
    public int getItemViewType(int position) {
        if (showHead) {
            if (position == 0) {
                if (postItem.GetType().equals("poll")) {
                    return VIEW_TYPE_HEAD_POLL;
                }
                return VIEWTYPE_HEAD;
            } else if (position == 1) {
                if (postReplyList.HasAnswerFlag()) {
                    return VIEWTYPE_BEST_CONTENT;
                }
                return VIEWTYPE_FIRST_CONTENT;
            } else if (position == 2 && postReplyList.HasAnswerFlag()) {
                return VIEWTYPE_FIRST_CONTENT;
            }
            return VIEWTYPE_CONTENT;
        } else {
            if (position == 0) {
                if (postReplyList.HasAnswerFlag()) {
                    return VIEWTYPE_BEST_CONTENT;
                }
                return VIEWTYPE_FIRST_CONTENT;
            } else if (position == 1 && postReplyList.HasAnswerFlag()) {
                return VIEWTYPE_FIRST_CONTENT;
            }
            return VIEWTYPE_CONTENT;
        }
    }

    /**
     * Only the two header types get their own layout. Every other type uses the reply layout and a
     * ContentHolder.
     */
    @Override
    public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //头部
        if (VIEWTYPE_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_topic_detail, parent, false);
            return new HeadHolder(view, false);
        } else if (VIEW_TYPE_HEAD_POLL == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_poll_detail, parent, false);
            // The flag makes HeadHolder look up the poll-only views. Only this type creates them,
            // and the poll branch in onBindViewHolder runs only for this same type.
            return new HeadHolder(view, true);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_forum_post_topic_reply, parent, false);
        return new ContentHolder(view);
    }

    /**
     * Binds either the post header or a reply row. Every branch sets each view's visibility, text
     * and listener explicitly, because holders are recycled and would otherwise keep another row's
     * state.
     */
    @Override
    public void onBindViewHolder(final XRecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = (HeadHolder) holder;
            // The author is loaded from storage on every header bind, so changes to name, icon or
            // level show up on the next rebind.
            TPersonItem personItem = new TPersonItem();
            personItem.SetID(postItem.GetAuthorUID());
            personItem.Refresh();
            //设置头像
            headHolder.imageLeft.setImageURI(Uri.parse(personItem.GetIcon()));
            //设置名字
            headHolder.textAuthorName.setText(personItem.GetFullname());

            headHolder.textAuthorDepart.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_dot, personItem.GetDepartment()));
            //等级
            if (TextUtils.isEmpty(personItem.GetLevel())) {
                headHolder.textLv.setVisibility(View.GONE);
            } else {
                headHolder.textLv.setVisibility(View.VISIBLE);
                headHolder.textLv.setText(personItem.GetLevel());
            }

            // Joins category and grade with the U+30FB middle dot when a grade exists. Category
            // "A" with grade "2" gives "A・2", and an empty grade gives just "A".
            headHolder.lecturerCategory.setText(postItem.GetCategory() + (TextUtils.isEmpty(postItem.GetGrade()) ? "" : "\u30fb" + postItem.GetGrade()));
            // Hidden when the category is blank after trimming, even though the text was already
            // set.
            headHolder.lecturerCategory.setVisibility(TextUtils.isEmpty(postItem.GetCategory().trim()) ? View.GONE : View.VISIBLE);
            headHolder.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(postItem.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable) headHolder.lecturerCategory.getBackground()).setStroke(fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width), fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(postItem.GetCategory(), fragmentWeakReference.get().getActivity())));

            //时间
            String date = Utils.convertTimeRules(postItem.GetPubDate(),new WeakReference<Context>(headHolder.itemView.getContext()));
            headHolder.textPubdate.setText(date);
            //赞
            headHolder.textZan.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_fabulous, postItem.GetLikeCount()));
            //已赞
            headHolder.textZan.setEnabled(!postItem.GetIsLiked());
            headHolder.textZan.setClickable(!postItem.GetIsLiked());
            headHolder.textZan.setSelected(postItem.GetIsLiked());
            //点击了点赞
            headHolder.textZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postItem.Like();
                }
            });
            //被关注人数
            headHolder.textFollow.setText(fragmentWeakReference.get().getActivity().getResources().getString(R.string.topic_follow, postItem.GetPv()));
            headHolder.textFollow.setSelected(postItem.GetAttention());
            //点击了关注。
            headHolder.textFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postItem.ToggleAttention();
                }
            });

            // Compares the author's username with the signed-in user's, trimming only the settings
            // side. The author sees the edit/delete bar and no follow button; everyone else sees
            // the reverse.
            if ( personItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())){ //是作者。
                headHolder.textFollow.setVisibility(View.GONE);
                headHolder.myourlayout.setVisibility(View.VISIBLE);
            }else {
                headHolder.textFollow.setVisibility(View.VISIBLE);
                headHolder.myourlayout.setVisibility(View.GONE);
            }


            // Opens the publish dialog for this post ID with request code 10. onFragmentResult
            // matches that code and re-fetches the post details on RESULT_OK.
            headHolder.deletemember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean isQie = false;
                    // isQie becomes true only when the flag is "project" and both the flag and its
                    // ID are non-empty. That picks the three-argument newInstance.
                    if (!TextUtils.isEmpty(mFlag) && !TextUtils.isEmpty(mFlagID)
                            && mFlag.equalsIgnoreCase("project")) {
                        isQie = true;
                    }
                    CMPublishPostFragment cmPublishPostFragment = isQie ? CMPublishPostFragment.newInstance(postItem.GetID(), mFlagID, isQie) : CMPublishPostFragment.newInstance(postItem.GetID(), mFlagID);
                    ((BaseActivity) fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(cmPublishPostFragment, 10, ReplyListAdapter.this);

                }
            });

            headHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createAlertDialog(fragmentWeakReference.get().getActivity())
                            .setMessage(R.string.forum_post_delete_msg)
                            .setPositiveButton(R.string.forum_post_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The wait dialog is shown before DeletePost starts.
                                    // Cancelling it calls postItem.Cancel, which is meant to stop
                                    // the request in flight.
                                    fragmentWeakReference.get().startWait(fragmentWeakReference.get().getActivity().getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            postItem.Cancel();
                                        }
                                    });
                                    postItem.DeletePost();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });
            //分享
            headHolder.textShare.setVisibility(View.GONE);
            headHolder.textShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(headHolder.itemView.getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
                }
            });


            //首先生成题目类型
            String titleStr = postItem.GetTitle();
            // A poll's title gets a bracketed multi-choice or single-choice suffix taken from the
            // fragment's strings.
            if (postItem.GetType().equals("poll")) {
                titleStr = (titleStr + "[" + ((postItem.GetIsMulti()) ? fragmentWeakReference.get().getString(R.string.topictype_mcq) : fragmentWeakReference.get().getString(R.string.topictype_single)) + "]");
            }
            SpannableStringBuilder headSpannable=new SpannableStringBuilder();
            // The recommended tag appears only when the list was opened with isFromSquare and the
            // post is flagged as recommended. The tag is an image span drawn over the tag text,
            // followed by spaces.
            if (isFromSquare && postItem.GetIsRecommend()){
                SpannableString spannableString=new SpannableString(fragmentWeakReference.get().getActivity().getResources().getString(R.string.xieyi_tuijian));
                Drawable hei2=fragmentWeakReference.get().getActivity().getResources().getDrawable(R.drawable.text_recommend_draw_border);
                PostListAdapter.MyTextIm each=new PostListAdapter.MyTextIm(fragmentWeakReference.get().getActivity(), hei2, R.color.lecturer_schedule_noreserve);
                spannableString.setSpan(each, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headSpannable.append(spannableString);
                CMGlobal.getCurrLang();
                // English gets a longer run of trailing spaces than other languages after the
                // recommended tag.
                if (CMGlobal.mCurrLang.equalsIgnoreCase("en") == true)
                    headSpannable.append("                  ");
                else
                    headSpannable.append("         ");
            }
            // The pinned tag uses the same span technique, with fixed padding for every language.
            if (postItem.GetIsTop()){
                SpannableString spannableString=new SpannableString(fragmentWeakReference.get().getActivity().getResources().getString(R.string.forum_flag_top));
                Drawable hei2=fragmentWeakReference.get().getActivity().getResources().getDrawable(R.drawable.text_top_draw_border);
                PostListAdapter.MyTextIm each=new PostListAdapter.MyTextIm(fragmentWeakReference.get().getActivity(), hei2, R.color.state_edit);
                spannableString.setSpan(each, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headSpannable.append(spannableString);

                headSpannable.append("         ");
            }
            // The reward badge: the text "img" is covered by the icon span at 0..3, and the number
            // is colored from index 4. A value of 20 gives "img 20  ", with the icon over "img"
            // and the color over "20" (4..6).
            if (postItem.GetValue() > 0) {
                String mine = String.valueOf(postItem.GetValue());
                String finre = "img" + " " + mine + "  ";

                SpannableString info = new SpannableString(finre);
                info.setSpan(new ItemAdapter.MyIm(fragmentWeakReference.get().getActivity(), R.drawable.ic_rewardintegral), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                info.setSpan(new ForegroundColorSpan(fragmentWeakReference.get().getActivity().getResources().getColor(R.color.text_important)), 4, 4 + mine.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headSpannable.append(info);
            }
            SpannableString title = new SpannableString(titleStr);
            headSpannable.append(title);
            headHolder.textTitle.setText(headSpannable);
            // Sets LinkMovementMethod so that any clickable spans in the title respond to taps.
            headHolder.textTitle.setMovementMethod(LinkMovementMethod.getInstance());

            //内容
            headHolder.textDesc.setVisibility(View.VISIBLE);
            // FaceUtils.addSpan turns the description into styled text before display. The header
            // description is selectable, as HeadHolder sets it.
            headHolder.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), postItem.GetDesc()));
            //沟通按钮状态。
            headHolder.btnAttention.setText(postItem.GetForumerAttention() ? R.string.qa_attention_checked : R.string.qa_attention_unchecked);
            headHolder.btnAttention.setSelected(postItem.GetForumerAttention());
            //设置图片
            PicAdapter picAdapter = null;
            // The grid's PicAdapter is created once per holder, then updated with this post's
            // pictures on later binds, so recycled headers don't stack adapters.
            if (headHolder.gridPic.getAdapter() == null) {
                picAdapter = new PicAdapter(postItem.GetPictures(), headHolder.gridPic);
                headHolder.gridPic.setAdapter(picAdapter);
                headHolder.gridPic.setOnItemClickListener(picAdapter);
            } else {
                picAdapter = (PicAdapter) headHolder.gridPic.getAdapter();
            }
            picAdapter.setAspectRatio(1.0f);
            picAdapter.updatePics(postItem.GetPictures(), headHolder.gridPic, true);


            // Hides the grid when the post has no pictures, so an empty grid takes no space.
            if (picAdapter.getCount() == 0) {
                headHolder.gridPic.setVisibility(View.GONE);
            } else {
                headHolder.gridPic.setVisibility(View.VISIBLE);
            }
            if ( personItem.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())){
                headHolder.btnAttention.setVisibility(View.GONE);
            }else {
                headHolder.btnAttention.setVisibility(View.VISIBLE);
            }
            //暂时屏蔽沟通
            headHolder.btnAttention.setVisibility(View.GONE);


            headHolder.btnAttention.setEnabled(true);
            headHolder.btnAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the button right after a tap so a second tap can't toggle again
                    // before the request ends. The next bind re-enables it.
                    v.setEnabled(false);
                    postItem.ToggleAttentionForumer();
                }
            });

            // The empty-state view shows when the header is the only row, which is also always the
            // case for a poll post with a header.
            if(getItemCount() > 1){
                headHolder.forum_empty.setVisibility(View.GONE);
            }else{
                headHolder.forum_empty.setVisibility(View.VISIBLE);
            }

            //投票
            if (getItemViewType(position) == VIEW_TYPE_HEAD_POLL) {
                for (int i = 0; i < postItem.GetItemCount(); i++) {
                    TPollOption option = (TPollOption) postItem.GetItem(i);
                    option.GetPollCount();
                }
                // Shows the poll's voter count and its expire date after the localized prefix.
                headHolder.textPollCount.setText(String.valueOf(postItem.GetPersonCount()));
                headHolder.textExpire.setText(fragmentWeakReference.get().getString(R.string.survey_stop_date)+postItem.GetExpireDate());
                //查看投票
                headHolder.btnReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      CMPostReplyListFragment fg=  CMPostReplyListFragment.newInstance(postItem.GetID(),mFlag,mFlagID);
                        ((BaseActivity) fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(fg, REUQEST_TO_REPLYLIST, ReplyListAdapter.this);
                    }
                });
                //投票
                if (postItem.GetIsMulti()) {
                    headHolder.listOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                } else {
                    headHolder.listOption.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
                OptionAdapter optionAdapter = null;
                // The OptionAdapter is reused per holder and gets the total voter count and this
                // post on every bind.
                if (headHolder.listOption.getAdapter() == null) {
                    optionAdapter = new OptionAdapter();
                    headHolder.listOption.setAdapter(optionAdapter);
                } else {
                    optionAdapter = (OptionAdapter) headHolder.listOption.getAdapter();
                }
                optionAdapter.updateTotalPoll(postItem.GetPersonCount());
                optionAdapter.setPostitem(postItem);
                // Clears the ListView's check state before restoring it from each option's stored
                // selection, so a recycled header can't keep another poll's choices.
                headHolder.listOption.clearChoices();
                // Fixes the option list's height at 300 pixels by writing straight into its layout
                // params.
                headHolder.listOption.getLayoutParams().height = 300;
                for (int pos = 0; pos < optionAdapter.getCount(); pos++) {
                    TPollOption option = (TPollOption) optionAdapter.getItem(pos);
                    option.Refresh();
                    if (option.GetIsSelected()) {
                        headHolder.listOption.setItemChecked(pos, true);
                    } else {
                        headHolder.listOption.setItemChecked(pos, false);
                    }
                }
                headHolder.btnCommit.setVisibility(View.VISIBLE);
                // After the vote or once the poll has expired, both the list and the button are
                // disabled. The "already voted" label wins when both are true.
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

                // Copies the ListView's check state into each option and saves it, whether or not
                // anything is checked. The vote is submitted only when at least one option is
                // checked; otherwise a toast asks for a choice.
                headHolder.btnCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = false;
                        for (int i = 0; i < postItem.GetItemCount(); i++) {
                            TPollOption option = (TPollOption) postItem.GetItem(i);
                            if (headHolder.listOption.isItemChecked(i)) {
                                option.SetIsSelected(true);
                                isChecked = true;
                            } else {
                                option.SetIsSelected(false);
                            }
                            option.Update();
                        }
                        if (!isChecked) {
                            fragmentWeakReference.get().toastShow(R.string.forum_poll_commit_empty);
                        } else {
                            // CommitPoll is started before the wait dialog appears. Cancelling the
                            // dialog calls postItem.Cancel.
                            postItem.CommitPoll();
                            fragmentWeakReference.get().startWait(R.string.forum_publishing, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    postItem.Cancel();
                                }
                            });
                        }
                    }
                });
            }
        } else if (holder instanceof ContentHolder) {
            ContentHolder contentHolder = (ContentHolder) holder;
            // Adds top padding only to the first reply row after the header or best row, so it
            // stands apart from what's above it. All other rows reset to zero, because recycled
            // holders keep old margins.
            if (showHead) {
                if (position == 1 || (position == 2 && postReplyList.HasAnswerFlag())) {
                    ((ViewGroup.MarginLayoutParams) contentHolder.itemView.getLayoutParams()).setMargins(0, contentHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.padding_normal), 0, 0);
                } else {
                    ((ViewGroup.MarginLayoutParams) contentHolder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
                }

            } else {
                // Without a header, position 0 gets no margin. Only the first ordinary reply below
                // a best answer gets the gap.
                if (position == 1 && postReplyList.HasAnswerFlag()) {
                    ((ViewGroup.MarginLayoutParams) contentHolder.itemView.getLayoutParams()).setMargins(0, contentHolder.itemView.getResources().getDimensionPixelOffset(R.dimen.padding_normal), 0, 0);
                }else{
                    ((ViewGroup.MarginLayoutParams) contentHolder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }

            // The section label and reply count are hidden by default and shown again only on the
            // first-reply or best row.
            contentHolder.textReply.setVisibility(View.GONE);
            contentHolder.textReplyNum.setVisibility(View.GONE);
            if (getItemViewType(position) == VIEWTYPE_FIRST_CONTENT) {
                // Without a header and without a best answer, the first row gets no section label.
                // Otherwise it is labeled "other replies" when a best answer exists and plain
                // "replies" when none does.
                if (showHead || postReplyList.HasAnswerFlag()) {
                    contentHolder.textReply.setVisibility(View.VISIBLE);
                    contentHolder.textReply.setText(contentHolder.itemView.getContext().getString(postReplyList.HasAnswerFlag() ? R.string.forum_post_reply_other : R.string.forum_post_reply));
                    contentHolder.textReplyNum.setVisibility(View.VISIBLE);
                    if(!postReplyList.HasAnswerFlag() ){
                        contentHolder.textReplyNum.setText(contentHolder.itemView.getContext().getString(R.string.forum_flag_themecount,postReplyList.GetTotalCount()));
                    }else{
                        // The best answer is counted in the total, so it is subtracted when it has
                        // its own row. A total of 8 with a best answer shows 7.
                        contentHolder.textReplyNum.setText(contentHolder.itemView.getContext().getString(R.string.forum_flag_themecount,(postReplyList.GetTotalCount() - 1)));
                    }

                }
            } else if (getItemViewType(position) == VIEWTYPE_BEST_CONTENT) {
                contentHolder.textReply.setVisibility(View.VISIBLE);
                contentHolder.textReply.setText(contentHolder.itemView.getContext().getString(R.string.forum_post_reply_best));
                // Marks the best row with its icon beside the label.
                contentHolder.textReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qaanswerbest, 0, 0, 0);
            }

            // The reply for this row, with the header and best slots already accounted for. It
            // can't be null here, because only position 0 with showHead returns null and that
            // position is always a header holder.
            final TPostReplyItem reply = getItem(position);
            // Makes this adapter the reply's listener, so like and delete results for this row
            // reach OnRating.
            reply.SetListener(null, this);

            reply.Refresh();

            // Reads cached second-level replies when fewer are loaded than the preview can show.
            // For example, 0 loaded of 3 known, or 1 loaded of 2 known. && binds tighter than ||,
            // so these are two separate cases.
            if (reply.GetItemCount() == 0 && reply.GetSecondReplyCount() > 0 || reply.GetItemCount() == 1 && reply.GetSecondReplyCount() > 1) {
                reply.GetCacheFromDb();
            }

            TPersonItem replyPerson = new TPersonItem();
            replyPerson.SetID(reply.GetReplyUID());
            replyPerson.Refresh();
            //头像
            contentHolder.imageLeft.setImageURI(Uri.parse(replyPerson.GetIcon()));
            //名字
            contentHolder.textReplyName.setText(replyPerson.GetFullname());

            //JobCategory
            contentHolder.lecturerCategory.setText(reply.GetCategory() + (TextUtils.isEmpty(reply.GetGrade()) ? "" : "\u30fb" + reply.GetGrade()));
            // Same category badge rules as the header: the middle-dot join, hidden when blank, and
            // border and text in the category color.
            contentHolder.lecturerCategory.setVisibility(TextUtils.isEmpty(reply.GetCategory().trim()) ? View.GONE : View.VISIBLE);
            contentHolder.lecturerCategory.setTextColor(fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(reply.GetCategory(), fragmentWeakReference.get().getActivity())));
            ((GradientDrawable) contentHolder.lecturerCategory.getBackground()).setStroke(fragmentWeakReference.get().getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_width), fragmentWeakReference.get().getActivity().getResources().getColor(CMLecturerQualificationListFragment.CMLecturerQualificationInnerFragment.getCategoryColor(reply.GetCategory(), fragmentWeakReference.get().getActivity())));

            //等级
            if (TextUtils.isEmpty(replyPerson.GetLevel())) {
                contentHolder.textLv.setVisibility(View.GONE);
            } else {
                contentHolder.textLv.setVisibility(View.VISIBLE);
                contentHolder.textLv.setText(replyPerson.GetLevel());
            }

            //内容
            contentHolder.textDesc.setText(FaceUtils.getInstance(fragmentWeakReference.get().getActivity()).addSpan(fragmentWeakReference.get().getActivity(), reply.GetDesc()));

            //二级回复
            contentHolder.textSecond3layout.setVisibility(View.GONE);
            contentHolder.textSecond2layout.setVisibility(View.GONE);
            contentHolder.layoutSecond.setVisibility(View.GONE);
            if (reply.GetItemCount() > 0) {
                //最后形式：张三：内容 时间
                contentHolder.layoutSecond.setVisibility(View.VISIBLE);
                final TSecondReplyItem secondReplyItem1 = (TSecondReplyItem) reply.GetItem(0);

                //设置头像
                contentHolder.textSecond1leftimage.setImageURI(Uri.parse(secondReplyItem1.GetReplyUsericon()));
                //名字
                contentHolder.textSecond1name.setText(secondReplyItem1.GetReplyFullname());

               // The author badge appears only when the second-level replier's username matches
               // the post author's and isn't the anonymous placeholder username. If authorUsername
               // is still empty, only an empty username would match.
               if (secondReplyItem1.GetReplyUsername().equals(authorUsername)&&(!secondReplyItem1.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity)))) {
                    contentHolder.textSecond1owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                } else {
                    contentHolder.textSecond1owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                String dateText = Utils.convertTimeRules(secondReplyItem1.GetPubdate(),new WeakReference<Context>(contentHolder.itemView.getContext()));
                // Utils.getNewSecondSpannable combines the reply text with its relative time into
                // one styled line.
                contentHolder.textSecond1.setText(Utils.getNewSecondSpannable(secondReplyItem1.GetDesc(), dateText, fragmentWeakReference.get().getActivity()));
                if (reply.GetItemCount() > 1) { contentHolder.textSecond2layout.setVisibility(View.VISIBLE);
                    final TSecondReplyItem secondReplyItem2 = (TSecondReplyItem) reply.GetItem(1);
                    //设置头像
                    contentHolder.textSecond2leftimage.setImageURI(Uri.parse(secondReplyItem2.GetReplyUsericon()));
                    //名字
                    contentHolder.textSecond2name.setText(secondReplyItem2.GetReplyFullname());

                    if (secondReplyItem2.GetReplyUsername().equals(authorUsername)&&(!secondReplyItem2.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity)))) {
                        contentHolder.textSecond2owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                    } else {
                        contentHolder.textSecond2owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    String dateText2 = Utils.convertTimeRules(secondReplyItem2.GetPubdate(),new WeakReference<Context>(contentHolder.itemView.getContext()));
                    contentHolder.textSecond2.setText(Utils.getNewSecondSpannable(secondReplyItem2.GetDesc(), dateText2, fragmentWeakReference.get().getActivity()));
                    if (reply.GetItemCount() > 2) {contentHolder.textSecond3layout.setVisibility(View.VISIBLE);
                        final TSecondReplyItem secondReplyItem3 = (TSecondReplyItem) reply.GetItem(2);
                        //设置头像
                        contentHolder.textSecond3leftimage.setImageURI(Uri.parse(secondReplyItem3.GetReplyUsericon()));
                        //名字
                        contentHolder.textSecond3name.setText(secondReplyItem3.GetReplyFullname());

                        if (secondReplyItem3.GetReplyUsername().equals(authorUsername)&&(!secondReplyItem3.GetReplyUsername().equals(fragmentWeakReference.get().getString(R.string.pref_username_anonymity)))) {
                            contentHolder.textSecond3owner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forum_author, 0, 0, 0);
                        } else {
                            contentHolder.textSecond3owner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        String dateText3 = Utils.convertTimeRules(secondReplyItem3.GetPubdate(),new WeakReference<Context>(contentHolder.itemView.getContext()));
                        contentHolder.textSecond3.setText(Utils.getNewSecondSpannable(secondReplyItem3.GetDesc(), dateText3, fragmentWeakReference.get().getActivity()));
                    }
                }
            }

            //发布日期
            String dateText = Utils.convertTimeRules(reply.GetPubdate(),new WeakReference<Context>(contentHolder.itemView.getContext()));
            // The reply's own time, made relative to now by convertTimeRules and placed in the
            // topic_dot3 format.
            contentHolder.textPubdate.setText(contentHolder.itemView.getContext().getString(R.string.topic_dot3, dateText));

            //全部的二级评论
            if (reply.GetSecondReplyCount() == 0) {
                contentHolder.textMoreSecond.setText(R.string.forum_reply_goto_second1);
            } else {
                contentHolder.textMoreSecond.setText(fragmentWeakReference.get().getString(R.string.forum_reply_goto_second, reply.GetSecondReplyCount()));
            }
            contentHolder.textMoreSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CMPostInfoFragment)(fragmentWeakReference.get())).initReplyObj(reply.GetSetID(),reply.GetID());
                }
            });

            //设置图片
            PicAdapter picAdapter = null;
            // Same per-holder PicAdapter reuse as the header, but reply pictures use a 1.78 aspect
            // ratio instead of the header's 1.0.
            if (contentHolder.gridPic.getAdapter() == null) {
                picAdapter = new PicAdapter(reply.GetPictures(), contentHolder.gridPic);
                contentHolder.gridPic.setAdapter(picAdapter);
                contentHolder.gridPic.setOnItemClickListener(picAdapter);
            } else {
                picAdapter = (PicAdapter) contentHolder.gridPic.getAdapter();
            }
            picAdapter.setAspectRatio(1.78f);
            picAdapter.updatePics(reply.GetPictures(), contentHolder.gridPic, true);

            if (picAdapter.getCount() == 0) {
                contentHolder.gridPic.setVisibility(View.GONE);
            } else {
                contentHolder.gridPic.setVisibility(View.VISIBLE);
            }

            //赞
            contentHolder.textZan.setText(String.valueOf(reply.GetLikeCount()));
            // A liked reply's like button is disabled and selected. reply.Like reports back
            // through OnRating, which rebinds on success.
            contentHolder.textZan.setEnabled(!reply.GetIsLiked());
            contentHolder.textZan.setClickable(!reply.GetIsLiked());
            contentHolder.textZan.setSelected(reply.GetIsLiked());
            contentHolder.textZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply.Like();
                }
            });

            contentHolder.textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The confirm dialog starts the wait before DeleteReply. Cancelling the wait
                    // cancels the reply's request, and success arrives in OnRating and triggers a
                    // full reload.
                    DialogUtils.createAlertDialog(contentHolder.itemView.getContext())
                            .setMessage(R.string.forum_reply_delete_msg)
                            .setPositiveButton(R.string.forum_post_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fragmentWeakReference.get().startWait(contentHolder.itemView.getContext().getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            reply.Cancel();
                                        }
                                    });
                                    reply.DeleteReply();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });

            contentHolder.setBestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets this reply as the post's best answer. The flag ID is passed only for
                    // "project" lists and an empty string otherwise, and the outcome arrives
                    // through the list's OnRequestFinish.
                    DialogUtils.createAlertDialog(contentHolder.itemView.getContext())
                            .setMessage(R.string.forum_reply_set_best)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fragmentWeakReference.get().startWait(contentHolder.itemView.getContext().getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            postReplyList.Cancel();
                                        }
                                    });
                                    postReplyList.SetBestAnswer(postItem.GetID(), reply.GetID(), !TextUtils.isEmpty(mFlag) && !TextUtils.isEmpty(mFlagID)
                                            && mFlag.equalsIgnoreCase("project") ? mFlagID : "");
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });


            // The post author and this reply's author are both re-read here to decide which action
            // buttons this row shows.
            TPersonItem author = new TPersonItem();
            author.SetID(postItem.GetAuthorUID());
            author.Refresh();

            TPersonItem rPerson = new TPersonItem();
            rPerson.SetID(reply.GetReplyUID());
            rPerson.Refresh();
            // Both buttons start hidden, and each role rule below only turns them on.
            contentHolder.textDelete.setVisibility(View.GONE);
            contentHolder.setBestBtn.setVisibility(View.GONE);

            // The post's author may delete their own reply. For another user's reply they may
            // delete it and choose it as best while no best answer exists; after that, they may
            // delete any reply except the best one.
            if (author.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) { //帖主
                if (rPerson.GetUsername().equals(author.GetUsername())) {
                    contentHolder.textDelete.setVisibility(View.VISIBLE);
                } else {
                   if(postReplyList!=null&&!postReplyList.HasAnswerFlag()){
                        contentHolder.textDelete.setVisibility(View.VISIBLE);
                        contentHolder.setBestBtn.setVisibility(View.VISIBLE);
                    }else{
                       if (reply.GetAnswerflag() != 1) {
                           contentHolder.textDelete.setVisibility(View.VISIBLE);
                       }
                    }
                }
            } else {
                // Any other user may delete only their own reply, and only while it is not the
                // best answer.
                if (rPerson.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) {
                    if (reply.GetAnswerflag() != 1) {
                        contentHolder.textDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            //评论采纳
            if (getItemViewType(position) == VIEWTYPE_BEST_CONTENT) {
                contentHolder.setBestBtn.setVisibility(View.GONE);
                contentHolder.textDelete.setVisibility(View.GONE);
            }

            //专题楼层评论回复不可采纳不可删除
            if (!TextUtils.isEmpty(mFlag) && mFlag.equalsIgnoreCase("special")) {
                contentHolder.setBestBtn.setVisibility(View.GONE);
                contentHolder.textDelete.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A non-empty key switches onRefresh to searching. OnUpdateDataFinish writes the reply count
     * back only when the key is exactly "".
     */
    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public void onRefresh() {
        if (mKey != null && mKey.length() > 0) {
            postReplyList.SearchReply(mKey);
        } else {
            if (!postRefreshed) {
                postItem.RequestInfo();
            } else {
                if (!TextUtils.isEmpty(mFlag) && mFlag.equalsIgnoreCase("special")) {
                    postReplyList.RequestSpecialTopicList(mFlagID);
                } else {
                    postReplyList.RequestList();
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Asks the list for the next page. The result comes back through OnUpdateDataFinish like a
        // refresh does.
        postReplyList.RequestMore();
    }

    @Override
    public void OnUpdateDataProgress(int i) {

    }

    @Override
    public boolean hasMore() {
        // Tells XRecyclerView whether to keep offering load-more, based on the list's end marker.
        return !postReplyList.IsEnd();
    }

    @Override
    public void OnRequestFinish(int result) {
        // The request may finish after the fragment's view is torn down. In that case nothing is
        // touched, and the wait dialog is left to the fragment.
        if(fragmentWeakReference.get().getView()==null){ return;} //view被销毁过，异步这里不处理。
        fragmentWeakReference.get().cancelWait();
        if (result == 0) {
            if (postItem != null) {
                postItem.SetIsResolved(true);
                postItem.Update();
            }
            recyclerViewWeakReference.get().refreshData();
            notifyDataSetChanged();
        }
        fragmentWeakReference.get().showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        if(fragmentWeakReference.get().getView()==null){ return;}  //view被销毁过，异步这里不处理。
        // 重新获取帖子作者的用户名
        if (!TextUtils.isEmpty(postItem.GetAuthorUID())) {
            TPersonItem author = new TPersonItem();
            author.SetID(postItem.GetAuthorUID());
            author.Refresh();
            authorUsername = author.GetUsername();
        }
        // 如果用户输入关键字搜索，就不更新数据库了。
        if ("".equals(mKey)) {
            postItem.SetReplyCount(postReplyList.GetTotalCount());
            postItem.Update();
        }

        recyclerViewWeakReference.get().finishLoad(result);
        notifyDataSetChanged();
        fragmentWeakReference.get().showCallbackMsg(result);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        postItem.Refresh();
        if (requestCode == REQUEST_TO_SECOND && resultCode == Activity.RESULT_OK) {
            recyclerViewWeakReference.get().refreshData();
        }
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            postItem.RequestInfo();
        }
        notifyDataSetChanged();
    }

    @Override
    public void OnRating(int action, int result) {
        if(fragmentWeakReference.get().getView()==null){ return;}
        if (action == 1124) {
            if (result == 0) {
                fragmentWeakReference.get().toastShow(R.string.forum_post_delete_success);
                recyclerViewWeakReference.get().refreshData();
            }
        } else if(action == 1131){
            if (result == 0) {
                fragmentWeakReference.get().toastShow(R.string.forum_like_success);
                notifyDataSetChanged();
            }
        }else if(action == 1132){
            if (result == 0) {
                fragmentWeakReference.get().toastShow(R.string.forum_post_pay_success);
                notifyDataSetChanged();
            }else if(result == -39){
                // For action 1132, result -39 sets the fragment's pending toast text before
                // showCallbackMsg runs. The same is done for -26 below, whatever the action.
                fragmentWeakReference.get().toastStr = fragmentWeakReference.get().getString(R.string.forum_post_pay_error);//弹出也会显示准备弹出的提示语
            }
        }
        if(result == -26){
            fragmentWeakReference.get().toastStr = fragmentWeakReference.get().getString(R.string.forum_reply_not_exist);//弹出也会显示准备弹出的提示语
        }
        // The wait dialog is closed for every action and result, so the dialogs opened from delete
        // and pay always close when the callback arrives.
        fragmentWeakReference.get().cancelWait();
        fragmentWeakReference.get().showCallbackMsg(result);
    }

    /**
     * Views of the header row. The poll-only fields stay null unless the holder was built for the
     * poll layout.
     */
    public static class HeadHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageLeft;
        TextView textAuthorName;
        TextView textAuthorDepart;
        TextView textLv;
        TextView lecturerCategory;
        TextView textPubdate;
        TextView textReply;
        TextView textTitle;
        TextView textDesc;
        TextView textZan;
        TextView textFollow;
        TextView textShare;
        TextView btnAttention;
        GridView gridPic;
        TextView textPollCount;
        TextView textExpire;
        TextView btnReply;
        ListView listOption;
        Button btnCommit;
        LinearLayout forum_empty;

        RelativeLayout myourlayout;
        TextView deletemember;
        TextView delete;

        public HeadHolder(View itemView, boolean bHasVote) {
            super(itemView);
            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            textAuthorName = (TextView) itemView.findViewById(R.id.textAuthorName);
            textAuthorDepart = (TextView) itemView.findViewById(R.id.textAuthorDepartment);
            textLv = (TextView) itemView.findViewById(R.id.textLv);
            lecturerCategory = (TextView) itemView.findViewById(R.id.lecturerCategory);
            textPubdate = (TextView) itemView.findViewById(R.id.textPubdate);
            textReply = (TextView) itemView.findViewById(R.id.textReply);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textDesc = (TextView) itemView.findViewById(R.id.textDesc);
            // The post description is made selectable so that its text can be copied.
            textDesc.setTextIsSelectable(true);
            textZan = (TextView) itemView.findViewById(R.id.textzan);
            textFollow = (TextView) itemView.findViewById(R.id.textfollow);
            textShare = (TextView) itemView.findViewById(R.id.textshare);
            btnAttention = (TextView) itemView.findViewById(R.id.btnAttention);
            gridPic = (GridView) itemView.findViewById(R.id.gridPic);
            // Only the poll layout has these views, so the lookup is skipped otherwise. Poll
            // binding runs only for the view type that creates this holder with the flag set.
            if (bHasVote) {
                textPollCount = (TextView) itemView.findViewById(R.id.textPollCount);
                textExpire = (TextView) itemView.findViewById(R.id.textExpireDate);
                btnReply = (TextView) itemView.findViewById(R.id.btnReply);
                listOption = (ListView) itemView.findViewById(R.id.list);
                btnCommit = (Button) itemView.findViewById(R.id.btnCommit);
            }
            forum_empty = (LinearLayout)itemView.findViewById(R.id.forum_empty);

            myourlayout=(RelativeLayout)itemView.findViewById(R.id.myourlayout);
            deletemember=(TextView)itemView.findViewById(R.id.deletemember);
            delete=(TextView)itemView.findViewById(R.id.delete);

        }
    }

    /**
     * Views of one reply row, including three fixed preview slots for second-level replies.
     */
    public static class ContentHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView imageLeft;
        TextView textReplyName;
        TextView lecturerCategory;
        TextView textLv;
        TextView textPubdate;
        TextView textDesc;
        Button setBestBtn;
        TextView textReply;
        TextView textReplyNum;
        GridView gridPic;
        LinearLayout layoutSecond;
        RelativeLayout textSecond1layout;
        SimpleDraweeView textSecond1leftimage;
        TextView textSecond1name;
        TextView textSecond1owner;
        TextView textSecond1;
        RelativeLayout textSecond2layout;
        SimpleDraweeView textSecond2leftimage;
        TextView textSecond2name;
        TextView textSecond2owner;
        TextView textSecond2;
        RelativeLayout textSecond3layout;
        SimpleDraweeView textSecond3leftimage;
        TextView textSecond3name;
        TextView textSecond3owner;
        TextView textSecond3;
        TextView textMoreSecond;
        TextView textZan;
        TextView textDelete;


        public ContentHolder(View itemView) {
            super(itemView);
            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.leftimage);
            textReplyName = (TextView) itemView.findViewById(R.id.textReplyName);
            lecturerCategory = (TextView) itemView.findViewById(R.id.lecturerCategory);
            textLv = (TextView) itemView.findViewById(R.id.textLv);
            textPubdate = (TextView) itemView.findViewById(R.id.textPubdate);
            textDesc = (TextView) itemView.findViewById(R.id.textDesc);
            setBestBtn = (Button) itemView.findViewById(R.id.qadebest);
            textReply = (TextView) itemView.findViewById(R.id.textReply);
            textReplyNum = (TextView) itemView.findViewById(R.id.textReplyNum);
            gridPic = (GridView) itemView.findViewById(R.id.gridPic);
            layoutSecond = (LinearLayout) itemView.findViewById(R.id.layoutSecond);
            textSecond1layout = (RelativeLayout) itemView.findViewById(R.id.textSecond1layout);
            textSecond1leftimage = (SimpleDraweeView) itemView.findViewById(R.id.textSecond1leftimage);
            textSecond1name = (TextView) itemView.findViewById(R.id.textSecond1name);
            textSecond1owner = (TextView) itemView.findViewById(R.id.textSecond1owner);
            textSecond1 = (TextView) itemView.findViewById(R.id.textSecond1);
            textSecond2layout = (RelativeLayout) itemView.findViewById(R.id.textSecond2layout);
            textSecond2leftimage = (SimpleDraweeView) itemView.findViewById(R.id.textSecond2leftimage);
            textSecond2name = (TextView) itemView.findViewById(R.id.textSecond2name);
            textSecond2owner = (TextView) itemView.findViewById(R.id.textSecond2owner);
            textSecond2 = (TextView) itemView.findViewById(R.id.textSecond2);
            textSecond3layout = (RelativeLayout) itemView.findViewById(R.id.textSecond3layout);
            textSecond3leftimage = (SimpleDraweeView) itemView.findViewById(R.id.textSecond3leftimage);
            textSecond3name = (TextView) itemView.findViewById(R.id.textSecond3name);
            textSecond3owner = (TextView) itemView.findViewById(R.id.textSecond3owner);
            textSecond3 = (TextView) itemView.findViewById(R.id.textSecond3);
            textMoreSecond = (TextView) itemView.findViewById(R.id.textMoreSecond);
            textZan = (TextView) itemView.findViewById(R.id.textzan);
            textDelete = (TextView) itemView.findViewById(R.id.textdelete);

        }
    }

    /**
     * Shows an action sheet for one reply, with entries chosen by the current user's role. The
     * click listener, bind callback and adapter are built on the first call and capture that
     * call's context. Later calls reuse them, update only the entry set and currItem, and build a
     * new dialog.
     */
    private void showBottomSheetDialog(TPostReplyItem replyItem,Context context){
        if (sheetDialog==null){
            XRecyclerView.OnItemClickListener listener=new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // Switches on the string id stored for the tapped entry. Each action reads
                    // currItem at tap time, so it acts on whichever reply opened the sheet most
                    // recently.
                    switch(bottomSheetAdapter.getItem(position)){
                        case R.string.replay:
                            CMSecondReplyFragment fg=CMSecondReplyFragment.newInstance(currItem.GetSetID(),currItem.GetID());
                            ((BaseActivity)fragmentWeakReference.get().getActivity()).startDialogFragmentForResult(fg, REQUEST_TO_SECOND, ReplyListAdapter.this);
                            break;
                        case R.string.forum_like:
                            currItem.Like();
                            break;
                        case R.string.forum_post_pay:
                            if (paidAdapter==null){
                                // The pay adapter is created once with 5 and reset with init each
                                // time the pay dialog opens, so the amount picked earlier doesn't
                                // carry over.
                                paidAdapter=new PaidAdapter(5);
                            }
                            paidAdapter.init();
                            final TPersonItem postAuthor = new TPersonItem();
                            postAuthor.SetID(postItem.GetAuthorUID());
                            postAuthor.Refresh();
                            DialogUtils.createRecyclerDialogWithPaid(fragmentWeakReference.get().getActivity(), paidAdapter,5,postAuthor.GetIntegral())
                                    .setPositiveButton(R.string.forum_post_pay, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Does nothing when no amount is picked. Pays only
                                            // when the post author's points cover the chosen
                                            // amount and otherwise shows the pay error toast. The
                                            // points are read when the menu entry is tapped.
                                            if (paidAdapter.currIntegral == 0) {
                                                return;
                                            } else if (postAuthor.GetIntegral() < paidAdapter.currIntegral) {
                                                fragmentWeakReference.get().toastShow(R.string.forum_post_pay_error);
                                                return;
                                            }
                                            currItem.PaidIntegral(paidAdapter.currIntegral);

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                            break;
                        case R.string.forum_post_delete:
                            DialogUtils.createAlertDialog(context)
                                    .setMessage(R.string.forum_reply_delete_msg)
                                    .setPositiveButton(R.string.forum_post_delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fragmentWeakReference.get().startWait(context.getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    currItem.Cancel();
                                                }
                                            });
                                            currItem.DeleteReply();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                            break;
                        case R.string.bestreplay:
                            DialogUtils.createAlertDialog(context)
                                    .setMessage(R.string.forum_reply_set_best)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fragmentWeakReference.get().startWait(context.getString(R.string.forum_publishing), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    postReplyList.Cancel();
                                                }
                                            });
                                            postReplyList.SetBestAnswer(postItem.GetID(), currItem.GetID(), !TextUtils.isEmpty(mFlag) && !TextUtils.isEmpty(mFlagID)
                                                    && mFlag.equalsIgnoreCase("project") ? mFlagID : "");
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                            break;
                    }
                    // Every entry closes the sheet after starting its action or opening its
                    // follow-up dialog.
                    sheetDialog.dismiss();
                }
            };
            callBack=new DialogUtils.BottomBindViewCallBack() {
                @Override
                public void onBindViewHolder(DialogUtils.BottomSheetHolder bottomSheetHolder, int pos) {
                    // Resets the selected state first, because sheet buttons are recycled across
                    // entries. The like and pay cases then set enabled and selected explicitly.
                    bottomSheetHolder.btn.setSelected(false);
                    switch(bottomSheetAdapter.getItem(pos)){
                        case R.string.replay:
                            bottomSheetHolder.btn.setText(R.string.replay);
                            break;
                        case R.string.forum_like:
                            int count=currItem.GetLikeCount();
                            if (currItem.GetIsLiked()){
                                // The like label adds the count in parentheses only when it isn't
                                // zero. A reply with 3 likes shows the label followed by " (3)",
                                // and with 0 likes just the label.
                                bottomSheetHolder.btn.setText(context.getString(R.string.forum_liked)+(count==0?"":" ("+count+")"));
                                bottomSheetHolder.btn.setEnabled(false);
                                bottomSheetHolder.btn.setSelected(true);
                            }else{
                                bottomSheetHolder.btn.setText(context.getString(R.string.forum_like)+(count==0?"":" ("+count+")"));
                                bottomSheetHolder.btn.setEnabled(true);
                                bottomSheetHolder.btn.setSelected(false);
                            }
                            break;
                        case R.string.forum_post_pay:
                            int paidCount=currItem.GetPaidIntegral();
                            // Once a reply has been paid, the button shows the paid amount and is
                            // disabled, so it can't be paid a second time from the sheet.
                            if (paidCount>0){
                                bottomSheetHolder.btn.setText(context.getString(R.string.forum_post_paid,paidCount));
                                bottomSheetHolder.btn.setEnabled(false);
                                bottomSheetHolder.btn.setSelected(true);
                            }else{
                                bottomSheetHolder.btn.setText(R.string.forum_post_pay);
                                bottomSheetHolder.btn.setEnabled(true);
                                bottomSheetHolder.btn.setSelected(false);
                            }
                            break;
                        case R.string.forum_post_delete:
                            bottomSheetHolder.btn.setText(R.string.forum_post_delete);
                            break;
                        case R.string.bestreplay:
                            bottomSheetHolder.btn.setText(R.string.bestreplay);
                            break;
                    }
                }
            };
            // Starts with the full author menu. Every call then picks the real set through
            // updateStrId before showing the sheet.
            bottomSheetAdapter=new DialogUtils.BottomSheetAdapter(context,listener,authorStrIds,callBack);
        }
        sheetDialog=DialogUtils.createBottomSheetDialog(context,bottomSheetAdapter);
        // currItem is set before the sheet shows, and this adapter becomes the reply's listener,
        // so like, pay and delete results reach OnRating.
        currItem=replyItem;
        replyItem.SetListener(null, this);

        TPersonItem author = new TPersonItem();
        author.SetID(postItem.GetAuthorUID());
        author.Refresh();

        TPersonItem rPerson = new TPersonItem();
        rPerson.SetID(replyItem.GetReplyUID());
        rPerson.Refresh();

        // Same role rules as the row buttons: the post author, the reply's own author and everyone
        // else each get a different menu, and the best answer is never offered for deletion.
        if (author.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())) { //帖主
            if (rPerson.GetUsername().equals(author.GetUsername())) {
                bottomSheetAdapter.updateStrId(authorNoPaidStrIds);
            } else {
                if (postReplyList != null && !postReplyList.HasAnswerFlag()) {
                    bottomSheetAdapter.updateStrId(authorBestStrIds);
                } else {
                    bottomSheetAdapter.updateStrId(replyItem.GetAnswerflag()==1?authorStrIdsNoDel :authorStrIds);
                }
            }
        } else {
            if (rPerson.GetUsername().equals(CMSettings.GetInstance().GetRealUsername().trim())&& replyItem.GetAnswerflag()!=1) {
                bottomSheetAdapter.updateStrId(replyStrIds);
            }else{
                bottomSheetAdapter.updateStrId(normalStrIds);
            }
        }
        sheetDialog.show();
    }

}
