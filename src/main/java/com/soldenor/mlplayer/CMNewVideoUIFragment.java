/*
 * Shows one courseware or news item as a page: a header image with title, author and learner
 * count, a comment list, a bottom bar for comments and star ratings, and a child player fragment
 * in the content area. Arguments packed by newInstance are read into inherited fields in onCreate.
 * onActivityCreated then builds the item from them (mode 0), asks the browser to fetch it by id
 * (mode 1), or just draws the page. Those paths lead to updateView, which binds the comment
 * adapter, wires the bottom bar and mounts the player. enterCoursewareInfo and
 * returnBackFromCourseware animate the header image between two cached heights and switch the
 * player's zoom layout.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;

/**
 * Receives star rating results through OnRating and back and full-screen clicks through onClick.
 * Most working state, such as sId, sUrl, mItem, mBrowser, list and bottomLayout, lives in
 * inherited fields shared by every method here.
 */
public class CMNewVideoUIFragment extends CMCoursewareBaseFragment implements IMCommon.IMRatingListener, View.OnClickListener{
    private TextView title;
    SimpleDraweeView courseImage;
    TextView commentCount;
    ImageButton fullScreen;
    ImageButton backBtn;
    ViewGroup coursewareContentLayout;
    ViewGroup topLayout;
    private TextView learnPersons;
    private TextView name;
    /**
     * Upper bound on the trimmed comment length, checked before sending; for example 501 trimmed
     * characters are refused with a toast that quotes 500.
     */
    private static final int COMMENT_MAX = 500;
    CommentAdapter mAdapter;

    /**
     * Collapsed header image height, captured on the first enterCoursewareInfo call and reused as
     * the end value when collapsing; 0 means not yet measured.
     */
    int animationViewHeight = 0;
    /**
     * Expanded target height, taken from the container's measured height or the global screen
     * height, and reused as the start value when collapsing; 0 means not yet measured.
     */
    int screenHeight = 0;
    int xoff = 0;
    int yoff = 0;

    /**
     * Stores every argument in a Bundle under fixed keys that onCreate reads back, so the key
     * strings in both places must match. nMode chooses the open path in onActivityCreated: 0
     * builds the item from these values, 1 fetches it by id.
     */
    public static CMNewVideoUIFragment newInstance(String id, int nMode,
                                                String flag, String courseID,
                                                String type, String url, String t, String levelID,
                                                boolean bFromTrain) {
        Bundle args = new Bundle();
        args.putString("ID", id);
        args.putString("FLAG", flag);
        args.putString("COURSE_ID", courseID);
        args.putString("TYPE", type);
        args.putString("URL", url);
        args.putString("TITLE", t);
        args.putString("LEVELID", levelID);
        args.putInt("MODE", nMode);
        args.putBoolean("ARGS_FROM_TRAIN", bFromTrain);
        CMNewVideoUIFragment fragment = new CMNewVideoUIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(getActivity(),false);
        // Missing string arguments fall back to "", so later code tests them with
        // TextUtils.isEmpty rather than against null; a missing MODE reads as 0 and a missing flag
        // as false.
        sTitle = getArguments().getString("TITLE", "");
        sUrl = getArguments().getString("URL", "");
        sId = getArguments().getString("ID", "");
        sFlag = getArguments().getString("FLAG", "");
        sLevelID = getArguments().getString("LEVELID", "");
        sCourseID = getArguments().getString("COURSE_ID", "");
        sType = getArguments().getString("TYPE", "");
        bFromTrain = getArguments().getBoolean("ARGS_FROM_TRAIN");
        nMode = getArguments().getInt("MODE");

        // enterCoursewareInfo makes the same call before reading CMGlobal.mHeight as its fallback
        // height.
        CMGlobal.getScreenSize();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_ware_video_new, container, false);
        // Pushes the comment reply layout down by the status bar height so its top clears the
        // translucent status bar set in setStatusBar.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.coursewareCommentReplyLayout).getLayoutParams();
        lp.topMargin = StatusBarUtil.getStatusBarHeight(getActivity());
        bottomLayout = (ViewGroup)view.findViewById(R.id.bottomContentLayout);
        // The bottom bar stays hidden until updateView finds an item whose comments are enabled.
        bottomLayout.setVisibility(View.GONE);
        list = view.findViewById(R.id.list);
        list.removeItemDecoration();
        replyLayout=(ViewGroup)view.findViewById(R.id.replyLayout);

