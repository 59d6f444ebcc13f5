/*
 * Shows one course's detail page: a header with the course image, title, counters and action
 * buttons, a tabbed pager of description, comment, courseware-list or lecturer pages, and a slot
 * where a chosen courseware's preview fragment plays. Once the activity exists, a posted runnable
 * starts the course request on mCourseInfo. OnUpdateDataFinish then copies the result into item,
 * and updateView pushes item and the courseware list into the header and into the tab pages
 * already created. Picking a courseware swaps in its preview and its comment fragment. The preview
 * can grow to fill the container and shrink back, after which the course is requested again. item,
 * coursewareItem, mCourseInfo and the global hang-up data are shared by all of these paths and are
 * cancelled or reset in onDestroy.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.credit.CMCreditExcitationRuleListFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.smarttablayout.SmartTabLayout;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LocalAnimationUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

/**
 * Acts as the listener for course loads (OnUpdateDataFinish), course likes (OnRating), comment
 * sends (OnRequestFinish), the courseware rating bar, fragment results, keyboard visibility and
 * view clicks, so most callbacks below are reached through one of these roles rather than called
 * directly.
 */
public class CMCourseInfoFragment extends BaseFragment
        implements
            IMCommon.IMUpdateDataListener,
            IMCommon.IMRatingListener,
            BaseActivity.OnFragmentResultListener,
            RatingBar.OnRatingBarChangeListener, IMCommon.IMSimpleResultListener,
            BaseActivity.OnInputMethodListener, View.OnClickListener {
    /**
     * Created on the first comment submit and reused for later ones; its result data is shown in
     * OnRequestFinish, and the wait dialog's cancel cancels it.
     */
    private CMComment mComment;
    private PageAdapter mPageAdapter = null;
    /**
     * Course id from the "id" argument; used as the key for the course, challenge and lecturer
     * requests and passed to several tab pages.
     */
    private String sId = "";
    /**
     * Non-empty only when built through the projectid factory; PageAdapter then picks the lecturer
     * tab set, unless the challenge flag is also set.
     */
    private String projectID = "";
    TextView coursewareViewCount;
    ViewGroup coursewareInfo;
    ViewGroup commitrepaly;
    ImageButton favoriteBtn;
    ImageButton backBtn;
    ImageButton downloadBtn;
    TextView coursewareCommonStar;
    TextView coursewareCommentCount;
    ImageButton likeBtn;
    ImageButton fullScreen;
    Button startStudy;
    TextView textTitle;
    private CMCourseInfo mCourseInfo = null;
    RelativeLayout bottomCommentLayout;
    ClearEditText courseCommentEdit;
    TextView likeBtnCount;
    ViewGroup coursewareCommentLayout;
    RatingBar coursewareRatMyStar;
    ViewPager viewPager = null;
    SmartTabLayout smartTab = null;
    /**
     * The course record; mCourseInfo.GetClassItem fills it after a successful load, and
     * updateView, the like and favorite buttons and the tab pages all read it.
     */
    TClassItem item = new TClassItem();
    /**
     * The courseware shown in the preview slot; an empty ID means none is chosen yet, which
     * updateCoursewareUI treats as the title-only header.
     */
    TCoursewareItem coursewareItem = new TCoursewareItem();
    SimpleDraweeView courseImage;
    ViewGroup contentView;
    ViewGroup topLayout ;
    ViewGroup likeBtnLayout;
    Button replaycomit;
    Button courseCommentBtn;
    /**
     * Can flip to true in updateView once the loaded course carries a train id, and never flips
     * back; with isFromChallenge it hides the like, favorite and comment controls.
     */
    boolean isFromTrain = false;
    boolean isFromChallenge = false;
    /**
     * Item id copied from the global hang-up data in onCreate and sent with each
     * RequestCourseAndClass.
     */
    private String mRequestItemId;
    /**
     * Upper bound on the trimmed comment length: 500 characters are accepted, while 501 are
     * rejected with the content_over message.
     */
    private int COMMENT_MAX = 500;
    CMCommentFragment coursewareCommentFragment = null;
    /**
     * Tab index of the comment page, set by PageAdapter's constructor; it stays -1 when the tab
     * set has no comment page, and updateCourseComment then does nothing.
     */
    int commentPosition = -1;
    ImageButton integralRuleTag;
    /**
     * Builds the page from the tab index, course id and model alone; with no projectid, train or
     * challenge flag, PageAdapter uses the plain course tab set and loads go straight to the plain
     * course request.
     */
    public static CMCourseInfoFragment newInstance(int menu, String sId,int model) {
        CMCourseInfoFragment fragment = new CMCourseInfoFragment();
        Bundle args = new Bundle();
        args.putInt("index", menu);
        args.putString("id", sId);
        args.putInt("model", model);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds projectid, which switches the tabs to the lecturer set and is passed to the lecturer
     * list page.
     */
    public static CMCourseInfoFragment newInstance(int menu, String sId,
                                                   int model, String projectid) {
        CMCourseInfoFragment fragment = new CMCourseInfoFragment();
        Bundle args = new Bundle();
        args.putInt("index", menu);
        args.putString("id", sId);
        args.putInt("model", model);
        args.putString("projectid", projectid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the train flag, which hides the like, favorite and comment controls and is passed on to
     * the comment and courseware-list pages.
     */
    public static CMCourseInfoFragment newInstance(int menu, String sId,
                                                   int model, boolean isFromTrain) {
        CMCourseInfoFragment fragment = new CMCourseInfoFragment();
        Bundle args = new Bundle();
        args.putInt("index", menu);
        args.putString("id", sId);
        args.putInt("model", model);
        args.putBoolean("isFromTrain", isFromTrain);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the challenge flag and a title; the flag picks the challenge tab set and makes each
     * load try RequestChallengeCourse before the plain course request.
     */
    public static CMCourseInfoFragment newInstance(String title,
                                                   boolean isFromChallenge, int menu, String sId, int model) {
        CMCourseInfoFragment fragment = new CMCourseInfoFragment();
        Bundle args = new Bundle();
        args.putInt("index", menu);
        args.putString("id", sId);
        args.putInt("model", model);
        args.putBoolean("isFromChallenge", isFromChallenge);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, sId and projectID keep their empty defaults and mRequestItemId stays
        // null.
        Bundle args = getArguments();
        if (args != null) {
            sId = args.getString("id");
            // Read from the shared hang-up data; onDestroy later sets that itemId back to null.
            mRequestItemId = CMGlobal.getInstance().mHangupData.itemId;
            if (mRequestItemId == null) {
                mRequestItemId = "";
            }
            isFromTrain = args.getBoolean("isFromTrain", false);
            isFromChallenge = args.getBoolean("isFromChallenge", false);
            // Defaults to empty, which keeps the non-lecturer tab set.
            projectID = args.getString("projectid", "");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views and sets their first visibility; listeners and data are wired in
        // onActivityCreated, once the views exist.
        View view = inflater.inflate(R.layout.ui_courseinfo, container, false);
        contentView = (ViewGroup) view.findViewById(R.id.contentLayout);
        topLayout = (ViewGroup) view.findViewById(R.id.topLayout);
        likeBtnLayout = (ViewGroup) view.findViewById(R.id.likeBtnLayout);
        likeBtn = (ImageButton) view.findViewById(R.id.likeBtn);
        favoriteBtn = (ImageButton) view.findViewById(R.id.favoriteBtn);
        downloadBtn = (ImageButton) view.findViewById(R.id.downloadBtn);
        textTitle = (TextView) view.findViewById(R.id.course_title);
        coursewareCommonStar = (TextView) view
                .findViewById(R.id.coursewareCommonStar);
        coursewareViewCount = (TextView) view
                .findViewById(R.id.coursewareViewCount);
        coursewareCommentCount = (TextView) view
                .findViewById(R.id.coursewareCommentCount);
        bottomCommentLayout = (RelativeLayout) view
                .findViewById(R.id.bottomCommentLayout);
        likeBtnCount = (TextView) view.findViewById(R.id.likeBtnCount);
        likeBtnCount.setVisibility(View.GONE);
        coursewareRatMyStar = (RatingBar) view
                .findViewById(R.id.coursewareRatMyStar);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps three pages on either side of the current one attached instead of destroying them
        // when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        smartTab = (SmartTabLayout) view.findViewById(R.id.radiogroup);
        courseImage = (SimpleDraweeView) view.findViewById(R.id.courseImage);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        fullScreen = (ImageButton) view.findViewById(R.id.fullScreen);
        fullScreen.setVisibility(View.GONE);
        startStudy = (Button) view.findViewById(R.id.startStudy);
        courseCommentBtn = (Button) view.findViewById(R.id.courseCommentBtn);
        coursewareCommentLayout = (ViewGroup) view
                .findViewById(R.id.coursewareCommentLayout);
        // Hidden until the courseware comment count is tapped, which slides it in through
        // LocalAnimationUtils.
        coursewareCommentLayout.setVisibility(View.INVISIBLE);
        coursewareInfo = (ViewGroup) view.findViewById(R.id.coursewareInfo);
        // Shown only once a courseware is chosen; see updateCoursewareUI.
        coursewareInfo.setVisibility(View.GONE);
        commitrepaly = (ViewGroup) view.findViewById(R.id.commitrepaly);
        // The reply bar shown with the keyboard; showSoftInputFromWindow shows it, and the
        // keyboard-hide paths hide it again.
        commitrepaly.setVisibility(View.GONE);
        courseCommentEdit = (ClearEditText) view.findViewById(R.id.edit);
        replaycomit = (Button) view.findViewById(R.id.replaycomit);
        integralRuleTag = (ImageButton) view.findViewById(R.id.integralRuleTag);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the keyboard helper and this fragment as the activity's input method listener,
        // so onInputMethodHiden can hide the reply bar.
        AndroidkeyboardHeight.assistActivity(getActivity());
        ((BaseActivity)getActivity()).setOnInputMethodListener(this);
        // A favorite toggle still running on the shared CMFavorites instance is cancelled before
        // this page starts using it.
        if (CMFavorites.GetInstance().IsRunning()) {
            CMFavorites.GetInstance().Cancel();
        }
        setMenu(0);
        // The adapter must exist before updateView runs, because updateView calls
        // notifyDataSetChanged and updateAll on it; its constructor also sets commentPosition.
        mPageAdapter = new PageAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPageAdapter);
        smartTab.setViewPager(viewPager);
        // Reused if it is already set; only the first pass creates it.
        if (mCourseInfo == null) {
            mCourseInfo = new CMCourseInfo();
        }
        // Makes this fragment the receiver of OnUpdateDataFinish for each course load; request
        // type 1 is set before any request is made.
        mCourseInfo.SetListener(this, null);
        mCourseInfo.SetRequestType(1);
        coursewareCommentCount.setOnClickListener(this);
        courseCommentBtn.setOnClickListener(this);
        // A key that hides the keyboard also hides the reply bar, so the bar does not stay above a
        // closed keyboard.
        courseCommentEdit
                .setOnMyKeyBoardHideListener(new ClearEditText.OnKeyBoardHideListener() {
                    @Override
                    public void onKeyHide(int keyCode, KeyEvent event) {
                        commitrepaly.setVisibility(View.GONE);
                    }
                });
        integralRuleTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the courseware-level rules only once a courseware with an id is selected;
                // course-level rules go through showCourseIntegralRule instead.
                if (null != coursewareItem && !TextUtils.isEmpty(coursewareItem.GetID())) {
                    showIntegralRule("courseWare",coursewareItem.GetID());
                }
            }
        });
        // Looked up again from the root view, which yields the same button found in onCreateView;
        // submit starts disabled until text is typed.
        replaycomit = (Button) getView().findViewById(R.id.replaycomit);
        replaycomit.setEnabled(false);
        courseCommentEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Any non-empty text, even spaces only, enables the button; onClick then rejects text
            // that trims to nothing.
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    replaycomit.setEnabled(false);
                else
                    replaycomit.setEnabled(true);
            }
        });
        replaycomit.setOnClickListener(this);
        // Posted so the first request starts after onActivityCreated returns. updateView(-100)
        // fills the header and created tabs as soon as a request has started, and
        // OnUpdateDataFinish refreshes them again with the returned code. When neither request
        // starts, nothing is refreshed here.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // a challenge course falls back to the plain course request when its own request is not started
                if (isFromChallenge && mCourseInfo.RequestChallengeCourse(sId)) {
                    updateView(-100);
                } else if (mCourseInfo.RequestCourseAndClass(sId, mRequestItemId)) {
                    updateView(-100);
                }
            }
        });
    }

  /**
   * Opens the course-level excitation rules for the loaded course; it does nothing until item has
   * an id.
   */
  public void showCourseIntegralRule(){
      if (null != item && !TextUtils.isEmpty(item.GetID())) {
          showIntegralRule("course",item.GetID());
      }
  }

  
    /**
     * Slides in the rules panel holding a CMCreditExcitationRuleListFragment for the given rule
     * tag and target id.
     */
    @Override
    public void showIntegralRule(String excitationRuleTag,String targetId) {
        // Returns when the panel is missing from the layout or is already showing, so a second tap
        // does not run another transaction on a visible panel; empty tag or target also returns.
        if (null == getView().findViewById(R.id.integralRuleLayoutCustom) || getView().findViewById(R.id.integralRuleLayoutCustom).getVisibility() == View.VISIBLE) {
            return;
        }
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(excitationRuleTag)) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = CMCreditExcitationRuleListFragment.newInstance(excitationRuleTag,targetId);
        // The tag includes the rule tag, so course and courseware rule lists are kept as separate
        // child fragments: "course" and "courseWare" give two different tags ending in the same
        // layout id number.
        String fragmentTagName = "CMCreditExcitationRuleListFragment:content:"+excitationRuleTag+String.valueOf(R.id.fragment_homelayout);
        ft.setTransition(0);
        // First use adds the fragment; later uses reattach the kept one and hand it the new target
        // id through updateData.
        if (fm.findFragmentByTag(fragmentTagName) == null){
            ft.add(R.id.integralRuleContentCustom,fragment,fragmentTagName);
        } else if (fm.findFragmentByTag(fragmentTagName) instanceof CMCreditExcitationRuleListFragment) {
            CMCreditExcitationRuleListFragment myfragment = (CMCreditExcitationRuleListFragment) fm.findFragmentByTag(fragmentTagName);
            ft.attach(myfragment);
            myfragment.updateData(excitationRuleTag,targetId);
        }
        // Committed allowing state loss, so a tap after the state has been saved does not throw;
        // the panel then slides up from the bottom.
        ft.commitAllowingStateLoss();
        System.gc();
        LocalAnimationUtils.enterBottom2Up(getView().findViewById(R.id.integralRuleLayoutCustom));
    }

    @Override
    public void closeIntegralRule() {
        // Only animates the panel out; the rule fragment stays in the child fragment manager,
        // where showIntegralRule finds it by tag next time.
        LocalAnimationUtils.leaveUp2Bottom(getView().findViewById(R.id.integralRuleLayoutCustom));
    }
    @Override
    public void onDestroy() {
        // mCourseInfo keeps its data and is not set to null; only its request and listeners are
        // dropped.
        if (mCourseInfo != null) {
            mCourseInfo.Cancel();
            mCourseInfo.SetListener(null, null);

        }
        if (coursewareItem != null) {
            coursewareItem.Cancel();
            coursewareItem.SetListener(null, null);
            coursewareItem = null;
        }
        if (item != null) {
            item.Cancel();
            item.SetListener(null, null);
            item = null;
        }
        if (coursewareCommentFragment != null) {
            coursewareCommentFragment = null;
        }
        // CMReportData may still hold a listener set by onFragmentResult or
        // returnBackFromCourseware; it is cleared here.
        CMReportData.GetInstance().SetListener(null);
        CMGlobal.getInstance().mHangupData.itemId = null;
        CMGlobal.getInstance().mHangupData.ishangup = 0;
        CMGlobal.getInstance().mHangupData.hangupdurationminute = 0;
        CMGlobal.getInstance().mHangupData.hangupdurationsecond = 0;
        super.onDestroy();
    }

    /**
     * Builds a new comment fragment for the selected courseware, from the course id, the
     * courseware's flag and id, and whether comments are enabled; nothing happens while no
     * courseware is selected.
     */
    private void updateCoursewareComment() {
        if (null != coursewareItem
                && !TextUtils.isEmpty(coursewareItem.GetID())) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            coursewareCommentFragment = CMCommentFragment
                    .newInstance("", item.GetID(), coursewareItem.GetFlag(),
                            coursewareItem.GetID(),
                            coursewareItem.GetEnablecomment());
            ft.setTransition(0);
            // Added on first use and replaced afterwards, so the panel holds one comment fragment,
            // for the current courseware.
            if (fm.findFragmentById(R.id.coursewareCommentLayout) == null) {
                ft.add(R.id.coursewareCommentLayout,
                        coursewareCommentFragment,
                        "CMCoursewareReview:content:"
                                + String.valueOf(R.id.coursewareCommentLayout));
            } else {
                ft.replace(R.id.coursewareCommentLayout,
                        coursewareCommentFragment,
                        "CMCoursewareReview:content:"
                                + String.valueOf(R.id.coursewareCommentLayout));
            }
            ft.commitAllowingStateLoss();
            System.gc();
            // The new panel stays hidden until the comment count is tapped or
            // returnBackFromCourseware runs with state 1.
            coursewareCommentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the courseware by id, ignoring case, and selects the first match; an unknown id, a
     * null list or an empty list leave the current selection unchanged.
     */
    public void updateCoursewareReviewLayout(String wareID) {
        if (null == mCourseInfo || mCourseInfo.size() == 0) {
            return;
        }
        for (int i = 0; i < mCourseInfo.size(); i++) {
            if (mCourseInfo.get(i).GetID().equalsIgnoreCase(wareID)) {
                updateCoursewareReviewLayout(mCourseInfo.get(i));
                break;
            }
        }
    }

    /**
     * Switches the preview slot to the given courseware; choosing the one already shown returns at
     * once, so its preview is not rebuilt.
     */
    public void updateCoursewareReviewLayout(TCoursewareItem wareID) {
        if (coursewareItem.GetID().equalsIgnoreCase(wareID.GetID())) {
            return;
        }
        // The previous courseware's listeners are cleared before the reference is replaced.
        coursewareItem.SetListener(null, null);
        coursewareItem = wareID;

        // The course id is passed only on challenge pages, an empty string otherwise. A null
        // fragment means no preview was built, and the method stops before touching the layout.
        Fragment fragment = CMGlobal.getInstance().getPreviewCoursewareFragment(
                coursewareItem, isFromTrain, isFromChallenge ? sId : "",
                item.GetImage());
        if (null == fragment) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            // With a preview fragment present, the start button and the course image are hidden.
            startStudy.setVisibility(View.INVISIBLE);
            courseImage.setVisibility(View.INVISIBLE);
        }
        // The full-screen button shows only for types containing none of these five media strings;
        // for example "video/mp4" hides it, while a type containing none of them shows it.
        if (null != coursewareItem
                && !coursewareItem.GetType().contains("video/3mv")
                && !coursewareItem.GetType().contains("audio/3ma")
                && !coursewareItem.GetType().contains("audio/aac")
                && !coursewareItem.GetType().contains("video/mp4")
                && !coursewareItem.GetType().contains("audio/mp3")
                ) {
            fullScreen.setVisibility(View.VISIBLE);

        } else {
            fullScreen.setVisibility(View.GONE);
        }
        ft.setTransition(0);
        if (fm.findFragmentById(R.id.coursewareContentLayout) == null) {
            ft.add(R.id.coursewareContentLayout, fragment,
                    "CMCoursewareReview:content:"
                            + String.valueOf(R.id.coursewareContentLayout));
        } else {
            ft.replace(R.id.coursewareContentLayout, fragment,
                    "CMCoursewareReview:content:"
                            + String.valueOf(R.id.coursewareContentLayout));
        }
        ft.commitAllowingStateLoss();
        System.gc();

        // Header first, then the comment fragment; both read the new coursewareItem.
        updateCoursewareUI();
        updateCoursewareComment();
    }

    /**
     * Refreshes the header from item and coursewareItem; a null coursewareItem is replaced by an
     * empty one, so the getters below always have an object to call.
     */
    private void updateCoursewareUI() {
        if (coursewareItem == null) {
            coursewareItem = new TCoursewareItem();
        }
        if (TextUtils.isEmpty(coursewareItem.GetID())) {
            // Title-only header: equal top and bottom padding, and the title is rewrapped by
            // autoSplitText after 500 ms, because autoSplitText reads the view's width and that
            // width is zero before layout.
            textTitle.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_normal),getResources().getDimensionPixelOffset(R.dimen.dimen15),getResources().getDimensionPixelOffset(R.dimen.padding_normal),getResources().getDimensionPixelOffset(R.dimen.dimen15));
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run checks that the fragment is still attached before it uses
                    // views and resources.
                    if(getActivity() == null){
                        return;
                    }
                    textTitle.setText(autoSplitText(textTitle,item.GetTitle()));
                }
            },500);
            coursewareInfo.setVisibility(View.GONE);
        } else {
            textTitle.setPadding(getResources()
                    .getDimensionPixelOffset(R.dimen.padding_normal), getResources()
                    .getDimensionPixelOffset(R.dimen.dimen15), getResources()
                    .getDimensionPixelOffset(R.dimen.padding_normal), 0);
            coursewareInfo.setVisibility(View.VISIBLE);
            // Course title, a separator, then the courseware title. For example "Java" and "Intro"
            // give "Java  ― Intro", with the span running from index 4 to 13, so the separator and
            // the courseware title use text_body_size.
            String cshowValue = new StringBuilder(item.GetTitle())
                    .append("  ― ").append(coursewareItem.GetTitle())
                    .toString();
            String ctitle = new StringBuilder(item.GetTitle()).toString();
            SpannableString showSpanValue = new SpannableString(cshowValue);
            showSpanValue
                    .setSpan(
                            new AbsoluteSizeSpan(
                                    getResources()
                                            .getDimensionPixelSize(
                                                    R.dimen.text_body_size)),
                            ctitle.length(), cshowValue.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textTitle.setText(showSpanValue);
        }
        coursewareViewCount.setText(String.format(getString(R.string.pvl),
                String.valueOf(coursewareItem.GetVC())));
        coursewareCommonStar.setText(getString(R.string.common_star,
                coursewareItem.GetCommonStar()));
        coursewareCommentCount.setText(getString(
                R.string.courseware_comment_count,
                coursewareItem.GetCommentcount()));
        // The listener is removed before setRating, so writing the stored value does not open the
        // confirmation dialog in onRatingChanged.
        coursewareRatMyStar.setIsIndicator(true);
        coursewareRatMyStar.setOnRatingBarChangeListener(null);
        if (coursewareItem != null
                && !TextUtils.isEmpty(coursewareItem.GetID())) {
            coursewareRatMyStar.setRating(Utils.conversionFloat(coursewareItem
                    .GetMyStar()));

            // The bar takes input only while the user's own star is zero; a stored 4 shows four
            // stars read-only.
            if (Utils.conversionFloat(coursewareItem.GetMyStar()) == 0.0f) {
                coursewareRatMyStar.setIsIndicator(false);
            } else {
                coursewareRatMyStar.setIsIndicator(true);
            }
            // Reattached only after the rating is written, and only when a courseware is selected.
            coursewareRatMyStar.setOnRatingBarChangeListener(this);
        }

        // The rule tag shows only for a courseware whose GetShowExcitation is positive.
        integralRuleTag.setVisibility(null != coursewareItem && coursewareItem.GetShowExcitation() > 0 ? View.VISIBLE :View.GONE);

    }

    /**
     * Stores the comment count on item and writes it as the comment tab's badge. Disabled comments
     * force 0, and 0 or less clears the badge text; for example 12 shows
     * Utils.formatCountSize(12).
     */
    public void updateCourseComment(int commentcount) {
        // Does nothing before the adapter has found a comment tab or before the tab bar exists.
        if (commentPosition == -1 || null == smartTab)
            return;
        if (!item.GetEnablecomment()) {
            commentcount = 0;
        }
        if (null != item) {
            item.SetCommentcount(commentcount);
        }
        smartTab.updateCustomBadgeDesc(commentPosition, commentcount <= 0 ? ""
                : Utils.formatCountSize(commentcount));
    }

    /**
     * Pushes item into the tab pages and the header; called with -100 right after a request starts
     * and with the returned code from OnUpdateDataFinish.
     */
    private void updateView(int errorCode) {
        // Once the course reports a train id, the train flag stays set for the life of the page:
        // false with a non-empty train id becomes true, and true never turns back to false.
        isFromTrain = isFromTrain || !TextUtils.isEmpty(item.GetTrainID()) ? true
                : false;
        // notifyDataSetChanged runs before updateAll; updateAll only reaches pages the adapter has
        // already created.
        mPageAdapter.notifyDataSetChanged();
        mPageAdapter.updateAll(errorCode);
        // Header click listeners are attached here, so these buttons respond only after the first
        // updateView.
        favoriteBtn.setOnClickListener(this);
        favoriteBtn.setSelected(item.GetIsFav());
        downloadBtn.setVisibility(item.GetEnabledownload() ? View.VISIBLE
                : View.GONE);
        downloadBtn.setOnClickListener(this);
        likeBtnLayout.setVisibility(item.GetEnablerating() ? View.VISIBLE
                : View.GONE);
        likeBtnCount.setText(String.valueOf(item.GetPV()));
        likeBtnCount.setVisibility(item.GetPV() == 0 ? View.GONE
                : View.VISIBLE);
        likeBtnCount.setSelected(item.GetIsRated());
        likeBtn.setSelected(item.GetIsRated());
        likeBtn.setOnClickListener(this);
        // Liking works one way only: a rated course keeps the button disabled.
        likeBtn.setEnabled(item.GetIsRated() ? false : true);
        updateCourseComment(item.GetCommentcount());
        // Train and challenge pages hide the social controls after the visibility set above,
        // overriding it.
        if (isFromChallenge || isFromTrain) {
            likeBtnLayout.setVisibility(View.GONE);
            favoriteBtn.setVisibility(View.GONE);
            bottomCommentLayout.setVisibility(View.GONE);
        }
        Utils.showUrlBlur(courseImage, item.GetImage(), 5, 5);
        // With comments disabled, the button is also INVISIBLE, so it keeps its place in the
        // bottom bar.
        courseCommentBtn.setEnabled(item.GetEnablecomment());
        courseCommentBtn.setVisibility(
                item.GetEnablecomment() ? View.VISIBLE : View.INVISIBLE);
        backBtn.setOnClickListener(this);
        startStudy.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        // The selected courseware is swapped for the freshly loaded entry with the same id, so the
        // header shows the new counts and star; the old object's request and listeners are
        // cancelled first.
        if (coursewareItem != null
                && !TextUtils.isEmpty(coursewareItem.GetID())) {
            if (mCourseInfo != null && mCourseInfo.size() > 0) {
                for (int i = 0; i < mCourseInfo.size(); i++) {
                    if (mCourseInfo.get(i).GetID()
                            .equalsIgnoreCase(coursewareItem.GetID())) {
                        coursewareItem.Cancel();
                        coursewareItem.SetListener(null, null);
                        coursewareItem = mCourseInfo.get(i);
                    }
                }
            }
        }
        updateCoursewareUI();
    }

    /**
     * True when every courseware is learned; a null list gives false, but an empty list gives true
     * because the loop never runs.
     */
    private boolean isAllCoursewareLearned() {
        if (null == mCourseInfo) {
            return false;
        }
        for (int i = 0; i < mCourseInfo.size(); i++) {
            if (!mCourseInfo.get(i).GetIsLearned()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the course unless a load is already running. Short-circuiting means
     * RequestChallengeCourse is only called on a challenge page with no running load; a running
     * load skips both calls. With true, the comment panel also slides down out of view.
     */
    public void updateCourseinfoData(boolean isShowCommentLayout) {
        // a challenge course falls back to the plain course request when its own request is not started
        if ((!isFromChallenge || mCourseInfo == null || mCourseInfo.IsRunning()
                || !mCourseInfo.RequestChallengeCourse(sId)) && !mCourseInfo.IsRunning()) {
            mCourseInfo.RequestCourseAndClass(sId, mRequestItemId);
        }
        if (isShowCommentLayout) {
            if (coursewareCommentLayout != null) {
                LocalAnimationUtils.leaveUp2Bottom(coursewareCommentLayout);
            }
        }
    }

    /**
     * Handles results of pages opened from this fragment, by request code.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 100 reloads the course. While a progress report is still being sent,
            // the reload waits for the report's completion callback, and that callback first
            // clears itself as the report listener.
            case 100:
                if (CMReportData.GetInstance().IsRunning()) {
                    CMReportData
                            .GetInstance()
                            .SetListener(
                                    new IMCommon.IMSimpleResultListener() {
                                        @Override
                                        public void OnRequestFinish(
                                                int errorCode) {
                                            CMReportData.GetInstance()
                                                    .SetListener(null);
                                            // Same guard as in updateCourseinfoData: the challenge
                                            // request on challenge pages, the plain request when
                                            // that does not start, and nothing while a load runs.
                                            if ((!isFromChallenge
                                                    || mCourseInfo.IsRunning()
                                                    || !mCourseInfo.RequestChallengeCourse(sId))
                                                    && !mCourseInfo.IsRunning()) {
                                                mCourseInfo
                                                        .RequestCourseAndClass(
                                                                sId,
                                                                mRequestItemId);
                                            }
                                        }
                                    });
                } else {
                    if ((!isFromChallenge || mCourseInfo.IsRunning()
                            || !mCourseInfo.RequestChallengeCourse(sId))
                            && !mCourseInfo.IsRunning()) {
                        mCourseInfo.RequestCourseAndClass(sId,
                                mRequestItemId);
                    }
                }
                break;
            // Request code 1 with RESULT_OK adds the returned commentCount extra to item's count,
            // for example 12 stored plus 2 returned gives 14; a missing extra adds 0.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int commentCount = data.getIntExtra("commentCount", 0);
                        item.SetCommentcount(commentCount+item.GetCommentcount());
                        item.Update();
                    }
                }

                break;
        }

    }

    /**
     * Adds count to item's comment count and calls item.Update(); it is ignored once the view is
     * gone, and a negative count lowers the total.
     */
    public void updateCommentCount(int count) {
        if (getView() == null) {
            return;
        }
        if (null != item) {
            item.SetCommentcount(item.GetCommentcount() + count);
            item.Update();
        }

    }

    /**
     * Returns -1 when the course is not in the download list, otherwise the status of its entry;
     * onClick treats any value of 0 or more as already queued.
     */
    private int isdownloaded() {
        int find = CMCourseDownload.GetInstance().IndexOf(item.GetID());
        if (find == -1) {
            return find;
        } else {
            return CMCourseDownload.GetInstance().Status(find);
        }
    }

    /**
     * Dispatches by view id; all the header and bottom-bar buttons wired in updateView and
     * onActivityCreated share this handler.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.likeBtn) {
            // The like is shown at once: the count is raised by one and the button is locked
            // before the request returns. OnRating later resets these from item's own values.
            likeBtn.setSelected(true);
            likeBtnCount.setSelected(true);
            likeBtn.setEnabled(false);
            likeBtnCount.setText(String.valueOf(item.GetPV() + 1));
            likeBtnCount.setVisibility(View.VISIBLE);
            // Registers this fragment as item's rating listener, so OnRating receives the outcome.
            item.SetListener(null, this);
            if (mCourseInfo != null) {
                item.Rating();
            }
        } else if (view.getId() == R.id.favoriteBtn) {
            // The toggle sends the current favorite state; mFavoriteListener refreshes item and
            // the button when it finishes.
            CMFavorites.GetInstance().SetListener(mFavoriteListener);
            CMFavorites.GetInstance().ToggleFavorite(item.GetID(),
                    item.GetIsFav());
        } else if (view.getId() == R.id.downloadBtn) {
            // Downloading needs at least one courseware, and a course already in the download list
            // is refused with a message.
            if (mCourseInfo == null || mCourseInfo.size() == 0) {
                toastShow(R.string.courseinfo_download_no_ware);
                return;
            } else {
                int status = isdownloaded();
                if (status >= 0) {
                    toastShow(R.string.courseinfo_download_appended);
                    return;
                }
            }

            // Any positive network type other than 3 asks for confirmation first; type 3 or a
            // value of 0 or less appends straight away. Both branches flag every courseware with 1
            // and append the whole list, where an id of -1 means the append failed.
            int nettype = CMGlobal.getInstance().CurrentType();
            if (nettype != 3 && nettype > 0) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.down_without_wifi)
                        .setPositiveButton(R.string.we_resume,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        CMCourseDownload download = CMCourseDownload
                                                .GetInstance();
                                        for (int i = 0; i < mCourseInfo.size(); i++) {
                                            mCourseInfo
                                                    .SetCoursewareFlag(
                                                            i,
                                                            1);
                                        }
                                        int id = download
                                                .Append(mCourseInfo);
                                        if (-1 == id) {
                                            toastShow(getString(R.string.adddownfail));
                                        } else {
                                            toastShow(R.string.adddownsucc);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            } else {
                CMCourseDownload download = CMCourseDownload
                        .GetInstance();
                for (int i = 0; i < mCourseInfo.size(); i++) {
                    mCourseInfo.SetCoursewareFlag(i,
                            1);
                }
                int id = download.Append(mCourseInfo);
                if (-1 == id) {
                    toastShow(getString(R.string.adddownfail));
                } else {
                    toastShow(R.string.adddownsucc);
                }
            }
        } else if (view.getId() == R.id.menu_share) {
            // Share opens the interactive page with selectmode 4 and the course's model, flag,
            // title, description, thumbnail and id.
            Bundle bundle = new Bundle();
            bundle.putInt("selectmode", 4);
            bundle.putInt("model", item.GetModel());
            bundle.putString("flag", item.GetFlag());
            bundle.putString("title", item.GetTitle());
            bundle.putString("desc", item.GetDesc());
            bundle.putString("image", item.GetThumbs());
            bundle.putString("sid", item.GetID());
            CMInteractiveFragment myFragment = CMInteractiveFragment
                    .newInstance(1, bundle);
            ((BaseActivity) getActivity())
                    .PushFragmentToDetails(myFragment);
        } else if (view.getId() == R.id.replaycomit) {
            // Comment submit requires a loaded course, hides the keyboard, then checks that the
            // trimmed text is between 1 and COMMENT_MAX characters long.
            if (null == item || TextUtils.isEmpty(item.GetID())) {
                return;
            }
            CMGlobal.HideIME(getActivity(), courseCommentEdit);
            if (courseCommentEdit.getText().toString().trim().length() == 0) {
                toastShow(R.string.content_isempty);
                return;
            }
            if (courseCommentEdit.getText().toString().trim().length() > COMMENT_MAX) {
                toastShow(getString(R.string.content_over, COMMENT_MAX));
                return;
            }
            if (mComment == null) {
                mComment = new CMComment();
            }
            mComment.setListener(null, this, null);
            // The wait dialog opens only when SendComment returns true; cancelling the dialog
            // cancels the comment request.
            if (mComment.SendComment("course", item.GetID(), "", courseCommentEdit
                    .getText().toString().trim(), false)) {
                startWait(getString(R.string.committing),
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mComment.Cancel();
                            }
                        });
            }
        } else if (view.getId() == R.id.backBtn) {
            finish();
        } else if (view.getId() == R.id.startStudy) {
            // Start study opens the first courseware in the list; with no coursewares it does
            // nothing.
            if (mCourseInfo != null && mCourseInfo.size() > 0) {
                updateCoursewareReviewLayout(mCourseInfo.get(0));
            }
        } else if (view.getId() == R.id.fullScreen) {
            enterCoursewareInfo();
        } else if (view.getId() == R.id.coursewareCommentCount) {
            LocalAnimationUtils.enterBottom2Up(coursewareCommentLayout);
            if (coursewareCommentFragment != null) {
                coursewareCommentFragment.showSoftInput();
            }
        } else if (view.getId() == R.id.courseCommentBtn) {
            // The course comment button shows the reply bar and the keyboard.
            showSoftInputFromWindow(getActivity(), courseCommentEdit);
        }

    }

    /**
     * Asks the user to confirm a star value before committing it for the selected courseware; the
     * dialog cannot be dismissed without choosing a button.
     */
    @Override
    public void onRatingChanged(final RatingBar ratingBar, float rating,
                                boolean fromUser) {
        // The float rating is truncated, so 3.5 becomes 3. Zero returns at once, which also ends
        // the callback caused when the cancel button sets the rating back to 0.
        int irating = (int) rating;
        if (irating == 0) {
            return;
        }
        final String ratingValue = String.valueOf(irating);
        DialogUtils.createAlertDialog(getActivity())
                .setMessage(
                        String.format(getString(R.string.commit_star), irating))
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if ((coursewareItem != null)
                                        && !TextUtils.isEmpty(coursewareItem
                                        .GetID())) {
                                    // A rating listener used just for this commit, set on the
                                    // courseware before CommitStar is called.
                                    coursewareItem.SetListener(null,
                                            new IMCommon.IMRatingListener() {
                                                @Override
                                                public void OnRating(int type,
                                                                     int errorCode) {
                                                    // Results that arrive after the page's view is gone
                                                    // are ignored.
                                                    if (CMCourseInfoFragment.this.getView() == null) {
                                                        return;
                                                    }
                                                    cancelWait();
                                                    // On success, a success toast is queued and the
                                                    // course reloaded, which brings the stored star back
                                                    // through updateView and updateCoursewareUI.
                                                    if (errorCode == 0) {
                                                        toastStr = getString(R.string.commit_star_success);
                                                        updateCourseinfoData(false);
                                                    }
                                                    showCallbackMsg(errorCode);
                                                }
                                            });
                                    coursewareItem.CommitStar(ratingValue);
                                    // The bar is locked while the commit runs; after a successful
                                    // reload, updateCoursewareUI sets its state again from the
                                    // stored star.
                                    coursewareRatMyStar.setIsIndicator(true);
                                    startWait(getString(R.string.committing),
                                            new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(
                                                        DialogInterface dialog) {
                                                    coursewareItem.Cancel();
                                                }
                                            });
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {

                                // Cancel clears the stars and leaves the bar editable;
                                // onRatingChanged then sees 0 and returns.
                                coursewareRatMyStar.setRating(0.0f);
                                coursewareRatMyStar.setIsIndicator(false);
                            }
                        }).setCancelable(false)
                .create().show();
    }

    /**
     * Receives each course load; a page whose view is gone ignores it.
     */
    @Override
    public void OnUpdateDataFinish(int errorCode) {
        if (CMCourseInfoFragment.this.getView() == null) {
            return;
        }
        String title = getResources().getString(R.string.course_title);
        // Code 100 starts the wait dialog when coursewares exist; every other code closes it.
        if (errorCode != 100) {
            cancelWait();
        } else {
            if (mCourseInfo.size() > 0) {
                startWait();
            }
        }
        // Codes 0 and 4 both copy the loaded course into item; if that copy fails, the method
        // returns without a message. The course's hang-up settings go into the shared hang-up data
        // before the view is refreshed.
        if (errorCode == 0 || errorCode == 4) {
            toastStr = null;
            if (!mCourseInfo.GetClassItem(item)) {
                return;
            }
            item.SetListener(null, this);
            CMGlobal.getInstance().mHangupData.ishangup = item
                    .GetIsHangup();
            CMGlobal.getInstance().mHangupData.hangupdurationminute = item
                    .GetHangupDurationMinute();
            CMGlobal.getInstance().mHangupData.hangupdurationsecond = item
                    .GetHangupDurationSecond();
            updateView(errorCode);
            // When every courseware is learned, RESULT_OK is set as this page's fragment result.
            if (isAllCoursewareLearned()) {
                ((BaseActivity) getActivity())
                        .setFragmentResult(Activity.RESULT_OK);
            }
        } else if (errorCode == -17) {
            // Codes -17 and -44 show a non-cancelable dialog with the course_title text in the
            // message, and OK closes the page; both return before showCallbackMsg.
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.nopowerbyflag, title))
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).create().show();
            return;
        } else if (errorCode == -44) {
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(getResources().getString(R.string.noresourcebyflag, title))
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).create().show();
            return;
        } else {
            // Any other code still refreshes the view with that code, then reports it.
            updateView(errorCode);
        }
        showCallbackMsg(errorCode);
    }

    @Override
    public void OnUpdateDataProgress(int progress) {

    }

    /**
     * Outcome of a comment submit.
     */
    @Override
    public void OnRequestFinish(int errorCode) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        // On success, the badge goes up by one, the edit box and reply bar are cleared, and the
        // comment tab reloads when position 2 holds a CMCourseCommentFragment.
        if (0 == errorCode) {
            toastShow(R.string.getrepalynull);
            if (null != item) {
                updateCourseComment(item.GetCommentcount() + 1);
            }
            courseCommentEdit.setText("");
            commitrepaly.setVisibility(View.GONE);
            if (mPageAdapter != null) {
                // Position 2 is checked by type because which page sits there depends on the tab
                // set PageAdapter picked.
                if (mPageAdapter.getCount() > 2
                        && mPageAdapter.getItem(2) instanceof CMCourseCommentFragment) {
                    CMCourseCommentFragment fragment = (CMCourseCommentFragment) mPageAdapter
                            .getItem(2);
                    fragment.loadCommentData();
                }
            }
        }
        // The courseware comment panel is hidden on success and on failure; the message includes
        // mComment's result data, or an empty string without a comment object.
        coursewareCommentLayout.setVisibility(View.INVISIBLE);
        showCallbackMsg(errorCode,
                mComment != null ? mComment.Get_sResult_Data() : "");
    }

    /**
     * Serves the tab pages, keeping one fragment per tab title resource id in fragments, so each
     * page is built once and reused.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> fragments = null;
        /**
         * String resource ids in tab order; each id also decides which page newItem builds.
         */
        int[] titles = null;
        FragmentManager fm = null;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            // Challenge pages use the challenge set; otherwise an empty projectID gives the plain
            // set and a non-empty one the lecturer set.
            TypedArray ar = isFromChallenge ? getResources().obtainTypedArray(
                    R.array.tab_courseinfo_challenge)
                    : getResources()
                    .obtainTypedArray(
                            TextUtils.isEmpty(projectID) ? R.array.tab_courseinfo
                                    : R.array.tab_courseinfo_lecturer);
            titles = new int[ar.length()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = ar.getResourceId(i, 0);
                // Records the comment tab's index for badge updates; it stays -1 if the set has no
                // comment tab.
                if (ar.getResourceId(i, 0) == R.string.coursecomment) {
                    commentPosition = i;
                }
            }
            // The TypedArray is recycled once its ids are copied out.
            ar.recycle();
            fragments = new SparseArray<Fragment>();
        }

        /**
         * Builds the page matching the title resource at position; challenge pages pass the course
         * id as the extra argument, other pages pass the train flag.
         */
        private Fragment newItem(int position) {
            Fragment fragment = null;
            switch (titles[position]) {
                case R.string.courseinfo_desc:
                    fragment = CMCourseInfoDescFragment.newInstance(item);
                    break;
                case R.string.coursecomment:
                    fragment = isFromChallenge ? CMCourseCommentFragment
                            .newInstance(item, isFromChallenge, sId)
                            : CMCourseCommentFragment.newInstance(item,
                            isFromTrain, "");
                    break;
                case R.string.courseinfo_warelist:
                    fragment = isFromChallenge ? CMCourseInfoWareFragment
                            .newInstance(sId, mCourseInfo, isFromChallenge,
                                    sId) : CMCourseInfoWareFragment
                            .newInstance(sId, mCourseInfo, isFromTrain);
                    break;
                case R.string.releatedLecturer:
                    fragment = CMCourseLecturerlistFragment.newInstance(sId, projectID);
                    break;
            }
            return fragment;
        }

        /**
         * Attaches a cached fragment that already has a tag; otherwise adds it with the container
         * id plus position as tag, for example container id 1000 and position 2 give tag "1002".
         * Each page uses its own transaction.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment.getTag() != null) {
                ft.attach(fragment);
            } else {
                ft.add(container.getId(), fragment,
                        "" + (container.getId() + position));
            }
            ft.commit();
            return fragment;
        }

        /**
         * Sends the latest data to each page created so far. The courseware list gets the error
         * code and whether this is a train or challenge page; the description and comment pages
         * get item. Pages not yet built receive item when newItem creates them.
         */
        public void updateAll(int errorCode) {
            for (int i : titles) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    if (fragment instanceof CMCourseInfoWareFragment) {
                        ((CMCourseInfoWareFragment) fragment).updateCourseInfo(
                                errorCode, isFromTrain || isFromChallenge);
                    } else if (fragment instanceof CMCourseInfoDescFragment) {
                        ((CMCourseInfoDescFragment) fragment)
                                .updateItem(item);
                    } else if (fragment instanceof CMCourseCommentFragment) {
                        ((CMCourseCommentFragment) fragment)
                                .setTClassItem(item);
                    }

                }
            }
        }

        /**
         * Looks up the page by title resource id, not by position, and builds and caches it on
         * first request.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment fragment = fragments.get(titles[index]);
            if (fragment == null) {
                fragment = newItem(index);
                fragments.put(titles[index], fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Tab labels come straight from the title string resources.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }

    /**
     * Outcome of liking the course.
     */
    @Override
    public void OnRating(int type, int errorCode) {
        if (getView() == null) {
            return;
        }
        if (errorCode != 0) {
            // -14 queues the duplicaterating text and 8 the networkerr text; other failure codes
            // leave toastStr as it was.
            if (errorCode == -14) {
                toastStr = getString(R.string.duplicaterating);
            } else if (errorCode == 8) {
                toastStr = getString(R.string.networkerr);
            }
        }
        // The like controls are reset from item, replacing the values onClick showed in advance.
        likeBtnCount.setVisibility(item.GetPV() == 0 ? View.GONE
                : View.VISIBLE);
        likeBtnCount.setText(String.valueOf(item.GetPV()));
        likeBtnCount.setSelected(item.GetIsRated());
        likeBtn.setSelected(item.GetIsRated());
        likeBtn.setEnabled(item.GetIsRated() ? false : true);
        showCallbackMsg(errorCode);
    }

    /**
     * Handed to CMFavorites before each toggle; on success, item is refreshed before the button
     * and the toast read its favorite state.
     */
    private IMCommon.IMUpdateDataListener mFavoriteListener = new IMCommon.IMUpdateDataListener() {
        @Override
        public void OnUpdateDataFinish(int errorCode) {
            if (CMCourseInfoFragment.this.getView() == null) {
                return;
            }
            // On failure the button keeps its state, and only the callback message is shown.
            if (errorCode == 0) {
                item.Refresh();
                favoriteBtn.setSelected(item.GetIsFav());
                if (item.GetIsFav()) {
                    toastStr = getString(R.string.favoritesuccess);
                } else {
                    toastStr = getString(R.string.unfavoritesuccess);
                }
            }
            showCallbackMsg(errorCode);
        }

        @Override
        public void OnUpdateDataProgress(int progress) {

        }
    };

    /**
     * Makes the status bar translucent for this page through StatusBarUtil.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(),0,false);
    }

    /**
     * Heights cached on the first full-screen entry and reused by returnBackFromCourseware to
     * animate back; 0 means not yet measured.
     */
    int animationViewHeight = 0;
    int screenHeight = 0;

    /**
     * Grows the course image area from its own height to the container height over 300 ms, then
     * gives the preview the whole container; it does nothing without a selected courseware.
     */
    public void enterCoursewareInfo() {
        if ((coursewareItem == null)
                || TextUtils.isEmpty(coursewareItem.GetID())) {
            return;
        }
        if (animationViewHeight == 0) {
            animationViewHeight = courseImage.getMeasuredHeight();
        }
        // When the container has not been measured yet, the global screen height is used instead.
        if (screenHeight == 0) {
            screenHeight = getView().findViewById(R.id.courseinfoContainer).getMeasuredHeight();
            if (screenHeight == 0) {
                CMGlobal.getScreenSize();
                screenHeight = CMGlobal.mHeight;

            }
        }
        // For example, from 600 px to 1920 px, with each frame setting the image height and
        // requesting a layout.
        ValueAnimator animator = ValueAnimator.ofInt(
                animationViewHeight, screenHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                courseImage.getLayoutParams().height = h;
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
                // At the end, both the top layout and the image switch to MATCH_PARENT instead of
                // a fixed pixel height, and the back and full-screen buttons are hidden.
                topLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                courseImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                topLayout.requestLayout();
                courseImage.requestLayout();
                Fragment fragment = getChildFragmentManager()
                        .findFragmentById(R.id.coursewareContentLayout);
                if (fragment != null) {
                    backBtn.setVisibility(View.GONE);
                    fullScreen.setVisibility(View.GONE);
                    // Only these three preview types are told to switch their zoom window UI on;
                    // other fragments are left as they are.
                    if (fragment instanceof CMWmlFragment) {
                        ((CMWmlFragment) fragment)
                                .setZoomWindowUI(true);
                    } else if (fragment instanceof CMPDFViewFragment) {
                        ((CMPDFViewFragment) fragment)
                                .setZoomWindowUI(true);
                    } else if (fragment instanceof CMVideoUIFragment) {
                        ((CMVideoUIFragment) fragment)
                                .setZoomWindowUI(true);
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
     * Shrinks the preview from the cached screenHeight back to animationViewHeight, restores the
     * buttons, then reloads the course; state 1 also opens the courseware comment panel with the
     * keyboard.
     */
    public void returnBackFromCourseware(final int state) {
        backBtn.setVisibility(View.VISIBLE);
        if (coursewareItem != null
                && !coursewareItem.GetType().contains("video/3mv")
                && !coursewareItem.GetType().contains("audio/3ma")
                && !coursewareItem.GetType().contains("audio/aac")
                && !coursewareItem.GetType().contains("video/mp4")
                && !coursewareItem.GetType().contains("audio/mp3")) {
            fullScreen.setVisibility(View.VISIBLE);
        } else {
            fullScreen.setVisibility(View.GONE);
        }
        ValueAnimator animator = ValueAnimator.ofInt(screenHeight,
                animationViewHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                courseImage.getLayoutParams().height = h;
                courseImage.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The top layout goes back to WRAP_CONTENT when the animation starts, so it can
                // shrink along with the image.
                topLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                topLayout.requestLayout();
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                Fragment fragment = getChildFragmentManager()
                        .findFragmentById(R.id.coursewareContentLayout);
                if (fragment != null) {
                    backBtn.setVisibility(View.VISIBLE);
                    if (coursewareItem != null
                            && !coursewareItem.GetType().contains("video/3mv")
                            && !coursewareItem.GetType().contains("audio/3ma")
                            && !coursewareItem.GetType().contains("audio/aac")
                            && !coursewareItem.GetType().contains("video/mp4")
                            && !coursewareItem.GetType().contains("audio/mp3")
                            ) {
                        fullScreen.setVisibility(View.VISIBLE);
                    } else {
                        fullScreen.setVisibility(View.GONE);
                    }
                    // The same three preview types are told to switch their zoom window UI off.
                    if (fragment instanceof CMWmlFragment) {
                        ((CMWmlFragment) fragment)
                                .setZoomWindowUI(false);
                    } else if (fragment instanceof CMPDFViewFragment) {
                        ((CMPDFViewFragment) fragment)
                                .setZoomWindowUI(false);
                    } else if (fragment instanceof CMVideoUIFragment) {
                        ((CMVideoUIFragment) fragment)
                                .setZoomWindowUI(false);
                    }
                }
                // After the shrink, the course reload waits for a running progress report, as
                // request code 100 does in onFragmentResult.
                if (CMReportData.GetInstance().IsRunning()) {
                    CMReportData
                            .GetInstance()
                            .SetListener(
                                    new IMCommon.IMSimpleResultListener() {
                                        @Override
                                        public void OnRequestFinish(
                                                int errorCode) {
                                            CMReportData.GetInstance()
                                                    .SetListener(null);
                                            if ((!isFromChallenge
                                                    || mCourseInfo.IsRunning()
                                                    || !mCourseInfo.RequestChallengeCourse(sId))
                                                    && !mCourseInfo.IsRunning()) {
                                                mCourseInfo
                                                        .RequestCourseAndClass(
                                                                sId,
                                                                mRequestItemId);
                                            }
                                        }
                                    });
                } else {
                    if ((!isFromChallenge || mCourseInfo.IsRunning()
                            || !mCourseInfo.RequestChallengeCourse(sId))
                            && !mCourseInfo.IsRunning()) {
                        mCourseInfo.RequestCourseAndClass(sId,
                                mRequestItemId);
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
        // This runs right after start, not when the animation ends, so the panel and keyboard
        // appear while the preview is still shrinking.
        if (state == 1) {
            if (coursewareCommentLayout.getVisibility() != View.VISIBLE) {
                LocalAnimationUtils.enterBottom2Up(coursewareCommentLayout);
            }

            if (coursewareCommentFragment != null) {
                coursewareCommentFragment.showSoftInput();
            }
        }

    }

    /**
     * Shows the reply bar, makes the edit box focusable and focused, then asks the input method to
     * show the keyboard.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        commitrepaly.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void onInputMethodHiden(boolean hide) {
        // Hides the reply bar whenever the keyboard is reported hidden.
        if(hide){
            commitrepaly.setVisibility(View.GONE);
        }
    }
    /**
     * 通过计算字符串长度（单位：px）自动截取字符串
     *
     * @param textview
     * @param str
     * @return 返回已拼接\n的新字符串
     */
    private String autoSplitText(final TextView textview, String str) {
        // The width available for text is the view width minus horizontal padding; when it is zero
        // or less, each character of an overlong line ends up on its own line.
        final Paint tvPaint = textview.getPaint();
        final float width = textview.getWidth() - textview.getPaddingLeft()
                - textview.getPaddingRight();
        // Carriage returns are dropped and existing line breaks kept; each source line is first
        // measured whole and appended as is when it fits.
        final String[] textLine = str.replaceAll("\r", "").split("\n");
        final StringBuilder builder = new StringBuilder();
        float lineWidth;
        lineWidth = 0;
        for (String aTextLine : textLine) {
            if (tvPaint.measureText(aTextLine) <= width) {
                builder.append(aTextLine);
            } else {
                // A line that is too wide is built one character at a time, breaking before the
                // first character that would pass the width. With width 100 and 30 px characters,
                // 30, 60 and 90 fit; the fourth would make 120, so a newline is added and j steps
                // back to measure that character again on the new line.
                lineWidth = 0;
                for (int j = 0; j != aTextLine.length(); ++j) {
                    final char c = aTextLine.charAt(j);
                    final float charWidth = tvPaint.measureText(String.valueOf(c));
                    lineWidth += charWidth;
                    // The lineWidth == charWidth test lets the first character of a line through
                    // even when it alone is wider than the width, so the loop always moves
                    // forward.
                    if (lineWidth <= width || lineWidth == charWidth) {
                        builder.append(c);
                    } else {
                        builder.append("\n");
                        j--;
                        lineWidth = 0;
                        continue;
                    }
                }
            }
            // Every source line ends with a newline here; the last one is removed below unless the
            // input itself ended with a newline.
            builder.append("\n");
        }
        // For example, "a" followed by a newline splits into one line and keeps its trailing
        // newline, while an empty input ends as an empty string.
        if (!str.endsWith("\n")) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
