/*
 * Base fragment for a course or news detail screen, holding the comment, rating, sharing and reply
 * features that its subclasses share. initPopMenu builds a right-hand popup whose entries depend
 * on the current item in mItem, and its click handler sends each entry to its own action. Star
 * rating uses either a bottom dialog built by rateStar or an overlay inside the video built by
 * initRateStar; both write the shared starCount and commit it through the item. openCommentReply
 * and closeCommentReply slide a child reply-list fragment in and out over the comments. The nested
 * ViewHandler fades a set of views in and out, and CommentAdapter loads comments through CMComment
 * and renders each comment with up to three replies. View fields such as appBar, bottomLayout,
 * replyLayout, list and videoStarLayout start null and must be set before the methods that use
 * them can have any visible effect.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CMCoursewareBaseFragment extends BaseFragment implements BaseActivity.OnInputMethodListener {
    /**
     * Keys for the arguments Bundle. TYPE_COURSE and TYPE_NEWS are the values used for sFlag, and
     * openCommentReply treats only TYPE_NEWS specially.
     */
    public static final String ARGS_MODE = "MODE";
    public static final String ARGS_COURSE_ID = "COURSE_ID";
    public static final String ARGS_ID = "ID";
    public static final String ARGS_URL = "URL";
    public static final String ARGS_FLAG = "FLAG";
    public static final String ARGS_TITLE = "TITLE";
    public static final String ARGS_TYPE = "TYPE";
    public static final String ARGS_LEVELID = "LEVELID";
    public static final String ARGS_ISENABLESCROLL = "ARGS_ISENABLESCROLL";
    public static final String ARGS_FROM_TRAIN = "ARGS_FROM_TRAIN";
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_NEWS = "news";

    /**
     * The item being shown. initPopMenu reads it directly, and the star methods cast it to
     * TCoursewareItem to read the user's star and the average star.
     */
    protected TBrowserItem mItem = null;
    /**
     * Used to Refresh(mItem) before the star UI is rebuilt, so the star values read afterwards
     * come from the refreshed item.
     */
    protected CMBrowser mBrowser = null;
    /**
     * Landscape star rating calls hide() on this handler so the overlay is not covered by the
     * controls it manages.
     */
    protected ViewHandler viewHandler = null;

    /**
     * Anchor view handed to PopUtils when the popup is first created.
     */
    View mLayoutCategory = null;
    protected RecyclerView mPopListView = null;
    protected RecyclerView.Adapter mPopAdapter = null;
    protected PopUtils mPopMenu = null;

    /**
     * Row that holds the commentContentBtn, commentStar and commitrepaly views, which are looked
     * up by id whenever they are needed.
     */
    public ViewGroup bottomLayout = null;
    public RatingBar star = null;
    ImageButton closeBtn = null;
    Button starBtn = null;
    TextView starDesc = null;
    /**
     * Created once by rateStar and then reused; later calls only set its content view again.
     */
    Dialog starDialog = null;
    View starView = null;
    /**
     * Last rating picked in either the dialog bar or the video bar, since both listeners write it.
     * It is truncated to an int when committed, so a rating of 3.0 is sent as "3".
     */
    float starCount = 0;
    /**
     * Set to true just before the share fragment is pushed.
     */
    boolean isToNext = false;
    /**
     * Set to false when the comment entry collapses the app bar.
     */
    boolean appbarIsExpand = true;
    protected String sId = "";
    /**
     * Defaults to TYPE_COURSE, so openCommentReply takes the course path unless the flag is
     * TYPE_NEWS.
     */
    protected String sFlag = TYPE_COURSE;
    protected String sUrl = "";
    protected String sTitle = "";
    protected String sType = "";
    protected String sLevelID = "";
    protected boolean bIsEnableScroll = false;
    protected String sCourseID = "";
    protected boolean bFromTrain = false;
    protected int nMode = 0;

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Creates the popup and its list once, but rebuilds the entry list and adapter on every call
     * so the entries match the item's current state. Entries come in this order: star (courseware
     * items only), comment, share, then like (non-courseware items only).
     */
    @SuppressLint("InflateParams")
    public void initPopMenu() {
        if (mPopMenu == null) {

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right, null);
            mPopListView = (RecyclerView) contentView.findViewById(R.id.listview);
            // Overrides the list width from the inflated layout with the pop_right_width_custom
            // dimension.
            mPopListView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.pop_right_width_custom);
            mPopMenu = new PopUtils(getActivity(), contentView, mLayoutCategory);
        }

        List<PopAdapterRight.PopItem> sources = new ArrayList<>();
        if (mItem instanceof TCoursewareItem) {
            // When the user has already rated, the entry title gets the average appended; for
            // example an average of "4.5" gives the course_common_star text, two spaces, then 4.5.
            // Otherwise only titleId is set.
            float mStarNumber = Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar());
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.titleId = R.string.rate_star;
            if (mStarNumber != 0) {
                item.title = getResources().getString(R.string.course_common_star) + "  " + ((TCoursewareItem) mItem).GetCommonStar();
            }
            item.iconId = R.drawable.pop_ic_star_left;
            sources.add(item);
        }

        if (mItem.GetEnablecomment()) {
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.titleId = R.string.coursecomment;
            item.iconId = R.drawable.pop_ic_comment_left2;
            sources.add(item);
        }

        // Boolean.parseBoolean returns true only for the text "true", ignoring case, so a missing
        // or any other "hasInvi" value hides the share entry.
        if (Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"))) {
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.titleId = R.string.share;
            item.iconId = R.drawable.pop_ic_share_left_fg;
            sources.add(item);
        }

        // The like entry is shown only for items that are not courseware and have rating enabled;
        // its selected state mirrors whether the item is already rated.
        if (mItem.GetEnablerating() && !(mItem instanceof TCoursewareItem)) {
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.titleId = R.string.like;
            item.iconId = R.drawable.pop_ic_like_left;
            if (mItem.GetIsRated()) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
            sources.add(item);
        }

        // Dispatches on the clicked entry's titleId. After any case it refreshes the adapter and
        // dismisses the popup.
        mPopAdapter = new PopAdapterRight(getActivity(), sources, mPopListView, new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the entry back from the list's current adapter at the clicked position.
                PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) ((PopAdapterRight) mPopListView.getAdapter()).getItem(position);
                CMGlobal.getInstance();
                switch (item.titleId) {
                    case R.string.coursecomment:
                        // Inside a CMCourseInfoFragment the parent handles the comment action
                        // through backCourseInfo(1); the base version does nothing.
                        if (getParentFragment() instanceof CMCourseInfoFragment) {
                            backCourseInfo(1);
                        } else {
                            // Landscape is first forced to portrait so the comment area can be
                            // shown.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                            }
                            appbarIsExpand = false;
                            // Collapses the app bar with animation, then posts a click on the
                            // comment button 500 ms later, and only if bottomLayout exists by
                            // then. If appBar is null, this branch does nothing after the
                            // orientation change.
                            if (appBar != null) {
                                appBar.setExpanded(appbarIsExpand, true);
                                getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bottomLayout != null) {
                                            bottomLayout.findViewById(R.id.commentContentBtn).performClick();
                                        }
                                    }
                                }, 500);
                            }
                        }
                        break;
                    case R.string.share:
                        // selectmode 4 plus the item's model, flag, title, description, thumbnail
                        // and id are passed to CMInteractiveFragment.newInstance(1, ...), which is
                        // then pushed into the details area.
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectmode", 4);

                        bundle.putInt("model", mItem.GetModel());
                        bundle.putString("flag", mItem.GetFlag());
                        bundle.putString("title", mItem.GetTitle());
                        bundle.putString("desc", mItem.GetDesc());
                        bundle.putString("image", mItem.GetThumbs());
                        bundle.putString("sid", mItem.GetID());

                        isToNext = true;
                        CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, bundle);
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        break;
                    case R.string.rate_star:
                        // Landscape uses the in-video overlay and hides the managed controls.
                        // Portrait calls rateStar(true), because rateStar shows the dialog only
                        // when its argument is true.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            initRateStar();
                            videoStarLayout.setVisibility(View.VISIBLE);
                            viewHandler.hide();
                        } else {
                            rateStar(true);
                        }
                        break;
                    case R.string.like:
                        // The entry is marked selected before the check. An already-rated item
                        // only shows the duplicate toast; otherwise RatingCourseinfo is sent.
                        item.isSelected = true;
                        if (mItem.GetIsRated()) {
                            toastShow(R.string.duplicaterating);
                        } else {
                            mItem.RatingCourseinfo();
                        }
                        break;
                }
                mPopAdapter.notifyDataSetChanged();
                mPopMenu.dismiss();
            }
        });
        mPopListView.setAdapter(mPopAdapter);
    }

    /**
     * Hook with an empty body here; the comment popup entry calls it with 1 when the parent is a
     * CMCourseInfoFragment.
     */
    public void backCourseInfo(int type) {
    }

    /**
     * Hook with an empty body here; CommentAdapter calls it with the total comment count after
     * each load finishes.
     */
    public void updateCommentCount(int count) {
    }

    AppBarLayout appBar;

    /**
     * Container that LocalAnimationUtils slides up when a reply list opens and down when it
     * closes.
     */
    ViewGroup replyLayout;

    /**
     * Returns at once for a null comment or one with an empty id, so no reply fragment is created
     * for it.
     */
    public void openCommentReply(TCommentItem msgItem) {
        if (msgItem == null || TextUtils.isEmpty(msgItem.GetID())) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle data = new Bundle();
        data.putString("sflag", sFlag);
        // For news, sid is sId and sClasswareId is empty. For any other flag, including an empty
        // one, sid is the course id and sClasswareId is sId; for example sFlag "course", sCourseID
        // "c1" and sId "w9" give sid "c1" and sClasswareId "w9".
        data.putString("sid", TextUtils.isEmpty(sFlag) || !sFlag.equals(TYPE_NEWS) ? sCourseID : sId);
        data.putString("sClasswareId", TextUtils.isEmpty(sFlag) || !sFlag.equals(TYPE_NEWS) ? sId : "");
        data.putBoolean("istop", true);
        // Comments count as disabled when there is no item.
        data.putBoolean("enableComment", mItem == null ? false : mItem.GetEnablecomment());
        CMCommentRepalyListFragment repalylistfragment = CMCommentRepalyListFragment.newInstance(msgItem, data);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The first reply list is added and later ones replace it, so the container holds one
        // reply fragment at a time. Both use the same tag built from the container id.
        if (fragmentManager.findFragmentById(R.id.coursewareCommentReplyLayout) == null) {
            transaction.add(R.id.coursewareCommentReplyLayout, repalylistfragment, "CMCoursewareReplyReview:content:" + R.id.coursewareCommentReplyLayout);
        } else {
            transaction.replace(R.id.coursewareCommentReplyLayout, repalylistfragment, "CMCoursewareReplyReview:content:" + R.id.coursewareCommentReplyLayout);
        }
        // commitAllowingStateLoss does not throw when the state has already been saved, but the
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
        System.gc();

        // Only when replyLayout is set: the view with id replyLayout inside this fragment's view
        // is made INVISIBLE, and the replyLayout field is animated in from the bottom.
        if (replyLayout != null) {
            getView().findViewById(R.id.replyLayout).setVisibility(View.INVISIBLE);
            LocalAnimationUtils.enterBottom2Up(replyLayout);
        }
    }

    /**
     * In-video star overlay used in landscape; initRateStar does nothing while it is null.
     */
    ViewGroup videoStarLayout;

    /**
     * Slides the reply container down, then reloads the comment list if one is set.
     */
    public void closeCommentReply() {
        if (replyLayout != null) {
            LocalAnimationUtils.leaveUp2Bottom(replyLayout);
        }
        if (list != null) {
            list.refreshData();
        }
    }

    /**
     * Comment list reloaded by closeCommentReply.
     */
    XRecyclerView list;

    /**
     * Returns at once when there is no item. The star view and its listeners are built only on the
     * first call; every call then resets starCount, disables the submit button and sets the bar
     * from the item's star values. The dialog is shown only when the argument is true and it is
     * not already showing.
     */
    public void rateStar(boolean isLandScape) {
        if (mItem == null) return;
        if (mBrowser != null && mItem != null) {
            mBrowser.Refresh(mItem);
        }
        if (starView == null) {
            // Inflated without a parent because it becomes the content of the bottom dialog.
            starView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_courseware_star, null, false);
            star = (RatingBar) starView.findViewById(R.id.star);
            closeBtn = (ImageButton) starView.findViewById(R.id.closeBtn);
            starBtn = (Button) starView.findViewById(R.id.starBtn);
            starDesc = (TextView) starView.findViewById(R.id.starDesc);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (starDialog != null)
                        starDialog.dismiss();
                }
            });
            starBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is committed for an item without an id.
                    if (mItem == null || TextUtils.isEmpty(mItem.GetID())) {
                        return;
                    }

                    // Asks for confirmation with the whole-star count. OK commits that count,
                    // makes the bar read-only and starts the wait indicator. Cancel clears the bar
                    // to 0 and makes it editable again.
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(String.format(getString(R.string.commit_star), (int) starCount))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TCoursewareItem) mItem).CommitStar(String.valueOf((int) starCount));
                                    star.setIsIndicator(true);
                                    startWait();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            star.setRating(0);
                            star.setIsIndicator(false);
                        }
                    }).create().show();
                }
            });
            // Keeps starCount in step with the bar and enables submit only for a rating above 0,
            // so resetting the bar to 0 also disables it.
            star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    starCount = rating;
                    starBtn.setEnabled(rating > 0);
                }
            });
        }

        // On later calls the existing dialog gets the same view as its content again instead of a
        // new dialog being built.
        if (starDialog == null) {
            starDialog = DialogUtils.createBottomDialog(getActivity(), starView);
        } else {
            starDialog.setContentView(starView);
        }
        // Resets the state left by an earlier opening, so submit stays disabled until a new rating
        // is picked.
        starCount = 0;
        starBtn.setEnabled(false);

        // A user star of 0 shows the prompt to rate; any other value shows the average star text.
        starDesc.setText(Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) == 0 ? getString(R.string.please_star_courseware) : getString(R.string.courseware_common_star, ((TCoursewareItem) mItem).GetCommonStar()));

        // Submit is hidden once the user has rated, since the bar is then read-only.
        starBtn.setVisibility(
                Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) > 0 ? View.GONE : View.VISIBLE
        );
        // Already rated, for example when GetMyStar gives "4": the bar becomes a read-only display
        // of the average in half-star steps, and the bottom commentStar view is marked selected.
        if (Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) > 0) {
            star.setStepSize(0.5f);
            star.setIsIndicator(true);
            star.setRating(Utils.conversionFloat(((TCoursewareItem) mItem).GetCommonStar()));
            if (bottomLayout != null && bottomLayout.findViewById(R.id.commentStar) != null)
                bottomLayout.findViewById(R.id.commentStar).setSelected(true);
        } else {
            // Not rated: whole-star steps, empty and editable, with commentStar unselected.
            star.setStepSize(1.0f);
            star.setRating(0);
            star.setIsIndicator(false);
            if (bottomLayout != null && bottomLayout.findViewById(R.id.commentStar) != null)
                bottomLayout.findViewById(R.id.commentStar).setSelected(false);
        }
        if (starDialog != null && !starDialog.isShowing() && isLandScape) {
            starDialog.show();
        }
    }


    /**
     * Overlay views, looked up from videoStarLayout on first use and kept afterwards.
     */
    TextView videoStarDesc = null;
    Button videoStarBtn = null;
    RatingBar videoStar = null;

    /**
     * Resets starCount, then returns if there is no overlay. A tap on the overlay background hides
     * it. Child views and their listeners are wired only on the first call, and the text and bar
     * are refreshed from the item on every call that has an item.
     */
    public void initRateStar() {
        starCount = 0;
        if (videoStarLayout == null)
            return;
        videoStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoStarLayout.setVisibility(View.GONE);
            }
        });
        if (mBrowser != null && mItem != null) {
            mBrowser.Refresh(mItem);
        }
        // Each lookup runs only while its field is still null, so repeated calls reuse the same
        // views.
        if (videoStarDesc == null) {
            videoStarDesc = (TextView) videoStarLayout.findViewById(R.id.videoStarDesc);
        }
        if (videoStar == null) {
            videoStar = (RatingBar) videoStarLayout.findViewById(R.id.videoStar);
            // Same rule as the dialog bar: starCount follows the bar and submit is enabled only
            // above 0.
            videoStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    starCount = rating;
                    videoStarBtn.setEnabled(rating > 0);
                }
            });
            videoStarLayout.findViewById(R.id.videoStarClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoStarLayout.setVisibility(View.GONE);
                }
            });
        }
        if (videoStarBtn == null) {
            videoStarBtn = (Button) videoStarLayout.findViewById(R.id.videoStarBtn);
            videoStarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem == null || TextUtils.isEmpty(mItem.GetID())) {
                        return;
                    }

                    // Same confirmation as the dialog. Here cancel only makes the bar editable
                    // again and leaves the picked rating in place.
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(String.format(getString(R.string.commit_star), (int) starCount))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TCoursewareItem) mItem).CommitStar(String.valueOf((int) starCount));
                                    videoStar.setIsIndicator(true);
                                    startWait();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoStar.setIsIndicator(false);
                        }
                    }).create().show();
                }
            });
        }

        // The item check comes after the listener wiring, so the overlay is wired even when there
        // is no item to show.
        if (mItem == null) return;
        videoStarDesc.setText(Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) == 0 ? getString(R.string.please_star_courseware) : getString(R.string.courseware_common_star, ((TCoursewareItem) mItem).GetCommonStar()));
        // Submit starts disabled until the user picks a rating.
        videoStarBtn.setEnabled(false);

        videoStarBtn.setVisibility(
                Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) > 0 ? View.GONE : View.VISIBLE
        );
        // Rated items get a read-only half-step display of the average; unrated items get an
        // empty, editable whole-step bar, as in rateStar.
        if (Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) > 0) {
            videoStar.setStepSize(0.5f);
            videoStar.setIsIndicator(true);
            videoStar.setRating(Utils.conversionFloat(((TCoursewareItem) mItem).GetCommonStar()));
            if (bottomLayout != null && bottomLayout.findViewById(R.id.commentStar) != null)
                bottomLayout.findViewById(R.id.commentStar).setSelected(true);
            videoStar.setRating(Utils.conversionFloat(((TCoursewareItem) mItem).GetCommonStar()));
        } else {
            videoStar.setStepSize(1.0f);
            videoStar.setRating(0);
            videoStar.setIsIndicator(false);
            if (bottomLayout != null && bottomLayout.findViewById(R.id.commentStar) != null)
                bottomLayout.findViewById(R.id.commentStar).setSelected(false);
        }
    }

    /**
     * Makes the status bar translucent with alpha 0 over this fragment.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * Hides the commitrepaly button when the keyboard closes; a keyboard that opens changes
     * nothing here.
     */
    @Override
    public void onInputMethodHiden(boolean isHiden) {
        if (isHiden) {
            if (bottomLayout != null) {
                bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the commitrepaly button before asking CMGlobal to open the keyboard for the editor,
     * which receives the activity through a WeakReference.
     */
    public void showSoftInputFromWindow(Activity wtx, EditText texteditor) {
        if (bottomLayout != null) {
            bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.VISIBLE);
        }
        CMGlobal.showSoftInput(new WeakReference<Activity>(wtx), texteditor);
    }

    // ViewHandler's message codes under the names CMNewWareAudioFragment reads
    static final int SEND_HANDLER_TO_SHOW = ViewHandler.VIEW_SHOW;
    static final int SEND_HANDLER_TO_HIDE = ViewHandler.VIEW_HIDE;
    /**
     * Maps to VIEW_SHOW_ALWAYS, which shows the views without scheduling an automatic hide.
     */
    static final int SEND_HANDLER_TO_FOCUS = ViewHandler.VIEW_SHOW_ALWAYS;

    /**
     * Message-driven fade of a group of views. VIEW_SHOW fades them in and schedules VIEW_HIDE
     * after timeout; VIEW_HIDE fades them out; VIEW_SHOW_ALWAYS fades them in with no hide
     * scheduled. status records the last message handled.
     */
    public static class ViewHandler extends Handler {

        public static final int VIEW_SHOW = 1;
        public static final int VIEW_HIDE = 2;
        public static final int VIEW_SHOW_ALWAYS = 3;

        /**
         * Only a weak reference to the list is kept, so the caller must hold the list. setView or
         * the view constructor must run before any message is handled, because show and hide
         * dereference this field.
         */
        private WeakReference<List<View>> mView = null;
        /**
         * Delay in milliseconds before a VIEW_SHOW is followed by VIEW_HIDE.
         */
        private int timeout = 3000;
        /**
         * Starts as hidden, so the first VIEW_SHOW is allowed to fade the views in.
         */
        public int status = VIEW_HIDE;

        public ViewHandler() {
        }

        public ViewHandler(int timeout) {
            this.timeout = timeout;
        }

        public ViewHandler(View mView, int timeout) {
            List<View> views = new ArrayList<>();
            views.add(mView);
            this.mView = new WeakReference<>(views);
            this.timeout = timeout;
        }

        public void setView(List<View> mViews) {
            mView = new WeakReference<>(mViews);
        }

        public WeakReference<List<View>> getView() {
            return mView;
        }

        /**
         * status is updated after the action, so show() still sees the previous status. Trace:
         * status 2, VIEW_SHOW arrives, views fade in, a hide is queued for 3000 ms and status
         * becomes 1. A second VIEW_SHOW before then skips the fade, but queues one more hide. Any
         * unrecognised code is also stored in status.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_SHOW:
                    show();
                    sendEmptyMessageDelayed(VIEW_HIDE, timeout);
                    break;
                case VIEW_HIDE:
                    hide();
                    break;
                case VIEW_SHOW_ALWAYS:
                    show();
                    break;
            }
            status = msg.what;
        }

        /**
         * Fades in only when the last handled message was VIEW_HIDE, so repeated shows do not
         * restart the fade from transparent.
         */
        private void show() {
            if (mView.get() == null) {
                return;
            }
            if (status != VIEW_HIDE) {
                return;
            }
            for (final View view : mView.get()) {
                view.setVisibility(View.VISIBLE);
                showAnim(view);
            }
        }

        /**
         * Public and without a status check; calling it directly, as the landscape star action
         * does, fades the views out without changing status.
         */
        public void hide() {
            if (mView.get() == null) {
                return;
            }
            for (final View view : mView.get()) {
                hideAnim(view);
            }
        }

        /**
         * Visibility is set first by show(); this then fades alpha from 0 to 1 over 300 ms.
         */
        private void showAnim(View showView) {
            showView.clearAnimation();
            ObjectAnimator objectAnimatorRight = ObjectAnimator.ofPropertyValuesHolder(showView,
                    PropertyValuesHolder.ofFloat("alpha", 0F, 1F));
            objectAnimatorRight.setDuration(300);
            objectAnimatorRight.start();
        }

        /**
         * Fades alpha from 1 to 0 over 300 ms and sets GONE in onAnimationEnd, which Android also
         * calls after a cancel, so the view ends up gone either way.
         */
        private void hideAnim(final View hideView) {
            hideView.clearAnimation();
            ObjectAnimator objectAnimatorRight = ObjectAnimator.ofPropertyValuesHolder(hideView,
                    PropertyValuesHolder.ofFloat("alpha", 1F, 0F));
            objectAnimatorRight.setDuration(300);
            objectAnimatorRight.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimatorRight.start();
        }


    }

    /**
     * Comment list adapter. It registers itself as CMComment's data, result and rating listener
     * and as the XRecyclerView refresh and load-more listener. Data lives in mComment, and list
     * state and messages go back to the fragment through a weak reference.
     */
    public static class CommentAdapter extends RecyclerView.Adapter<CMCommentFragment.ViewHolder> implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, XRecyclerView.IXListViewListener {
        private String msFlag = null;
        private String msID = null;
        private String msClasswareID = "";

        private CMComment mComment = null;
        private XRecyclerView mListComment;

        private WeakReference<Fragment> fragment = null;

        private boolean mEnableComment = true;

        /**
         * Only stores its inputs; nothing is requested until LoadComment runs, for example from
         * onRefresh.
         */
        public CommentAdapter(String sFlag, String sID, String sClasswareID, boolean enableComment, XRecyclerView list, WeakReference<Fragment> fragment) {
            this.msFlag = sFlag;
            this.msID = sID;
            this.msClasswareID = sClasswareID;
            this.mListComment = list;
            this.fragment = fragment;
            this.mEnableComment = enableComment;
        }

        /**
         * Creates the CMComment once and registers the listeners again on every call. With an
         * empty id or flag it finishes the list with code 4 and sends no request; an empty
         * classware id is sent as "".
         */
        public void LoadComment() {
            if (mComment == null) {
                mComment = new CMComment();
            }
            mComment.setListener(this, this, this);
            if (TextUtils.isEmpty(msID) || TextUtils.isEmpty(msFlag)) {
                mListComment.finishLoad(mEnableComment ? BaseFragment.EmptyType.COMMENT : BaseFragment.EmptyType.Empty, 4, true);
                return;
            }
            if (TextUtils.isEmpty(msClasswareID)) {
                mComment.RequestCommentList(msFlag, msID, "");
            } else {
                mComment.RequestCommentList(msFlag, msID, msClasswareID);
            }
        }

        /**
         * Replaced on every bind, so it always holds the listener of the most recently bound row.
         */
        private View.OnClickListener mRepalyListerner;

        @Override
        public CMCommentFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_comment_new, parent, false);
            return new CMCommentFragment.ViewHolder(view);
        }

        /**
         * Reply rows are hidden first because holders are reused, then the rows for the first one,
         * two or three replies are shown; any further replies are not drawn in the row.
         */
        @Override
        public void onBindViewHolder(CMCommentFragment.ViewHolder holder, int position) {
            final TCommentItem item = mComment.get(position);
            // Each comment is refreshed through CMComment before its fields are read.
            mComment.Refresh(item);
            holder.repalylinear.setVisibility(View.GONE);
            holder.secondlinear.setVisibility(View.GONE);
            holder.thirdLinear.setVisibility(View.GONE);
            if (item.GetItemCount() > 0) {
                holder.repalylinear.setVisibility(View.VISIBLE);
                TRepalymentItem items = (TRepalymentItem) item.GetItem(0);
                holder.replyUserIcon1.setImageURI(Uri.parse(items.GetHeadImage()));

                // Element 0 of the split name is shown as the replier's name; the relative time is
                // built from the reply's datetime.
                String[] strings = Utils.cutFromFullName(items.GetFullName());
                String datatime = Utils.convertTimeRules(items.GetDatetime(), new WeakReference<Context>(holder.itemView.getContext()));
                // Builds "name：comment   time". Blue covers the name and the full-width colon; the
                // last time-length characters are gray and 11dp. Example: name "AB", comment "ok",
                // time "1h" gives length 10, blue over 0..3, gray over 8..10.
                SpannableString spannableCommentBtn = new SpannableString(strings[0].concat("：").concat(items.GetComment().trim()).concat("   ").concat(datatime));
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_blue_less)), 0, strings[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_light)), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new AbsoluteSizeSpan(11, true), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replayname1.setText(spannableCommentBtn);
                // The separate time view is hidden because the time is already part of the text.
                holder.replaytime1.setVisibility(View.GONE);

            }
            // Second reply, built the same way as the first.
            if (item.GetItemCount() > 1) {
                holder.secondlinear.setVisibility(View.VISIBLE);
                TRepalymentItem items = (TRepalymentItem) item.GetItem(1);
                holder.replyUserIcon2.setImageURI(Uri.parse(items.GetHeadImage()));
                String[] strings = Utils.cutFromFullName(items.GetFullName());
                String datatime = Utils.convertTimeRules(items.GetDatetime(), new WeakReference<Context>(holder.itemView.getContext()));

                SpannableString spannableCommentBtn = new SpannableString(strings[0].concat("：").concat(items.GetComment().trim()).concat("   ").concat(datatime));
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_blue_less)), 0, strings[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_light)), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new AbsoluteSizeSpan(11, true), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replayname2.setText(spannableCommentBtn);
                holder.replaytime2.setVisibility(View.GONE);
            }
            // Third reply, built the same way as the first.
            if (item.GetItemCount() > 2) {
                holder.thirdLinear.setVisibility(View.VISIBLE);
                TRepalymentItem items = (TRepalymentItem) item.GetItem(2);
                holder.replyUserIcon3.setImageURI(Uri.parse(items.GetHeadImage()));
                String[] strings = Utils.cutFromFullName(items.GetFullName());

                String datatime = Utils.convertTimeRules(items.GetDatetime(), new WeakReference<Context>(holder.itemView.getContext()));
                SpannableString spannableCommentBtn = new SpannableString(strings[0].concat("：").concat(items.GetComment().trim()).concat("   ").concat(datatime));
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_blue_less)), 0, strings[0].length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.text_light)), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableCommentBtn.setSpan(new AbsoluteSizeSpan(11, true), spannableCommentBtn.length() - datatime.length(), spannableCommentBtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                holder.replayname3.setText(spannableCommentBtn);
                holder.replaytime3.setVisibility(View.GONE);
            }

            // The like button shows the like count, is marked selected once liked, and is disabled
            // then, so a comment can be liked only once from here.
            holder.pv.setSelected(item.GetIsLiked());
            holder.pv.setText(String.valueOf(item.Getpv()));
            holder.pv.setEnabled(!item.GetIsLiked());
            // Looks up the comment again by the position captured at bind time and opens its
            // replies in the owning fragment, which is cast to CMCoursewareBaseFragment.
            mRepalyListerner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null) {
                        TCommentItem item = mComment.get(position);
                        ((CMCoursewareBaseFragment) fragment.get()).openCommentReply(item);
                    }
                }
            };

            holder.repalylinear.setOnClickListener(mRepalyListerner);
            holder.replies.setVisibility(View.VISIBLE);
            holder.replies.setOnClickListener(mRepalyListerner);
            // Sends a like for this comment under the adapter's flag, id and classware id; the
            // result comes back in OnRating.
            holder.pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCommentItem item = mComment.get(position);
                    mComment.CommentLike(msFlag, msID, msClasswareID, item.GetID());
                }
            });

            holder.headimage.setImageURI(Uri.parse(item.GetImage()));
            holder.replies.setText(holder.itemView.getContext().getString(R.string.replayNum, item.Getreply()));
            holder.datatime.setText(Utils.convertTimeRules(item.GetDatetime(), new WeakReference<Context>(holder.itemView.getContext())));
            holder.comment.setText(item.GetComment());

            // Element 0 of the split name is the author name and element 1 fills the teacher
            // label, which is hidden when element 1 is empty.
            String[] strings = Utils.cutFromFullName(item.GetFullName());
            if (TextUtils.isEmpty(strings[1])) {
                holder.tv_teacher.setVisibility(View.GONE);
            } else {
                holder.tv_teacher.setVisibility(View.VISIBLE);
                holder.tv_teacher.setText(strings[1]);
            }

            holder.replyRoundDot.setVisibility(View.VISIBLE);
            holder.repalycount.setVisibility(View.GONE);
            holder.name.setText(strings[0]);
        }


        /**
         * Zero rows until LoadComment has created the CMComment.
         */
        @Override
        public int getItemCount() {
            if (mComment == null)
                return 0;
            return mComment.size();
        }

        @Override
        public void OnUpdateDataProgress(int processor) {
        }

        /**
         * Ignored once the fragment or its view is gone. Otherwise it finishes the list, whose
         * empty state depends on whether comments are enabled, shows the result message, and
         * passes the total count to updateCommentCount.
         */
        @Override
        public void OnUpdateDataFinish(int result) {
            if (fragment == null || fragment.get() == null || fragment.get().getView() == null)
                return;
            mListComment.finishLoad(mEnableComment ? BaseFragment.EmptyType.COMMENT : BaseFragment.EmptyType.Empty, result, true);
            ((BaseFragment) fragment.get()).showCallbackMsg(result);
            if (fragment.get() instanceof CMCoursewareBaseFragment) {
                ((CMCoursewareBaseFragment) fragment.get()).updateCommentCount(mComment.RequesetTotalDataCount());
            }
        }

        /**
         * Shows the request result together with CMComment's result text, or an empty string when
         * there is no CMComment.
         */
        @Override
        public void OnRequestFinish(int nError) {
            if (fragment == null || fragment.get() == null)
                return;
            ((BaseFragment) fragment.get()).showCallbackMsg(nError, mComment != null ? mComment.Get_sResult_Data() : "");
        }

        /**
         * Only reError is checked: 0 redraws the rows so the liked state shows, -14 shows the
         * duplicate-like toast, and any other value goes to showCallbackMsg.
         */
        @Override
        public void OnRating(int nError, int reError) {
            if (reError == 0) {
                notifyDataSetChanged();
            } else if (reError == -14) {
                if (fragment != null && fragment.get() != null) {
                    ((BaseFragment) fragment.get()).toastShow(R.string.commentlikdupli);
                }
            } else {
                if (fragment != null && fragment.get() != null) {
                    ((BaseFragment) fragment.get()).showCallbackMsg(reError);
                }
            }
        }

        /**
         * Pull-to-refresh runs the full load again from the start.
         */
        @Override
        public void onRefresh() {
            LoadComment();
        }

        @Override
        public void onLoadMore() {
            if (mComment != null)
                mComment.RequestMore();
        }

        /**
         * No more pages before the first load, or once CMComment reports the end.
         */
        @Override
        public boolean hasMore() {
            return mComment != null && !mComment.IsEnd();
        }
    }

    /**
     * Holds the views of one comment row: author image, name, time and text, the like button pv,
     * the replies button, the teacher label, and up to three reply rows, each with an icon, a name
     * and a time.
     */
    public static class ViewHolder extends XRecyclerView.ViewHolder {
        SimpleDraweeView headimage;
        SimpleDraweeView replyUserIcon1;
        SimpleDraweeView replyUserIcon2;
        SimpleDraweeView replyUserIcon3;
        TextView name;
        TextView datatime;

        TextView commentCourseware;

        TextView comment;
        TextView replayname1;
        TextView replayname2;
        TextView replayname3;
        Button replies;
        TextView repalycount;
        ViewGroup repalylinear;
        ViewGroup secondlinear;
        ViewGroup thirdLinear;
        Button pv;
        TextView tv_teacher;
        TextView replaytime1;
        TextView replaytime2;
        TextView replaytime3;

        //二级回复
        View replyRoundDot;

        /**
         * Every field is looked up once by id here, so binding does not need to search the row
         * again.
         */
        public ViewHolder(View view) {
            super(view);
            headimage = (SimpleDraweeView) view.findViewById(R.id.leftimage);
            name = (TextView) view.findViewById(R.id.name);
            pv = (Button) view.findViewById(R.id.pv);
            replies = (Button) view.findViewById(R.id.replies);
            datatime = (TextView) view.findViewById(R.id.datatime);
            comment = (TextView) view.findViewById(R.id.comment);


            repalycount = (TextView) view.findViewById(R.id.replaylistcount);
            tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);

            commentCourseware = (TextView) view.findViewById(R.id.commentCourseware);

            //二级回复
            replyRoundDot = view.findViewById(R.id.replyRoundDot);
            repalylinear = (ViewGroup) view.findViewById(R.id.replaylinear);
            secondlinear = (ViewGroup) view.findViewById(R.id.secondLinear);
            thirdLinear = (ViewGroup) view.findViewById(R.id.thirdLinear);
            replyUserIcon1 = (SimpleDraweeView) view.findViewById(R.id.replyUserIcon1);
            replayname1 = (TextView) view.findViewById(R.id.replayname1);
            replaytime1 = (TextView) view.findViewById(R.id.replaytime1);
            replyUserIcon2 = (SimpleDraweeView) view.findViewById(R.id.replyUserIcon2);
            replayname2 = (TextView) view.findViewById(R.id.replayname2);
            replaytime2 = (TextView) view.findViewById(R.id.replaytime2);
            replyUserIcon3 = (SimpleDraweeView) view.findViewById(R.id.replyUserIcon3);
            replayname3 = (TextView) view.findViewById(R.id.replayname3);
            replaytime3 = (TextView) view.findViewById(R.id.replaytime3);
        }
    }
}
