/*
 * Shows a course's comments in a list whose first row is a star-rating header (average score,
 * rating count and the user's own rating), followed by one row per comment with up to three reply
 * previews, a like button and an optional courseware link. The inner adapter drives loading: a
 * list refresh calls LoadComment, which creates the shared CMComment model and registers the
 * adapter as its data, send-result and like listener, and load-more asks that model for the next
 * page. Posting goes through the commit click listener, which checks the text and calls
 * SendComment; OnRequestFinish then reloads the first page and hands the running post count to the
 * host activity. The course item must be set through newInstance or setTClassItem before
 * onActivityCreated, which otherwise returns before wiring any views. Star ratings are sent
 * through the course item with the fragment itself as the rating listener.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * Acts as the result receiver for the reply-list dialog it opens (request code 1) and as the
 * rating listener for star commits made from the header row.
 */
public class CMCourseCommentFragment extends PageFragment
        implements AdapterView.OnItemClickListener, BaseActivity.OnFragmentResultListener,
        IMCommon.IMRatingListener {

    /**
     * Checked against the trimmed text in the commit listener; longer input is refused with a
     * toast rather than cut down.
     */
    private final static int COMMENT_MAX = 500; //最大字数

    private XRecyclerView mListComment = null; //评论tab列表
    private CousrseCommentAdapter mCommentAdapter = null;//适配器
    private LinearLayout rCommit = null; //发表容器

    /**
     * Shared comment model: created lazily by the adapter's LoadComment and then used by the
     * commit listener, onFragmentResult and onDestroyView; its entries are indexed from 0, one row
     * below their list position.
     */
    private CMComment mComment = null; //评论
    private EditText mEditComment = null; //评论输入
    private Button mBtnCommit = null; //提交按钮
    /**
     * Reset to 0 in onActivityCreated and raised by one after each successful post; the current
     * value is sent to the host activity as "commentCount" each time.
     */
    private int commentIndex = 0; //评论数量刷新 有增加评论就+1
    /**
     * Comment whose reply list is open; onFragmentResult writes it back into the model with Update
     * and then clears it.
     */
    TCommentItem updateItem = null;
    /**
     * Passed to finishLoad; set to false when this fragment is nested inside another
     * CMCourseCommentFragment.
     */
    boolean showIcon = true; //是否显示图标
    /**
     * Supplies the flag and ID for every list, post, like and star request, and the header's star
     * values.
     */
    private TClassItem mItem = null; //课程本身

    /**
     * Nothing shown here sets it to true; onActivityCreated loads only when it is true, and every
     * load path clears it.
     */
    boolean mNeedLoad = false; //是否需要重新加载
    boolean isFromTrain = false;
    String sLevelID = "";
    /**
     * When false, getItemCount keeps just the header row and hasMore reports no further pages, so
     * only the rating header is shown.
     */
    boolean isshownormal = true;  //Tab显示控制

    //提交评论
    private View.OnClickListener mCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so it closes even when the checks below reject the
            // input.
            CMGlobal.HideIME(getActivity(), mEditComment);
            // Whitespace-only text counts as empty here, although the TextWatcher enables the
            // button for any non-zero raw length.
            if (mEditComment.getText().toString().trim().length() == 0) {
                toastShow(getString(R.string.content_isempty));
                return;
            }

            if (mItem == null) {
                return;
            }

            if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
                toastShow(getString(R.string.content_over, COMMENT_MAX));
                return;
            }

            // SendComment returning true means a request was started, so only then is the wait
            // dialog shown; cancelling that dialog aborts the request. The outcome arrives in the
            // adapter's OnRequestFinish.
            if (mComment.SendComment(mItem.GetFlag(), mItem.GetID(), "",
                    mEditComment.getText().toString().trim(), false)) {

                startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mComment.Cancel();
                    }
                });
            }
        }
    };

    /**
     * The course item is kept in an instance field, not in the Bundle; only the two flags travel
     * in the arguments and are read back in onActivityCreated.
     */
    public static CMCourseCommentFragment newInstance(TClassItem item, boolean isFromTrain,
                                                      String levelid) {
        CMCourseCommentFragment fragment = new CMCourseCommentFragment();
        fragment.setTClassItem(item);
        Bundle args = new Bundle();
        args.putBoolean("isFromTrain", isFromTrain);
        args.putString("levelid", levelid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before the view exists rCommit is null, so only the field is stored. Afterwards, disabled
     * commenting turns off the empty view and pull-to-refresh and sets isshownormal false, which
     * leaves only the header row; a refresh is then posted to the list's message queue.
     */
    public void setTClassItem(TClassItem item){
        mItem = item;
        if (mItem ==null ||rCommit==null)return;
        if ((mItem.GetEnablecomment())) {
            isshownormal = true;
            rCommit.setVisibility(View.VISIBLE);
        } else {
            rCommit.setVisibility(View.GONE);
            isshownormal = false;
            mListComment.setShowEmpty(false);
            mListComment.setRefreshEnable(false);
        }

        rCommit.setVisibility(View.GONE);
        if (mListComment!=null) {
            // Posting defers the refresh until the list's queue runs; the runnable re-checks
            // mListComment because onDestroyView may null it in between.
            mListComment.post(new Runnable() {
                @Override
                public void run() {

                    if (mListComment != null) {
                        mListComment.refreshData();
                    }
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the shared list layout; every view lookup and listener hookup happens in
        // onActivityCreated.
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    protected void onSelected() {
        // Selection can arrive before the view exists, in which case nothing loads; otherwise the
        // pending-load flag is cleared because this posted refresh covers it.
        if (getView() == null) {
            return;
        }

        mNeedLoad = false;
        mListComment.post(new Runnable() {
            @Override
            public void run() {
                if (mListComment != null) {
                    mListComment.refreshData();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a course item the method stops here, leaving mListComment, rCommit, mEditComment
        // and mBtnCommit null.
        if (mItem == null) {
            return;
        }
        if(getArguments() !=null) {
            isFromTrain = getArguments().getBoolean("isFromTrain",false);
            sLevelID = getArguments().getString("levelid");
        }
        commentIndex = 0;
        // When nested, the fragment's own title bar is hidden; showIcon is cleared only when the
        // parent is also a CMCourseCommentFragment.
        if(getParentFragment() !=null){
            mTitleView.setVisibility(View.GONE);
            if (getParentFragment() instanceof CMCourseCommentFragment) {
                showIcon = false;
            }
        }


        View ex = getView().findViewById(R.id.topLine);
        ex.setVisibility(View.GONE);
        // The commit bar, input and button come from the list layout; the button starts disabled
        // until text is typed.
        rCommit = (LinearLayout)getView().findViewById(R.id.commitrepaly);
        mEditComment = (EditText)(rCommit.findViewById(R.id.edit));

        mEditComment.setHint(getString(R.string.addcomment));
        mBtnCommit = (Button)rCommit.findViewById(R.id.replaycomit);
        mBtnCommit.setOnClickListener(mCommentListener);
        mBtnCommit.setEnabled(false);
        mEditComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state follows the raw length, so spaces alone enable it; the click
                // handler then refuses that input.
                if (s.length() == 0) {
                    mBtnCommit.setEnabled(false);
                } else {
                    mBtnCommit.setEnabled(true);
                }
            }
        });

        mListComment = (XRecyclerView)getView().findViewById(R.id.list);
        // The adapter is kept in a field, so a recreated view reuses it along with whatever model
        // it already holds; it also serves as the list's refresh and load-more listener.
        if (mCommentAdapter == null) {
            mCommentAdapter = new CousrseCommentAdapter();
        }
        mListComment.setAdapter(mCommentAdapter);
        mListComment.setmIXListViewListener(mCommentAdapter);
        mListComment.changeTopEmptyView(0, 80, 0, 0);

        // Loads only if a load was flagged before the view was ready; onSelected clears the flag
        // when it refreshes instead.
        if (mNeedLoad) {
            mNeedLoad = false;
            loadCommentData();
        }
    }

    /**
     * Lets a host request a reload; it does nothing if the list has not been wired yet or was
     * released in onDestroyView.
     */
    public void loadCommentData() {
        if(mListComment!=null) {
            mListComment.post(new Runnable() {
                @Override
                public void run() {
                    mListComment.refreshData();
                }
            });
        }
    }

    @Override
    protected void emptyRefresh() {
        // A retry from the empty view reloads the list before the base class handles the same
        // event.
        mListComment.refreshData();
        super.emptyRefresh();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code used when the adapter opens the reply-list dialog; the
        // comment opened there is written back into the model, then rows are rebound so reply
        // previews and counts show any changes.
        if (requestCode == 1) {
            if (updateItem != null) {
                mComment.Update(updateItem);
                updateItem = null;
            }
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }

    @Override
    public void onDestroyView() {
        // Cancels any request still running on the model; the adapter callbacks also return early
        // once getView() is null.
        if (mComment != null) {
            mComment.Cancel();
        }

        if (mListComment != null) {
            // Detaching the adapter and nulling the field makes later posted runnables that check
            // mListComment skip their refresh.
            mListComment.setAdapter(null);
            mListComment = null;
        }

        super.onDestroyView();
    }

    @Override
    public void OnRating(int type, int code) {
        if (getView() == null) {
            return;
        }
        if(code==0){
            toastStr = getString(R.string.commit_star_success);
        }
        mCommentAdapter.notifyDataSetChanged();
        cancelWait();
        showCallbackMsg(code);
    }

    @Override
    protected void setStatusBar() {
        // The status bar is translucent when hosted by CMCourseInfoFragment and plain white
        // otherwise.
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            StatusBarUtil.setTranslucent(getActivity(), 0, false);
        } else {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_white));
        }
    }

    /**
     * Row 0 is always the star header and row n shows model entry n-1. The adapter is also the
     * listener for list data, post results, like results, and list refresh or load-more events.
     */
    public class CousrseCommentAdapter extends
            RecyclerView.Adapter<XRecyclerView.ViewHolder>
            implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener,
            XRecyclerView.IXListViewListener {
        private static final int VIEWTYPE_STAR = 1;
        private static final int VIEWTYPE_NORMAL = 2;

        //加载评论列表
        public void LoadComment() {
            // The model exists only after the first refresh, so getItemCount returns 0 until then.
            // Listeners are registered again on every refresh, and an empty flag or ID returns
            // before any request is made.
            if (mComment == null) {
                mComment = new CMComment();
            }
            mComment.setListener(this, this, this);
            if (TextUtils.isEmpty(mItem.GetFlag()) || TextUtils.isEmpty(mItem.GetID())) {

                return;
            }
            mComment.RequestCommentList(mItem.GetFlag(), mItem.GetID(), "");
        }
        /**
         * Overwritten on every bind; each row's listener captures its own position, so this field
         * only holds the latest one.
         */
        private View.OnClickListener mRepalyListerner;
        @Override
        public XRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns VIEWTYPE_STAR only for position 0, so exactly one header row
            // is created.
            if (viewType == VIEWTYPE_STAR) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.li_course_detail_headview, parent, false);
                return new ViewStar(view);
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_comment_new, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(XRecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewStar) {
                ViewStar viewStar = (ViewStar) holder;
                String commonStar = mItem.GetCommonStar();
                // An empty average is shown as "0" instead of an empty label.
                viewStar.textCommonStar.setText(TextUtils.isEmpty(commonStar) ? "0" : commonStar);
                viewStar.textStarCount.setText(getString(R.string.course_common_star_new,
                        mItem.GetStarCount()));

                // A converted value of 0 means the user has not rated yet, so the bar stays
                // editable; any other value locks it as a display-only indicator.
                float star = Utils.conversionFloat(mItem.GetMyStar());
                // Removing the listener before setRating keeps the programmatic rating on a
                // recycled header from triggering the listener left over from an earlier bind.
                viewStar.ratMyStar.setOnRatingBarChangeListener(null);
                viewStar.ratMyStar.setRating(star);
                if (star == 0) {
                    viewStar.ratMyStar.setIsIndicator(false);
                    viewStar.ratMyStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // The rating is truncated to whole stars, so 3.5 becomes 3. A value of
                            // 0 is ignored, which also covers the cancel button resetting the bar
                            // to 0 while this listener is still attached.
                            final int star = (int) rating;
                            if (star == 0) return;

                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(String.format(getString(R.string.commit_star), star))
                                    .setPositiveButton(getString(R.string.OK),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The result goes to the fragment's OnRating, not
                                                    // the adapter's. The bar is locked right away so no
                                                    // second rating can start while this one is pending.
                                                    mItem.SetListener(null, CMCourseCommentFragment.this);
                                                    mItem.CommitStar(String.valueOf(star));
                                                    viewStar.ratMyStar.setIsIndicator(true);

                                                    startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            mItem.Cancel();
                                                        }
                                                    });
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Resetting to 0 re-enters the rating listener with 0,
                                            // which returns at once and leaves the bar editable
                                            // for another try.
                                            viewStar.ratMyStar.setRating(0);
                                            viewStar.ratMyStar.setIsIndicator(false);
                                        }
                                    })
                                    .create().show();
                        }
                    });
                } else {
                    viewStar.ratMyStar.setIsIndicator(true);
                }
                return;
            }

            final ViewHolder viewHolder = (ViewHolder) holder;
            // Position minus 1 skips the header row; for example, list position 3 shows model
            // entry 2.
            final TCommentItem item = mComment.get(position - 1);
            mComment.Refresh(item);
            // All three reply slots are hidden first so a recycled row does not keep another
            // comment's previews; each slot is then shown only if GetItemCount exceeds 0, 1 or 2,
            // so at most three appear.
            viewHolder.repalylinear.setVisibility(View.GONE);
            viewHolder.secondlinear.setVisibility(View.GONE);
            viewHolder.thirdLinear.setVisibility(View.GONE);
            if (item.GetItemCount()>0){//是否有回复
                viewHolder.repalylinear.setVisibility(View.VISIBLE);
                TRepalymentItem tRepalymentItem = (TRepalymentItem)item.GetItem(0);//回复评论
                viewHolder.replyUserIcon1.setImageURI(Uri.parse(tRepalymentItem.GetHeadImage()));//头像
                // Element 0 of the split name is the display name; for the comment author, element
                // 1 is also used, as the title label.
                String[] strings2 = Utils.cutFromFullName(tRepalymentItem.GetFullName());//姓名
                String time = Utils.convertTimeRules(tRepalymentItem.GetDatetime(), new WeakReference<>(getContext()));//时间处理
                // The text is name, full-width colon, trimmed reply, three spaces and time. The
                // name colour covers the name plus the colon, and the time spans cover the last
                // time.length() characters. For name "Li", reply "ok" and time "1h", the text
                // "Li：ok   1h" has length 10, so the name span is 0–3 and the time spans are 8–10.
                String replaycontent = new StringBuilder(strings2[0])//回复人姓名
                        .append("："+tRepalymentItem.GetComment().trim()+"   "+time).toString();//回复内容加日期
                SpannableString span = new SpannableString(replaycontent);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)),
                        0, strings2[0].length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//姓名设色
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//时间设色
                // The second argument makes 11 a size in density-independent pixels, so the time
                // is drawn smaller than the rest of the reply.
                span.setSpan(new AbsoluteSizeSpan(11,true),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.replayname1.setText(span);//设置评论内容
                // The time is already inline in the text, so the separate time view stays hidden.
                viewHolder.replaytime1.setVisibility(View.GONE);//回复日期隐藏
            }
            // The second slot is built exactly as the first, from reply entry 1.
            if (item.GetItemCount()>1){
                viewHolder.secondlinear.setVisibility(View.VISIBLE);
                TRepalymentItem tRepalymentItem = (TRepalymentItem)item.GetItem(1);
                viewHolder.replyUserIcon2.setImageURI(Uri.parse(tRepalymentItem.GetHeadImage()));//头像
                String[] strings2 = Utils.cutFromFullName(tRepalymentItem.GetFullName());//姓名
                String time = Utils.convertTimeRules(tRepalymentItem.GetDatetime(), new WeakReference<>(getContext()));//时间处理

                String replaycontent = new StringBuilder(strings2[0])//回复人姓名
                        .append("："+tRepalymentItem.GetComment().trim()+"   "+time).toString();//回复内容加日期
                SpannableString span = new SpannableString(replaycontent);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)),
                        0, strings2[0].length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//姓名设色
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//时间设色
                span.setSpan(new AbsoluteSizeSpan(11,true),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.replayname2.setText(span);
                viewHolder.replaytime2.setVisibility(View.GONE);//回复日期隐藏
            }
            // The third slot repeats the same build from reply entry 2; any further replies are
            // reachable only through the reply list.
            if (item.GetItemCount()>2){
                viewHolder.thirdLinear.setVisibility(View.VISIBLE);
                TRepalymentItem tRepalymentItem = (TRepalymentItem)item.GetItem(2);
                viewHolder.replyUserIcon3.setImageURI(Uri.parse(tRepalymentItem.GetHeadImage()));
                String[] strings2 = Utils.cutFromFullName(tRepalymentItem.GetFullName());
                String time = Utils.convertTimeRules(tRepalymentItem.GetDatetime(), new WeakReference<>(getContext()));
                String replaycontent = new StringBuilder(strings2[0])//回复人姓名
                        .append("："+tRepalymentItem.GetComment().trim()+"   "+time).toString();//回复内容加日期
                SpannableString span = new SpannableString(replaycontent);
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_blue_less)),
                        0, strings2[0].length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//姓名设色
                span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_light)),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//时间设色
                span.setSpan(new AbsoluteSizeSpan(11,true),
                        span.length()-time.length(), span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.replayname3.setText(span);
                viewHolder.replaytime3.setVisibility(View.GONE);
            }

            // A liked comment shows the button selected and disabled, so each comment can be liked
            // from here only once; the label is the like count.
            viewHolder.pv.setSelected(item.GetIsLiked());
            viewHolder.pv.setText(String.valueOf(item.Getpv()));//点赞设置
            viewHolder.pv.setEnabled(!item.GetIsLiked());//是否点赞

            // Opens the reply list as a dialog fragment with request code 1 and remembers the
            // comment in updateItem for onFragmentResult. The comment is looked up again at click
            // time from the captured position.
            mRepalyListerner = new View.OnClickListener() {//跳转到回复列表界面

                @Override
                public void onClick(View v) {

                    TCommentItem commentItem = mComment.get(position - 1);

                    Bundle bundle = new Bundle();
                    bundle.putString("sflag", mItem.GetFlag());
                    bundle.putString("sid", mItem.GetID());
                    bundle.putBoolean("enableComment",mItem.GetEnablecomment());
                    bundle.putBoolean("isFromTrain",isFromTrain);
                    bundle.putString("levelid",sLevelID);
                    bundle.putString("sClasswareId", "");

                    updateItem = commentItem;
                    CMCommentRepalyListFragment cmCommentReplyListFragment =
                            CMCommentRepalyListFragment.newInstance(commentItem, bundle);
                    ((BaseActivity)getActivity()).startDialogFragmentForResult(
                            cmCommentReplyListFragment, 1,
                            CMCourseCommentFragment.this);
                }
            };

            // Both the preview block and the reply-count button open the same reply list.
            viewHolder.repalylinear.setOnClickListener(mRepalyListerner);
            viewHolder.replies.setVisibility(View.VISIBLE);
            viewHolder.replies.setOnClickListener(mRepalyListerner);
            viewHolder.pv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The like result arrives in the adapter's OnRating, where code -14 is
                    // reported as a duplicate like.
                    TCommentItem commentItem = mComment.get(position - 1);

                    mComment.CommentLike(mItem.GetFlag(),
                            mItem.GetID(), "", commentItem.GetID());
                }
            });

            viewHolder.headimage.setImageURI(Uri.parse(item.GetImage()), getActivity());//头像
            viewHolder.replies.setText(getString(R.string.replayNum, item.Getreply()));//回复显示
            viewHolder.datatime.setText(Utils.convertTimeRules(item.GetDatetime(),
                    new WeakReference<>(getContext())));//时间
            viewHolder.comment.setText(item.GetComment());//评论显示
            // An empty second element hides the title label; otherwise it is shown next to the
            // name.
            final String[] ssArray = Utils.cutFromFullName(item.GetFullName());//评论人信息处理
            if(TextUtils.isEmpty(ssArray[1])) {
                viewHolder.tv_teacher.setVisibility(View.GONE);
            } else {
                viewHolder.tv_teacher.setVisibility(View.VISIBLE);
                viewHolder.tv_teacher.setText(ssArray[1]);//职位显示
            }
            viewHolder.replyRoundDot.setVisibility(View.VISIBLE);
            viewHolder.repalycount.setVisibility(View.GONE);
            viewHolder.name.setText(ssArray[0]);//评论人姓名

            // The courseware label appears only when a courseware name exists; a click does
            // nothing when the courseware ID is empty.
            viewHolder.commentCourseware.setVisibility(
                    TextUtils.isEmpty(item.GetCoursewareName()) ? View.GONE : View.VISIBLE);
            viewHolder.commentCourseware.setText(item.GetCoursewareName());//评论课件显示
            viewHolder.commentCourseware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!TextUtils.isEmpty(item.GetCoursewareId())) {
                        // A courseware item is built from the ID alone and refreshed, so its type
                        // can be checked before opening it.
                        TCoursewareItem coursewareItem = new TCoursewareItem();
                        coursewareItem.SetID(item.GetCoursewareId());
                        coursewareItem.Refresh();
                        // 音视频课件在非wifi网络下先弹窗提示
                        if((coursewareItem.GetType().contains("video") ||
                                coursewareItem.GetType().contains("audio")) &&
                                CMGlobal.getInstance().CurrentType() != 3 &&
                                CMGlobal.getInstance().CurrentType() > 0) {
                            DialogUtils.createAlertDialog(v.getContext())
                                    .setMessage(R.string.play_without_wifi)
                                    .setPositiveButton(R.string.player_continue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After confirming, the rows are rebound; a
                                            // CMCourseInfoFragment parent is asked to show the
                                            // courseware review, and otherwise the item is opened
                                            // through NavgateItem.
                                            notifyDataSetChanged();
                                            if(getParentFragment() instanceof CMCourseInfoFragment) {
                                                ((CMCourseInfoFragment)getParentFragment()).
                                                        updateCoursewareReviewLayout(item.GetCoursewareId());
                                            } else {
                                                CMGlobal.getInstance().NavgateItem(getActivity(),coursewareItem,
                                                        0,isFromTrain,sLevelID,
                                                        getParentFragment() instanceof CMCourseInfoFragment ?
                                                                (CMCourseInfoFragment)getParentFragment() : null);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create().show();
                        } else {
                            if(getParentFragment() instanceof CMCourseInfoFragment) {
                                ((CMCourseInfoFragment)getParentFragment()).
                                        updateCoursewareReviewLayout(item.GetCoursewareId());
                            } else {
                                // On this branch the parent is not a CMCourseInfoFragment, so the
                                // last argument evaluates to null.
                                CMGlobal.getInstance().NavgateItem(getActivity(),coursewareItem,
                                        0,isFromTrain,sLevelID,
                                        getParentFragment() instanceof CMCourseInfoFragment ?
                                                (CMCourseInfoFragment)getParentFragment() : null);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? VIEWTYPE_STAR : VIEWTYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // Count is 0 before the model exists, 1 (header only) when isshownormal is false, and
            // size plus 1 otherwise; for example, 5 loaded comments give 6 rows.
            int count = 1;
            if (mComment == null) {
                count = 0;
            } else {
                if (isshownormal) {
                    count = mComment.size() + 1;
                }
            }
            return count;
        }


        @Override
        public void OnUpdateDataProgress(int progress) {

        }

        @Override
        public void OnUpdateDataFinish(int code) {
            // Model callbacks can arrive after the view is destroyed, when the list field is
            // already null, so they return early.
            if (getView() == null) {
                return;
            }

            cancelWait();

            mNeedLoad = false;
            mListComment.finishLoad(code, showIcon);
            notifyDataSetChanged();

            // The parent's comment total is updated only on success and only when at least one
            // comment was loaded, using the total reported by the model.
            if (code == 0 && getParentFragment() instanceof CMCourseInfoFragment) {
                if (mComment != null && mComment.size() > 0) {
                    ((CMCourseInfoFragment)getParentFragment()).
                            updateCourseComment(mComment.RequesetTotalDataCount());
                }
            }

            // A count of 1 or less means only the header is present, so the empty view is shown
            // below it.
            if (isshownormal && getItemCount() <= 1) {
                mListComment.showEmptyView(EmptyType.COMMENT, code, true);
            }
            showCallbackMsg(code);

        }

        @Override
        public void OnRequestFinish(int code) {
            if (getView() == null) {
                return;
            }

            cancelWait();
            if (code == 0) {
                // Clearing the text also triggers the TextWatcher, which disables the commit
                // button again.
                mEditComment.setText("");
                commentIndex ++;//评论成功后+1
                if (mComment != null) {
                    mComment.RequestCommentList(mItem.GetFlag(),mItem.GetID(), "");
                }
                Intent intent = new Intent();
                intent.putExtra("commentCount", commentIndex);
                ((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
                toastShow(R.string.getrepalynull);
                if(getParentFragment() != null && getParentFragment() instanceof  CMCourseInfoFragment) {
                    ((CMCourseInfoFragment)getParentFragment()).updateCommentCount(1);
                }
            }
            mCommentAdapter.notifyDataSetChanged();
            // The model's result data is passed along whatever the code; an empty string is used
            // if the model is missing.
            showCallbackMsg(code, mComment != null ? mComment.Get_sResult_Data() : "");

        }

        @Override
        public void OnRating(int type, int code) {
            if (code == 0) {
                mCommentAdapter.notifyDataSetChanged();
            } else if (code == -14) {
                toastShow(R.string.commentlikdupli);
            } else {
                showCallbackMsg(code);
            }

        }

        @Override
        public void onRefresh() {
            LoadComment();
        }

        @Override
        public void onLoadMore() {
            // Next pages are requested only while hasMore allows it, so header-only mode and a
            // finished list request nothing.
            if (hasMore()) {
                mComment.RequestMore();

            }
        }

        @Override
        public boolean hasMore() {
            if (!isshownormal) {

                return false;
            }

            if (mComment == null || mComment.IsEnd()) {
                return false;

            } else {

                return true;
            }
        }

    }
    /**
     * Caches the views of one comment row, including three fixed reply-preview slots that the
     * adapter shows or hides.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView headimage;//头像图片

        TextView name;//姓名
        Button replies, pv;//回复数,点赞数
        TextView datatime;//评论日期
        TextView comment;//评论内容
        TextView repalycount;//回复数
        TextView tv_teacher;//老师

        TextView commentCourseware;//评论课件

        View replyRoundDot;
        ViewGroup repalylinear;//包含N个回复布局，回复列表
        ViewGroup secondlinear;
        ViewGroup thirdLinear;
        //回复
        SimpleDraweeView replyUserIcon1;//回复人头像
        TextView replayname1;//回复人姓名
        TextView replaytime1;//回复
        SimpleDraweeView replyUserIcon2;//回复人头像
        TextView replayname2;//回复人姓名
        TextView replaytime2;//回复
        SimpleDraweeView replyUserIcon3;//回复人头像
        TextView replayname3;//回复人姓名
        TextView replaytime3;//回复
        public ViewHolder(View itemView) {
            super(itemView);
            headimage = (SimpleDraweeView)itemView.findViewById(R.id.leftimage);//头像
            name = (TextView)itemView.findViewById(R.id.name);
            pv = (Button)itemView.findViewById(R.id.pv);//点赞数

            replies = (Button)itemView.findViewById(R.id.replies);//回复数
            datatime = ((TextView)itemView.findViewById(R.id.datatime));
            comment = (TextView)itemView.findViewById(R.id.comment);
            repalycount = (TextView)itemView.findViewById(R.id.replaylistcount);
            tv_teacher = (TextView)itemView.findViewById(R.id.tv_teacher);

            commentCourseware = (TextView)itemView.findViewById(R.id.commentCourseware);//评论课件

            replyRoundDot = itemView.findViewById(R.id.replyRoundDot);

            repalylinear = (ViewGroup)itemView.findViewById(R.id.replaylinear);//回复布局
            secondlinear = (ViewGroup)itemView.findViewById(R.id.secondLinear);
            thirdLinear = (ViewGroup)itemView.findViewById(R.id.thirdLinear);
            //回复1
            replyUserIcon1 = (SimpleDraweeView)itemView.findViewById(R.id.replyUserIcon1);//回复人头像
            replayname1 = (TextView)itemView.findViewById(R.id.replayname1);//回复人姓名
            replaytime1 = (TextView)itemView.findViewById(R.id.replaytime1);//回复

            replyUserIcon2 = (SimpleDraweeView)itemView.findViewById(R.id.replyUserIcon2);//回复人头像
            replayname2 = (TextView)itemView.findViewById(R.id.replayname2);//回复人姓名
            replaytime2 = (TextView)itemView.findViewById(R.id.replaytime2);//回复

            replyUserIcon3 = (SimpleDraweeView)itemView.findViewById(R.id.replyUserIcon3);//回复人头像
            replayname3 = (TextView)itemView.findViewById(R.id.replayname3);//回复人姓名
            replaytime3 = (TextView)itemView.findViewById(R.id.replaytime3);//回复
        }
    }

    /**
     * Caches the header row's average, rating-count and own-rating views; the adapter rebinds its
     * rating listener on each bind.
     */
    public static class ViewStar extends XRecyclerView.ViewHolder {
        public TextView textCommonStar = null;
        public TextView textStarCount = null;
        public RatingBar ratMyStar = null;

        public ViewStar(View view) {
            super(view);
            textCommonStar = (TextView) view.findViewById(R.id.textCommonStar);
            textStarCount = (TextView) view.findViewById(R.id.textStarCount);
            ratMyStar = (RatingBar) view.findViewById(R.id.ratMyStar);
        }
    }

}