        // INVISIBLE rather than GONE keeps the reply layout's space reserved.
        replyLayout.setVisibility(View.INVISIBLE);
        title = view.findViewById(R.id.title);
        name=view.findViewById(R.id.name);
        learnPersons=view.findViewById(R.id.learnPersons);

        topLayout = view.findViewById(R.id.topLayout);
        coursewareContentLayout = view.findViewById(R.id.coursewareContentLayout);
        courseImage = view.findViewById(R.id.courseImage);
        backBtn=view.findViewById(R.id.backBtn);
        fullScreen=view.findViewById(R.id.fullScreen);
        fullScreen.setVisibility(View.GONE);
        commentCount = view.findViewById(R.id.commentCount);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(sTitle)){
            title.setText(sTitle);
        }
        backBtn.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        // The browser is built only when absent; onDestroyView nulls it, so a recreated view gets
        // a fresh one.
        if (null == mBrowser) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataFinish(int successCode) {
                    // A result can arrive after the view is destroyed; returning early avoids
                    // touching released views.
                    if (getView() == null ) {
                        return;
                    }
                    cancelWait();
                    // On codes 0 and 4 the first browsed item becomes mItem, and only arguments
                    // that were empty are filled from it, so values passed to newInstance take
                    // priority over fetched ones. For example, with sId "" and a fetched item id,
                    // sId becomes that id.
                    if (successCode == 0 || successCode == 4){
                        if (mBrowser.size() > 0) {
                            mItem = (TBrowserItem) mBrowser.get(0);
                            // A fetched courseware item without a set id takes the course id
                            // passed in.
                            if (!TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem && TextUtils.isEmpty(((TCoursewareItem)mItem).GetSetID())){
                                ((TCoursewareItem)mItem).SetSetID(sCourseID);
                            }
                            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("course")){
                                // For the "course" flag, an empty course id is filled from the
                                // item's own set id.
                                sCourseID = TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem?((TCoursewareItem)mItem).GetSetID():sCourseID;
                            }
                            sId = TextUtils.isEmpty(sId)?mItem.GetID():sId;
                            // A fetched URL is passed through FormatUrlBySID before use, matching
                            // the formatting done for passed-in URLs below.
                            sUrl = TextUtils.isEmpty(sUrl)?new CMGeneral().FormatUrlBySID(mItem.GetUrl()):sUrl;
                            sFlag = TextUtils.isEmpty(sFlag)?mItem.GetFlag():sFlag;
                            sTitle = TextUtils.isEmpty(sTitle)?mItem.GetTitle():sTitle;
                        }
                    }else if (successCode == -17){
                        // 返回没有权限
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(R.string.nopowercourseware)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        // The no-permission branch returns before updateView, so the page is never
                        // drawn and the only way out is the non-cancelable dialog that finishes
                        // the fragment.
                        return;
                    }
                    // Any other result code still reaches updateView, drawing with whatever item
                    // and arguments are already set.
                    updateView();
                }

                @Override
                public void OnUpdateDataProgress(int nPos) {

                }
            });
        }
        // Only an http URL lacking "sid" is formatted; one that already contains it is left as is.
        if (!TextUtils.isEmpty(sUrl) && sUrl.startsWith("http") && !sUrl.contains("sid")) {
            sUrl = new CMGeneral().FormatUrlBySID(sUrl);
        }
        // 监听软键盘的弹出收缩
        AndroidkeyboardHeight.assistActivity(getActivity());
        ((BaseActivity)getActivity()).setOnInputMethodListener(this);
        if (nMode == 0){  // 指定打开
            // The "news" flag builds a plain TBrowserItem; anything else builds a TCoursewareItem
            // so the set id and learned count are available.
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")){
                mItem = new TBrowserItem();
            }else {
                mItem = new TCoursewareItem();
                ((TCoursewareItem)mItem).SetSetID(sCourseID);
            }
            mItem.SetID(sId);
            mItem.SetModel(1);
            mItem.SetFlag(sFlag);
            mItem.SetUrl(sUrl);
            mItem.SetType(sType);
            mItem.SetTitle(sTitle);
            // The browser is refreshed only with an item that has an id; the page is drawn either
            // way.
            if (null != mItem && !TextUtils.isEmpty(mItem.GetID())){
                mBrowser.Refresh(mItem);
            }
            updateView();
        }else if (nMode == 1 && !TextUtils.isEmpty(sId)){    // 按ID打开
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) { // 新闻
                // The fetch result arrives later in the browser listener above, which fills mItem
                // and calls updateView; nothing is drawn here.
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
        }else {
            // Any other mode, or mode 1 with an empty id, shows the title and draws without
            // building or fetching an item.
            setTitle(sTitle);
            updateView();
        }
    }

    // 课件信息界面伸展处理
    public void enterCoursewareInfo() {
        // Both heights are measured lazily and cached, so this must run after layout; if the
        // container still measures 0, the global screen height is used instead.
        if(0 == animationViewHeight)
            animationViewHeight = courseImage.getMeasuredHeight();
        if(0 == screenHeight)
        {
            //屏幕高度
            screenHeight = getView().findViewById(R.id.videoCoursewareContainer).getMeasuredHeight();
            if(0 == screenHeight) {
                CMGlobal.getScreenSize();
                screenHeight = CMGlobal.mHeight;
            }
        }
        // 展开
        ValueAnimator animator = ValueAnimator.ofInt(animationViewHeight, screenHeight);
        // Each frame writes the animated value into the image's layout height and requests layout,
        // growing it from the collapsed to the expanded height over 300 ms.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHegiht = (Integer) animation.getAnimatedValue();
                courseImage.getLayoutParams().height = currentHegiht;
                courseImage.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end both views switch to -1 (MATCH_PARENT) so they keep filling the
                // container if it resizes, instead of holding the last animated pixel height.
                topLayout.getLayoutParams().height = -1;
                courseImage.getLayoutParams().height = -1;
                topLayout.requestLayout();
                courseImage.requestLayout();
                // Back and full-screen buttons are hidden while expanded, and only the three known
                // player types are told to enter zoom layout; any other child fragment is left
                // alone.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout);
                if (fragment != null) {
                    backBtn.setVisibility(View.GONE);
                    fullScreen.setVisibility(View.GONE);
                    if (fragment instanceof CMWmlFragment) {
                        ((CMWmlFragment) fragment).setZoomWindowUI(true);
                    } else if (fragment instanceof CMPDFViewFragment) {
                        ((CMPDFViewFragment) fragment).setZoomWindowUI(true);
                    } else if (fragment instanceof CMVideoUIFragment) {
                        ((CMVideoUIFragment) fragment).setZoomWindowUI(true);
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Builds a new CMVideoUIFragment from the current URL, preferring mItem's type, title and id
     * over the argument copies. Its last argument is the item id only when the item is a
     * downloaded courseware with an id, otherwise "". updateView calls this at its end, so each
     * redraw swaps in a fresh player.
     */
    public void updateCoursewareReviewLayout() {
        Fragment fragment = null;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = CMVideoUIFragment.newInstance(sUrl, mItem != null?mItem.GetType():sType, mItem != null?mItem.GetTitle():sTitle, mItem != null?mItem.GetID():sId, !TextUtils.isEmpty(sLevelID), sLevelID, mItem instanceof TCoursewareItem && !TextUtils.isEmpty(mItem.GetID()) && CMCourseDownload.GetInstance().IsDonwloaded((TCoursewareItem)mItem)?mItem.GetID():"");
        if (null != fragment) {
            // The header image is hidden while a player fragment is mounted.
            courseImage.setVisibility(View.INVISIBLE);
        }
        fullScreen.setVisibility(View.GONE);
        transaction.setTransition(0);
        // add is used for the first mount and replace afterwards, both under the same tag, so at
        // most one player sits in the content area.
        if (null == manager.findFragmentById(R.id.coursewareContentLayout)) {
            transaction.add(R.id.coursewareContentLayout, fragment, "CMCoursewareReview:content:2131756361");
        } else {
            transaction.replace(R.id.coursewareContentLayout, fragment, "CMCoursewareReview:content:2131756361");
        }
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // of the transaction not being restored with the activity.
        transaction.commitAllowingStateLoss();
        System.gc();
    }

    // 从课件信息界面返回
    public void returnBackFromCourseware(final int nShowStyle) {
        // Reverses enterCoursewareInfo using the heights it cached, so it expects that method to
        // have run first; with both heights still 0 the image animates from 0 to 0.
        backBtn.setVisibility(View.VISIBLE);
        fullScreen.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(screenHeight, animationViewHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHegiht = (Integer) animation.getAnimatedValue();
                courseImage.getLayoutParams().height = currentHegiht;
                courseImage.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // -2 (WRAP_CONTENT) is set at the start so the top layout shrinks along with the
                // image instead of keeping the full height left by expansion.
                topLayout.getLayoutParams().height = -2;
                topLayout.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tells the same three player types to leave zoom layout and keeps the back button
                // visible.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout);
                if (fragment != null) {
                    backBtn.setVisibility(View.VISIBLE);
                    fullScreen.setVisibility(View.GONE);
                    if (fragment instanceof CMWmlFragment) {
                        ((CMWmlFragment) fragment).setZoomWindowUI(false);
                    } else if (fragment instanceof CMPDFViewFragment) {
                        ((CMPDFViewFragment) fragment).setZoomWindowUI(false);
                    } else if (fragment instanceof CMVideoUIFragment) {
                        ((CMVideoUIFragment) fragment).setZoomWindowUI(false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // 自动显示评论框
        if (1 == nShowStyle)
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the collapse starts, after the 300 ms animation ends, and
                    // only when nShowStyle is 1; the click opens the keyboard through the handler
                    // set in updateView.
                    bottomLayout.findViewById(R.id.commentContentBtn).performClick();
                }
            }, 500);
    }

    @Override
    public void onDestroyView() {
        // Requests are cancelled and listeners cleared before the references are nulled, so late
        // callbacks do not reach this fragment once its view is gone.
        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null,null);
            mItem = null;
        }

        if (mBrowser != null) {
            mBrowser.Cancel();
            mBrowser.SetListener(null,null);
            mBrowser = null;
        }

        super.onDestroyView();
    }
    @Override
    public void updateCommentCount(int commentCount) {
        // Shows the count in brackets in the header and as a bare number on the bottom bar; 12
        // becomes "(12)" and "12".
        this.commentCount.setText("("+commentCount+")");
        ((TextView)bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(commentCount));
    }

    /**
     * May be reached from several paths, so the adapter is created and attached only once, while
     * the item listener, bottom bar handlers and player are set again on each call.
     */
    private void updateView() {
        if (mAdapter == null){
            // For news, comments are keyed by the item id with an empty second id; for courseware,
            // by the course id and then the item id.
            mAdapter = new CommentAdapter(sFlag,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")?sId:sCourseID,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")?"":sId,
                    mItem != null && mItem.GetEnablecomment(), list,new WeakReference<>(this));
        }
        // The adapter doubles as the list's refresh listener, and the first data load runs only
        // when it is first attached.
        if (list.getAdapter() == null) {
            list.setAdapter(mAdapter);
            list.setmIXListViewListener(mAdapter);
            list.refreshData();
        }
        setMenu(0);
        title.setText(sTitle);
        if (mItem != null){
            name.setText(mItem.GetAuthor());
            name.setVisibility(TextUtils.isEmpty(mItem.GetAuthor())?View.GONE:View.VISIBLE);
            if (mItem instanceof TCoursewareItem) {
                learnPersons.setText(getString(R.string.persons_completed,((TCoursewareItem)mItem).GetLearnedCount()));
                learnPersons.setVisibility(View.VISIBLE);
            }
            // This listener handles comment submission results and is reinstalled on each
            // updateView call.
            mItem.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataFinish(int successCode) {
                    if (getView() == null ) {
                        return;
                    }
                    cancelWait();
                    if (successCode == 0) {
                        // On success the item is refreshed and pushed back into the browser, the
                        // edit box is cleared and the reply row hidden, then the count is redrawn
                        // and the list reloaded; other codes go to showCallbackMsg with the item's
                        // result data.
                        mItem.Refresh();          // 先刷新详细信息到本地数据中

                        int total = mItem.GetCommentcount();
                        mItem.SetCommentcount(total);
                        if (mBrowser != null){
                            mBrowser.Update(mItem);
                            mBrowser.Refresh(mItem);
                        }
                        ((EditText)bottomLayout.findViewById(R.id.edit)).setText("");
                        bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);

                        updateCommentCount(mItem.GetCommentcount());
                        toastShow(R.string.getrepalynull);
                        if (null != list)
                            list.refreshData();
                    }else {
                        showCallbackMsg(successCode, mItem != null?mItem.Get_sResult_Data():"");
                    }
                }
                @Override
                public void OnUpdateDataProgress(int arg0) {

                }
            }, CMNewVideoUIFragment.this);

            // The comment bar and comment button show only when the item allows comments; the
            // click handler checks this again before opening the keyboard.
            bottomLayout.setVisibility(mItem.GetEnablecomment() ?View.VISIBLE:View.GONE);
            updateCommentCount(mItem.GetCommentcount());

            bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mItem.GetEnablecomment()) {
                        return;
                    }
                    showSoftInputFromWindow(getActivity(), ((EditText) bottomLayout.findViewById(R.id.edit)));
                }
            });
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).setOnMyKeyBoardHideListener(new ClearEditText.OnKeyBoardHideListener() {
                @Override
                public void onKeyHide(int keyCode, KeyEvent event) {
                    bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                }
            });
            bottomLayout.findViewById(R.id.commentBtnLayout).setVisibility(mItem.GetEnablecomment() ?View.VISIBLE:View.GONE);

            bottomLayout.findViewById(R.id.commentStar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItem == null) return;
                    rateStar(true);
                }
            });
            // Visibility comes from the hasInvi property string; anything other than "true" (case
            // ignored), including null, hides the button.
            bottomLayout.findViewById(R.id.shareBtn).setVisibility(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"))?View.VISIBLE:View.GONE);
            bottomLayout.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Submit starts disabled and the watcher enables it as soon as the box holds any
            // character, spaces included; the click handler then refuses text that is blank after
            // trimming.
            final Button replaycomit = (Button) getView().findViewById(R.id.replaycomit);
            replaycomit.setEnabled(false);
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() == 0){
                        replaycomit.setEnabled(false);
                    }else {
                        replaycomit.setEnabled(true);
                    }
                }
            });
            replaycomit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItem == null || TextUtils.isEmpty(mItem.GetID()))
                        return;
                    CMGlobal.HideIME(getActivity(), (ClearEditText)bottomLayout.findViewById(R.id.edit));
                    // Length is checked on the trimmed text, but the untrimmed text is what gets
                    // sent.
                    if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() == 0) {
                        toastShow(R.string.content_isempty);
                        return;
                    } else if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() > COMMENT_MAX) {
                        toastShow(getString(R.string.content_over, COMMENT_MAX));
                        return;
                    }
                    // The wait dialog appears only when SendComment returns true; cancelling it
                    // cancels the item's request, and the item listener above closes it through
                    // cancelWait.
                    if (mItem.SendComment(((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString(), false)) {
                        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mItem.Cancel();
                            }
                        });
                    }
                }
            });
        }
        updateCoursewareReviewLayout();
    }

    /**
     * On success a success text is stored in toastStr; on failure the saved star is reset to "0",
     * which casts mItem to TCoursewareItem and so expects a courseware item. Either way the stars
     * are redrawn and the result shown.
     */
    @Override
    public void OnRating(int arg0, int successCode) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (successCode == 0) {
            toastStr = getString(R.string.commit_star_success);
        } else {
            if (mItem != null){
                ((TCoursewareItem) mItem).SetMyStar("0");
            }
        }
        rateStar(false);
        showCallbackMsg(successCode);
    }

    /**
     * Makes the status bar translucent, which is why onCreateView offsets the reply layout by its
     * height.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(),0,false);
    }


    /**
     * Back closes the fragment and full screen starts the expansion; the submit button's work is
     * done by its own listener set in updateView, so its case here does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.replaycomit:
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.fullScreen:
                enterCoursewareInfo();
                break;
        }
    }
}
