/*
 * Shows a courseware or news document as a swipeable PDF, with a comment list, a comment box, star
 * rating and periodic study-time reporting beneath it. onCreate copies the arguments from
 * newInstance into fields. onActivityCreated then either builds the item locally (mode 0) or asks
 * CMBrowser for it by ID (mode 1); that callback fills empty fields, may hand audio and video
 * types to other screens, and calls updateView. updateView wires the comment controls, schedules a
 * Timer that calls report() for course items, and starts loadPDF, which reads a local file or
 * downloads over HTTP in PDFAsyc. loadComplete starts the study clock kept in mStartTime and
 * validTime, which onPause, onResume and report() turn into whole seconds, while
 * onConfigurationChanged switches between a portrait layout with comments and an immersive
 * landscape layout showing only the PDF.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.google.android.material.appbar.AppBarLayout;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.CollapsingToolbarLayoutCustom;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LocalScormWebServer;
import com.soldenor.mlplayer.utils.LogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

/**
 * Acts as its own listener for PDFView page changes, load completion and page errors, for rating
 * results, and for the input method and fragment result hooks of BaseActivity, so all of these
 * callbacks arrive on this one instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CMNewPdfViewFragment
        extends CMCoursewareBaseFragment
        implements BaseActivity.OnFragmentResultListener, BaseActivity.OnInputMethodListener, IMCommon.IMRatingListener,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Created once in updateView and given to the list as both adapter and list listener; the IDs
     * it receives depend on whether sFlag is news.
     */
    CommentAdapter mAdapter;


    /**
     * Landscape calls setRequestParentDisallow(true) on it and portrait calls it with false,
     * alongside the resize of pdfView.
     */
    CollapsingToolbarLayoutCustom bigScreenCollapsing;
    /**
     * Holds the comment list; landscape squeezes its height to 1 pixel and portrait restores
     * MATCH_PARENT.
     */
    ViewGroup scrollListLayout;

    /**
     * Fallback for the sliceinterval config value; updateView multiplies the result by 1000 to get
     * the Timer period in milliseconds.
     */
    private static final int REPORT_TIMING = 60;// 上报时间间隔，单位秒
    /**
     * Upper limit on the trimmed comment length, checked before sending and passed into the
     * content_over message.
     */
    private static final int COMMENT_MAX = 500;
    ViewGroup coordinatorLayout;
    private TextView commentCount;
    private LocalScormWebServer mServer;

    /**
     * Popup offsets for the landscape More menu; 0 means not yet computed, and every rotation
     * resets both so the next menu click recomputes them for the new screen width.
     */
    int xoff = 0;
    int yoff = 0;

    /**
     * Wall-clock start of the current study interval in milliseconds, or 0 while the clock is
     * stopped; pauseValid adds the elapsed span to validTime.
     */
    private long mStartTime = 0;
    /**
     * Records whether the clock was running when onPause stopped it, so onResume can restart it
     * even while validTime is still 0.
     */
    private boolean wasTiming = false;
    ImageButton btnToggle = null;
    /**
     * Page label with previous and next controls; setZoomWindowUI shows the arrows only in the
     * zoomed layout.
     */
    ViewGroup page_info_layout;
    TextView pre_page;
    TextView next_page;
    TextView current_page;
    /**
     * Second page label, hidden until loadComplete shows it; onPageChanged writes the same text
     * into both labels.
     */
    TextView current_page_news;
    PDFView pdfView;


    /**
     * Runs report() periodically for course items; created in updateView and cancelled in onPause
     * once the activity is finishing.
     */
    Timer timer = null;

    /**
     * Portrait pdfView height read after the first layout and restored when rotating back to
     * portrait.
     */
    private int initHeight = 0;
    /**
     * Landscape pdfView height, copied from CMGlobal.mWidth in onCreate and set only while still
     * 0.
     */
    private int initLandscapeHeight = 0;
    /**
     * Zero-based page last reported by onPageChanged; a load opens at this page, and the page
     * buttons step from it.
     */
    int pageNumber = 0;
    /**
     * Last value passed to setZoomWindowUI.
     */
    boolean isZoom = true;

    /**
     * Receives the result of sending a comment through mItem.SendComment; updateView attaches it
     * to mItem. A non-zero result shows the server message; 0 clears the box, hides the reply bar,
     * redraws the count and reloads the comment list.
     */
    IMCommon.IMUpdateDataListener coursewareCommentListener = new IMCommon.IMUpdateDataListener() {
        @Override
        public void OnUpdateDataFinish(int iResult) {
            // Returns early once the view is gone, because every branch below touches views.
            if (getView() == null) {
                return;
            }
            cancelWait();
            if (iResult != 0) {
                showCallbackMsg(iResult, mItem != null ? mItem.Get_sResult_Data() : "");
            } else {
                mItem.Refresh();
                int count = mItem.GetCommentcount();
                mItem.SetCommentcount(count);
                if (mBrowser != null) {
                    mBrowser.Update(mItem);
                    mBrowser.Refresh(mItem);
                }
                ((EditText) bottomLayout.findViewById(R.id.edit)).setText("");
                bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                updateCommentCount(mItem.GetCommentcount());
                toastShow(R.string.getrepalynull);
                if (list != null) {
                    list.refreshData();
                }
            }
        }

        @Override
        public void OnUpdateDataProgress(int iProgress) {
        }
    };
    /**
     * While true, onPause and onResume leave the study clock untouched; onResume sets it back to
     * false.
     */
    boolean isToNext = false;

    /**
     * Packs the arguments under the keys onCreate reads back. Mode selects how onActivityCreated
     * gets the item: 0 builds it from these values, 1 fetches it by fileID.
     */
    public static CMNewPdfViewFragment newInstance(String fileID,
                                                   int mode,
                                                   String flag,
                                                   String course_id,
                                                   String type,
                                                   String Url,
                                                   String Title,
                                                   String levelid,
                                                   boolean bFromTrain) {
        CMNewPdfViewFragment cmVideoUI = new CMNewPdfViewFragment();
        Bundle args = new Bundle();
        args.putString("ID", fileID);
        args.putString("FLAG", flag);
        args.putString("COURSE_ID", course_id);
        args.putString("TYPE", type);
        args.putString("URL", Url);
        args.putString("TITLE", Title);
        args.putString("LEVELID", levelid);

        args.putInt("MODE", mode);
        args.putBoolean("ARGS_FROM_TRAIN", bFromTrain);
        cmVideoUI.setArguments(args);
        return cmVideoUI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing string argument becomes an empty string, so the later TextUtils.isEmpty checks
        // treat it as unset; the train flag defaults to false and the mode to 0.
        sTitle = getArguments().getString("TITLE", "");
        sUrl = getArguments().getString("URL", "");
        sId = getArguments().getString("ID", "");
        sFlag = getArguments().getString("FLAG", "");
        sLevelID = getArguments().getString("LEVELID", "");
        sCourseID = getArguments().getString("COURSE_ID", "");
        sType = getArguments().getString("TYPE", "");
        bFromTrain=getArguments().getBoolean("ARGS_FROM_TRAIN");
        nMode = getArguments().getInt("MODE");
        // Measures the screen first so CMGlobal.mWidth is filled before it is copied.
        CMGlobal.getScreenSize();
        if (initLandscapeHeight == 0) {
            initLandscapeHeight = CMGlobal.mWidth;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches its views; the comment areas start hidden, and updateView
        // decides their visibility once the item is known.
        View frame = inflater.inflate(R.layout.new_ui_pdfview, container, false);
        ((ViewGroup.MarginLayoutParams) frame.findViewById(R.id.coursewareCommentReplyLayout).getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(getActivity());
        // The reply submit bar stays hidden until the comment box is used.
        if (frame.findViewById(R.id.commitrepaly) != null) {
            frame.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
        }
        bigScreenCollapsing = (CollapsingToolbarLayoutCustom) frame.findViewById(R.id.bigScreenCollapsing);
        coordinatorLayout = (ViewGroup) frame.findViewById(R.id.coordinatorLayout);
        page_info_layout = (ViewGroup) frame.findViewById(R.id.page_info_layout);
        //init current_page info
        pre_page = (TextView) frame.findViewById(R.id.pre_page);
        next_page = (TextView) frame.findViewById(R.id.next_page);
        current_page = (TextView) frame.findViewById(R.id.current_page);
        current_page_news = (TextView) frame.findViewById(R.id.current_page_news);
        pdfView = (PDFView) frame.findViewById(R.id.pdfView);
        btnToggle = (ImageButton) frame.findViewById(R.id.btnToggle);
        // The secondary page label appears only after a document finishes loading.
        current_page_news.setVisibility(View.GONE);
        pdfView.setBackgroundColor(Color.LTGRAY);
        appBar = (AppBarLayout) frame.findViewById(R.id.appBar);
        mLayoutCategory = frame.findViewById(R.id.layoutCategory);
        replyLayout = (ViewGroup) frame.findViewById(R.id.replyLayout);
        // INVISIBLE keeps the reply area's space in the layout, unlike the GONE used for the
        // bottom bar.
        replyLayout.setVisibility(View.INVISIBLE);
        bottomLayout = (ViewGroup) frame.findViewById(R.id.bottomContentLayout);
        bottomLayout.setVisibility(View.GONE);
        commentCount = (TextView) frame.findViewById(R.id.commentCount);
        scrollListLayout = (ViewGroup) frame.findViewById(R.id.scrollListLayout);
        list = (XRecyclerView) frame.findViewById(R.id.list);
        // Sets up the comment list with pull-to-refresh off, no divider decoration, and an empty
        // view that wraps its content and is offset from the top.
        list.setRefreshEnable(false);
        list.removeItemDecoration();
        list.getEmptyView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        list.changeTopEmptyView(0, 30, 0, 0);
        videoStarLayout = (ViewGroup) frame.findViewById(R.id.videoStarLayout);
        return frame;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets up navigation, the app bar title behaviour and the study clock, then gets the item
        // according to nMode.
        super.onActivityCreated(savedInstanceState);
        setMenu(0);
        isEnableWaterMark = false;
        addWaterMark();
        // Embedded in CMCourseInfoFragment, back returns control to that parent instead of
        // leaving; otherwise the default back handling applies.
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            setLeftBack();
            setLeftOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Portrait is requested first, and the return to the parent is posted so it
                    // runs on a later pass of the view's message queue, not inside this click.
                    if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            ((CMCourseInfoFragment) getParentFragment()).returnBackFromCourseware(0);
                            setZoomWindowUI(false);
                        }
                    });
                }
            });
        } else {
            setLeftBack();
        }

        appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // appbarIsExpand changes only at the two extremes: true at offset 0, false once
                // the offset reaches the full scroll range; offsets in between keep the last
                // value.
                if (verticalOffset == 0) {
                    appbarIsExpand = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    appbarIsExpand = false;
                }
                // In portrait the title stays blank while the bar is within dimen30 pixels of
                // fully expanded; in landscape, or once scrolled further, sTitle is shown.
                if (Math.abs(verticalOffset) < getResources().getDimensionPixelOffset(R.dimen.dimen30) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setTitle("");
                } else {
                    setTitle(sTitle);
                }
            }
        });

        // Study time starts from 0 for this screen.
        initValidTime();
        // Standing alone, the screen uses the zoomed layout with toolbar and page arrows; inside
        // CMCourseInfoFragment it uses the compact layout.
        setZoomWindowUI(!(getParentFragment() instanceof CMCourseInfoFragment));
        // Only requests the other orientation; the layout change itself happens in
        // onConfigurationChanged.
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        AndroidkeyboardHeight.assistActivity(getActivity());
        ((BaseActivity) getActivity()).setOnInputMethodListener(this);

        // The browser is created once; its callback handles the by-ID lookups started in mode 1.
        if (mBrowser == null) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataFinish(int iResult) {
                    if (getView() == null) {
                        return;
                    }

                    cancelWait();

                    // Results 0 and 4 both take the success path, and the browser's first entry
                    // becomes mItem.
                    if (iResult == 0 || iResult == 4) {
                        if (mBrowser.size() > 0) {
                            mItem = (TBrowserItem) mBrowser.get(0);
                            // A courseware item without a set ID takes the course ID passed in.
                            if (!TextUtils.isEmpty(sCourseID)) {
                                if (mItem instanceof TCoursewareItem) {
                                    if (TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID())) {
                                        ((TCoursewareItem) mItem).SetSetID(sCourseID);
                                    }
                                }
                            }
                            // For course items an empty course ID is taken from the item's set ID.
                            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("course")) {
                                sCourseID = TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem ? ((TCoursewareItem) mItem).GetSetID() : sCourseID;
                            }
                            // Arguments win over server values: each field is filled from the item
                            // only when empty. An empty sTitle with item title Intro becomes
                            // Intro, while a passed title is kept.
                            sId = TextUtils.isEmpty(sId) ? mItem.GetID() : sId;
                            sUrl = TextUtils.isEmpty(sUrl) ? new CMGeneral().FormatUrlBySID(mItem.GetUrl()) : sUrl;
                            sFlag = TextUtils.isEmpty(sFlag) ? mItem.GetFlag() : sFlag;
                            sTitle = TextUtils.isEmpty(sTitle) ? mItem.GetTitle() : sTitle;
                            sType = TextUtils.isEmpty(sType) ? mItem.GetType() : sType;
                            // Audio and video are not shown here: the four listed types open
                            // CMVideoUI as an activity, and audio/mp3 is pushed as
                            // CMNewWareAudioFragment; both paths finish this screen and return
                            // before updateView.
                            String type = mItem.GetType();
                            if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma") || type.equalsIgnoreCase("audio/aac") || type.equalsIgnoreCase("video/mp4")) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), CMVideoUI.class);
                                intent.putExtra("url", sUrl);
                                intent.putExtra("type", type);
                                intent.putExtra("title", mItem == null ? "" : mItem.GetTitle());
                                intent.putExtra("courseStateID", mItem.GetID());
                                if (!TextUtils.isEmpty(sLevelID)) {
                                    intent.putExtra("levelid", sLevelID);
                                }
                                startActivity(intent);
                                finish();
                                return;
                            } else if (type.equalsIgnoreCase("audio/mp3")) {
                                CMNewWareAudioFragment fragment = CMNewWareAudioFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID, sType, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
                                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                finish();
                                return;
                            }

                        }
                    } else if (iResult == -17) {
                        // Result -17 shows a dialog that cannot be cancelled, with a message
                        // chosen by whether sType contains course; pressing OK finishes the
                        // screen.
                        DialogUtils.createAlertDialog(getActivity()).setMessage(sType.contains("course") ? R.string.nopowercourseware : R.string.nopowernews).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
                    }
                    // Reached for every result that did not hand off to another screen, failures
                    // included, so the comment area is still set up.
                    updateView();
                    showCallbackMsg(iResult);
                }

                @Override
                public void OnUpdateDataProgress(int iProgress) {
                }
            });
        }

        // An HTTP URL with no sid anywhere in it is rewritten by FormatUrlBySID, while a URL
        // already containing sid is left as is; the prefix check also matches https.
        if (!TextUtils.isEmpty(sUrl) && sUrl.startsWith("http") && !sUrl.contains("sid")) {
            sUrl = new CMGeneral().FormatUrlBySID(sUrl);
        }
        // Mode 0 builds the item from the arguments without a network lookup: news gets a plain
        // TBrowserItem, anything else a TCoursewareItem carrying the course ID.
        if (nMode == 0) {
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                mItem = new TBrowserItem();
            } else {
                mItem = new TCoursewareItem();
                ((TCoursewareItem) mItem).SetSetID(sCourseID);
            }
            mItem.SetID(sId);
            mItem.SetModel(1);
            mItem.SetFlag(sFlag);
            mItem.SetUrl(sUrl);
            mItem.SetType(sType);
            mItem.SetTitle(sTitle);
            // Only an item with an ID is handed to mBrowser.Refresh.
            if (mItem != null && !TextUtils.isEmpty(mItem.GetID())) {
                mBrowser.Refresh(mItem);
            }
            updateView();
        } else if (nMode == 1) {
            if (!TextUtils.isEmpty(sId)) {
                startWait();
                if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                    mBrowser.RequestNewsById(sId);
                } else {
                    mBrowser.RequestCoursewareById(sId);
                }
                if (!TextUtils.isEmpty(sUrl)) {
                    loadPDF(sUrl);
                }
            }
        } else {
            // Any other mode only sets the title and calls updateView with the current mItem.
            setTitle(sTitle);
            updateView();
        }
        // pdfView has no height until it is laid out, so the height is read in a runnable posted
        // after the first layout pass; the check keeps the first value.
        if (initHeight == 0) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    initHeight = pdfView.getHeight();
                }
            });
        }
    }

    /**
     * First hides the toggle button and toolbar and sizes the toolbar to title_height plus the
     * status bar height, pushing the coordinator down by the same amount; the zoom flag then
     * decides which controls come back.
     */
    public void setZoomWindowUI(boolean isZoom) {
        this.isZoom = isZoom;
        // The bottom shadow shows only in the compact layout.
        getView().findViewById(R.id.bottomShadow).setVisibility(this.isZoom ? View.GONE : View.VISIBLE);
        btnToggle.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        mToolbar.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.title_height) + StatusBarUtil.getStatusBarHeight(getActivity());
        ((ViewGroup.MarginLayoutParams) coordinatorLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.title_height) + StatusBarUtil.getStatusBarHeight(getActivity());
        if (this.isZoom) {
            // The orientation toggle is offered only for ppt or pdf types.
            if (!TextUtils.isEmpty(sType) && (sType.contains("ppt") || sType.contains("pdf"))) {
                btnToggle.setVisibility(View.VISIBLE);
            }
            mToolbar.setVisibility(View.VISIBLE);
            pre_page.setVisibility(View.VISIBLE);
            next_page.setVisibility(View.VISIBLE);
            current_page.setGravity(Gravity.CENTER);
        } else {
            btnToggle.setVisibility(View.GONE);
            pre_page.setVisibility(View.GONE);
            next_page.setVisibility(View.GONE);
            current_page.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Empty input is ignored before the wait dialog opens. A URL starting with http, https
     * included, is downloaded by PDFAsyc; anything else is treated as a local file path.
     */
    private void loadPDF(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        startWait();
        if (url.startsWith("http")) {
            displayFromStream(url);
        } else {
            displayFromFile(url);
        }
    }


    /**
     * Rebuilds the layout for the new orientation. Portrait shows the toolbar, the comments and
     * the stored pdf height; landscape goes immersive full screen with only the PDF and a
     * translucent toolbar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            mToolbar.setBackgroundColor(getResources().getColor(R.color.white));
            // The portrait toolbar sits below the status bar, so its top padding and its height
            // include the status bar height.
            mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

            mToolbar.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.title_height) + StatusBarUtil.getStatusBarHeight(getActivity());
            ((ViewGroup.MarginLayoutParams) coordinatorLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.title_height) + StatusBarUtil.getStatusBarHeight(getActivity());

            // Clears the window full-screen flag that the landscape path sets.
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            xoff = 0;
            yoff = 0;
            // Restores the system UI flags saved in defaultVisible when landscape was entered.
            coordinatorLayout.setSystemUiVisibility(defaultVisible);
            // In portrait, taps on the PDF no longer bring back the title bar.
            defaultEnableTouch = false;
            if (mPopMenu != null)
                mPopMenu.setOnDismissListener(null);
            setLeftNaviImg(R.drawable.top_but_back_fg);
            if (mItem != null && (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course"))) {
                if (!getArguments().getBoolean("isFromTrain", false)) {
                    setMenu(0);
                }
            }
            if (viewHandler != null){
                showTitleView(true);
            }
            getView().findViewById(R.id.bottomContentLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.commentTagLayout).setVisibility(View.VISIBLE);
            // Restores the portrait height measured after the first layout and lets the comment
            // list fill the space again.
            pdfView.getLayoutParams().height = initHeight;
            pdfView.requestLayout();
            scrollListLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bigScreenCollapsing.setRequestParentDisallow(false);
            if (getView().findViewById(R.id.titletext) != null)
                ((TextView) getView().findViewById(R.id.titletext)).setTextColor(getResources().getColor(R.color.text_dark));
        } else {
            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            mToolbar.setBackgroundColor(getResources().getColor(R.color.title_trans));
            // The landscape toolbar uses title_height alone, and the coordinator margin is removed
            // so the PDF starts at the top edge.
            mToolbar.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.title_height);
            //播放器直接隐藏了系统状态栏,所以此处不做处理.否则会出现标题栏背景下移或者标题栏高度变大
            mToolbar.setPadding(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) coordinatorLayout.getLayoutParams()).topMargin = 0;
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            xoff = 0;
            yoff = 0;
            // The portrait system UI flags are saved only while defaultVisible is 0, so repeated
            // rotations keep the first value captured.
            if (defaultVisible == 0)
                defaultVisible = coordinatorLayout.getSystemUiVisibility();
            // Immersive sticky mode hides the status and navigation bars and lays content out
            // behind them.
            coordinatorLayout.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            showTitleView();
            // Dismissing the More popup shows the title bar again and re-applies the immersive
            // flags.
            if (mPopMenu != null)
                mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTitleView();
                        coordinatorLayout.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });

            // In landscape, a tap on the PDF calls showTitleView.
            defaultEnableTouch = true;
            // Course items not launched from training get a More menu in landscape.
            if (mItem != null && (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course"))) {
                //更多
                if (!getArguments().getBoolean("ARGS_FROM_TRAIN", false)) {
                    setMenu(R.menu.menu_more_white);
                    setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Computes the popup x offset once per rotation as screen width minus
                            // popup width minus right margin; for example 1920 - 300 - 20 = 1600.
                            if (xoff == 0) {
                                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                                int width = wm.getDefaultDisplay().getWidth();
                                xoff = width - getResources().getDimensionPixelSize(R.dimen.pop_right_width_custom) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
                            }
                            if (yoff == 0) {
                                yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
                            }
                            // For ppt types, showTitleView(true) runs before the popup opens.
                            if (!TextUtils.isEmpty(sType) && sType.contains("ppt")) {
                                showTitleView(true);
                            }
                            mPopMenu.openPopupWindow(mToolbar, xoff, yoff);
                            return true;
                        }
                    });
                }
            }
            setLeftNaviImg(R.drawable.top_but_back_white_fg);
            getView().findViewById(R.id.bottomContentLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.commentTagLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.replyLayout).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.integralRuleLayout).setVisibility(View.INVISIBLE);
            // The landscape PDF height comes from initLandscapeHeight, and the comment list
            // shrinks to 1 pixel.
            pdfView.getLayoutParams().height = initLandscapeHeight;
            pdfView.requestLayout();
            scrollListLayout.getLayoutParams().height = 1;
            bigScreenCollapsing.setRequestParentDisallow(true);
            // The app bar is forced open in landscape.
            appBar.setExpanded(true);
            if (getView().findViewById(R.id.titletext) != null)
                ((TextView) getView().findViewById(R.id.titletext)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Shorthand for showTitleView(false).
     */
    private void showTitleView() {
        showTitleView(false);
    }

    /**
     * Drives the shared ViewHandler, with the toolbar and toggle button as its views; it sends
     * message 3 when toshowTitleView is true and message 1 otherwise.
     */
    private void showTitleView(boolean toshowTitleView) {
        List<View> topViews = new ArrayList<>();
        topViews.add(mToolbar);
        topViews.add(btnToggle);
        // The handler is created on first use and kept across calls.
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
        // The view list is set again whenever the stored reference is null, cleared, empty, or
        // holds a null first view.
        if (viewHandler.getView() == null || viewHandler.getView().get() == null || ((List<?>) viewHandler.getView().get()).size() == 0 || ((List<?>) viewHandler.getView().get()).get(0) == null)
            viewHandler.setView(topViews);
        // Pending messages are dropped first, so only the newest request is queued.
        viewHandler.removeCallbacksAndMessages(null);
        if (toshowTitleView) {
            viewHandler.sendEmptyMessage(3);
        } else {
            viewHandler.sendEmptyMessage(1);
        }
    }


    /**
     * Binds the comment UI to mItem and starts the PDF load. It is called from onActivityCreated
     * and from the browser callback, so the adapter and the list binding are created only on the
     * first call.
     */
    private void updateView() {

        if (mAdapter == null) {
            // News comments are keyed by the news ID with an empty second ID; other items use the
            // course ID and the courseware ID.
            mAdapter = new CommentAdapter(
                    sFlag,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news") ? sId : sCourseID,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news") ? "" : sId,
                    mItem != null && mItem.GetEnablecomment(), list, new WeakReference<>(this));
        }
        if (list.getAdapter() == null) {
            list.setAdapter(mAdapter);
            list.setmIXListViewListener(mAdapter);
        }
        if (mItem != null) {
            initPopMenu();
            // Registers coursewareCommentListener and this fragment as the item's listeners.
            mItem.SetListener(coursewareCommentListener, this);
            // The bottom bar and the comment button show only for items with comments enabled.
            bottomLayout.setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);

            updateCommentCount(mItem.GetCommentcount());
            bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing when comments are disabled; otherwise it opens the keyboard on
                    // the comment box.
                    if (!mItem.GetEnablecomment()) {
                        return;
                    }

                    showSoftInputFromWindow(getActivity(), (EditText) bottomLayout.findViewById(R.id.edit));
                }
            });
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).setOnMyKeyBoardHideListener(new ClearEditText.OnKeyBoardHideListener() {
                @Override
                public void onKeyHide(int keyCode, KeyEvent event) {
                    bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                }
            });

            bottomLayout.findViewById(R.id.commentBtnLayout).setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
            bottomLayout.findViewById(R.id.commentStar).setVisibility(mItem instanceof TCoursewareItem ? View.VISIBLE : View.GONE);
            bottomLayout.findViewById(R.id.commentStar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem == null) {
                        return;
                    }
                    // Orientation value 2 is landscape. There the star layout is shown in place
                    // and the title bar hidden; in portrait rateStar(true) is used instead.
                    if (getResources().getConfiguration().orientation == 2) {
                        initRateStar();
                        videoStarLayout.setVisibility(View.VISIBLE);
                        viewHandler.hide();
                    } else {
                        rateStar(true);
                    }
                }
            });


            // Share shows only when the hasInvi property reads true; Boolean.parseBoolean treats
            // null or any other text as false.
            bottomLayout.findViewById(R.id.shareBtn).setVisibility(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi")) ? View.VISIBLE : View.GONE);
            bottomLayout.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons toggle the app bar between expanded and collapsed, using the
                    // state kept by the offset listener.
                    appBar.setExpanded(!appbarIsExpand, true);
                }
            });

            bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appBar.setExpanded(!appbarIsExpand, true);
                }
            });

            Button replaycomit = (Button) getView().findViewById(R.id.replaycomit);
            // Submit starts disabled and is enabled by any non-empty text, whitespace included;
            // the trimmed check on click then rejects blank input.
            replaycomit.setEnabled(false);
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        replaycomit.setEnabled(false);
                    } else {
                        replaycomit.setEnabled(true);
                    }
                }
            });

            replaycomit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem == null || TextUtils.isEmpty(mItem.GetID())) {
                        return;
                    }
                    CMGlobal.HideIME(getActivity(), (ClearEditText) bottomLayout.findViewById(R.id.edit));
                    // Validates the trimmed text: empty text shows content_isempty, and text
                    // longer than COMMENT_MAX shows content_over; the untrimmed text is what gets
                    // sent.
                    if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() == 0) {
                        toastShow(R.string.content_isempty);
                        return;
                    }
                    if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() > COMMENT_MAX) {
                        toastShow(getString(R.string.content_over, COMMENT_MAX));
                        return;
                    }
                    // The wait dialog opens only when SendComment returns true, and cancelling the
                    // dialog cancels the item's request; the outcome arrives in
                    // coursewareCommentListener.
                    if (mItem.SendComment(((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString(), false)) {
                        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mItem.Cancel();
                            }
                        });
                    }
                }
            });
            // Course items get study-time reporting; for train launches the menu is cleared and
            // the rating star hidden.
            if (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course")) {
                if (getArguments().getBoolean("ARGS_FROM_TRAIN", false)) {
                    setMenu(0);
                    bottomLayout.findViewById(R.id.commentStar).setVisibility(View.GONE);
                } else {
                    bottomLayout.findViewById(R.id.commentStar).setVisibility(View.VISIBLE);
                }
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        report();
                    }
                };
                // The period in milliseconds comes from sliceinterval with REPORT_TIMING as
                // fallback. With 60 the first report runs after 60000 ms and then every 60000 ms,
                // on the Timer's own thread.
                int time = Utils.getConfigInt("sliceinterval", REPORT_TIMING) * 1000;
                timer = new Timer();
                timer.schedule(task, time, time);

            } else {
                //奖励之旅
                if (mItem.GetShowExcitation() > 0) {
                    // An item whose GetShowExcitation is above 0 gets a menu that opens the
                    // integral rules for this item's ID.
                    setMenu(R.menu.menu_excitation);
                    setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            showIntegralRule("news", mItem.GetID());
                            return true;
                        }
                    });
                } else {
                    setMenu(0);
                }
            }
        }
        // The comment list is reloaded after the current layout pass.
        getView().post(new Runnable() {
            @Override
            public void run() {
                list.refreshData();
            }
        });

        // Starts the PDF load whenever a URL is known.
        if (!TextUtils.isEmpty(sUrl)) {
            loadPDF(sUrl);
        }

    }

    /**
     * When true, a tap on the PDF shows the title bar; landscape sets it and portrait clears it.
     */
    boolean defaultEnableTouch = false;
    /**
     * System UI flags saved on entering landscape and restored in portrait; 0 means nothing has
     * been saved yet.
     */
    int defaultVisible = 0;

    /**
     * Stops the study clock unless isToNext is set, remembering whether it was running. Once the
     * activity is finishing, the remaining time is reported and the timer stopped for good.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isToNext) {
            wasTiming = mStartTime != 0;
            pauseValid();
        }
        if (getActivity().isFinishing()) {
            report();
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
    }

    @Override
    public void onResume() {
        // The clock restarts only if time was already gathered or it ran before the pause, so it
        // stays off until the first loadComplete.
        if (validTime != 0 || wasTiming) {
            if (!isToNext) {
                resumeValid();
            }
        }
        isToNext = false;
        // In landscape the immersive flags are applied again on return to the screen.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            coordinatorLayout.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // super.onResume runs last, after the clock and the flags are set.
        super.onResume();
    }

    /**
     * Cancels outstanding requests and detaches listeners so no callback reaches this fragment
     * afterwards; onDestroyView does the same, and whichever runs second finds the fields already
     * null.
     */
    @Override
    public void onDestroy() {
        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null, null);
            mItem = null;
        }
        if (mBrowser != null) {
            mBrowser.Cancel();
            mBrowser.SetListener(null, null);
            mBrowser = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null, null);
            mItem = null;
        }
        if (mBrowser != null) {
            mBrowser.Cancel();
            mBrowser.SetListener(null, null);
            mBrowser = null;
        }
        // Also stops the local server if one was assigned, and detaches the report listener from
        // the shared CMReportData instance.
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
        CMReportData.GetInstance().SetListener(null);
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int iRequestCode, int iResultCode, Intent data) {
    }

    /**
     * Writes the count in two forms: 7 becomes (7) in the header and 7 on the comment button.
     */
    @Override
    public void updateCommentCount(int commentcount) {
        commentCount.setText("(" + commentcount + ")");

        ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(commentcount));

    }

    /**
     * Loads a local PDF; a path that does not exist returns without loading.
     */
    private void displayFromFile(String file) {
        if (!new File(file).exists()) {
            return;
        }
        // Uses the same settings as the streamed load: opens at pageNumber, renders annotations,
        // lays pages out horizontally with swipe, spacing 10 and no scroll handle, and reports to
        // this fragment's listeners.
        pdfView.fromFile(new File(file))
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(null)
                .spacing(10)
                .onPageError(this)
                .swipeHorizontal(true)
                .enableSwipe(true)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // Only an ACTION_DOWN tap while defaultEnableTouch is set brings back the
                        // title bar; returning false leaves the tap unconsumed.
                        if (defaultEnableTouch) {
                            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                showTitleView();
                            }
                        }
                        return false;
                    }
                })
                .load();
    }

    /**
     * Downloads run off the main thread in PDFAsyc.
     */
    private void displayFromStream(String file) {
        new PDFAsyc().execute(new String[]{file});
    }

    /**
     * Opens the URL in the background and passes the response stream to pdfView on the main
     * thread. Result 0 means no error; -1 means a failing non-redirect status or an exception.
     */
    private class PDFAsyc extends AsyncTask<String, Long, Integer> {

        //This is run in a background thread
        @Override
        protected Integer doInBackground(String... params) {
            // Called with no URL, it returns 0 and does nothing.
            Integer success = 0;
            if (params.length <= 0) {
                return success;

            }

            try {
                URL url = new URL(params[0]);
                // The connection and stream are kept in fields so releaseResource can close them
                // once loading finishes.
                httpConnection = (HttpURLConnection) url
                        .openConnection();
                // Redirects are not followed automatically; the 301, 302 and 303 branch below
                // handles them. The timeouts are 10 s to connect and 20 s per read.
                httpConnection.setInstanceFollowRedirects(false);
                httpConnection.setConnectTimeout(10 * 1000);
                httpConnection.setReadTimeout(20 * 1000);
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true); // Allow Inputs
                httpConnection.connect();
                if (httpConnection.getResponseCode() == 200) {
                    input = httpConnection.getInputStream();
                    // The stream goes to PDFView in a runnable posted to the view, so the builder
                    // runs on the main thread while the connection stays open.
                    final InputStream stream = input;
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.fromStream(stream).onPageChange(CMNewPdfViewFragment.this)
                                    .defaultPage(pageNumber)
                                    .enableAnnotationRendering(true)
                                    .onLoad(CMNewPdfViewFragment.this)
                                    .scrollHandle(null)
                                    .spacing(10)
                                    .onPageError(CMNewPdfViewFragment.this)
                                    .swipeHorizontal(true)
                                    .enableSwipe(true)
                                    .onTap(new OnTapListener() {
                                        @Override
                                        public boolean onTap(MotionEvent e) {
                                            if (defaultEnableTouch) {
                                                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                                    showTitleView();
                                                }
                                            }
                                            return false;
                                        }
                                    }).load();
                        }
                    });

                } else if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                        || httpConnection.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                    /*
                     * 请求后的响应码为302，取Location值重新请求
                     */
                    String name1 = httpConnection.getHeaderField("Location");
                    // A redirect closes this connection and starts a new task for the Location
                    // header; this task returns 0, so only the new task can cause an error
                    // message.
                    releaseResource();
                    new PDFAsyc().execute(name1);
                } else {
                    // Any other status closes the connection and returns -1.
                    releaseResource();
                    success = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = -1;
            }
            return success;
        }

        //This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(Integer result) {
            // Only failures act here: the wait dialog closes and a network error toast shows,
            // unless the view is gone. On success the dialog stays open until loadComplete.
            if (result != 0 && getView() != null) {
                cancelWait();
                toastShow(R.string.networkerr);
            }
        }
    }

    /**
     * page is zero-based, so page 0 of 12 shows as 1 / 12; storing it keeps the page buttons and
     * later loads in step with swipes.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;

        current_page_news.setText(String.format(" %s / %s", page + 1, pageCount));
        current_page.setText(String.format(" %s / %s", page + 1, pageCount));
    }

    /**
     * Ends the wait, shows the page label, starts the study clock and closes any download
     * connection; the page buttons are wired only for documents of two or more pages.
     */
    @Override
    public void loadComplete(final int nbPages) {
        cancelWait();
        current_page_news.setVisibility(View.VISIBLE);

        resumeValid();

        releaseResource();
        cancelWait();

        if (nbPages < 2) {
            return;
        }

        // Steps back by decrementing pageNumber before the jump.
        pre_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageNumber == 0) {
                    pdfView.jumpTo(nbPages, true);
                } else {
                    pdfView.jumpTo(--pageNumber, true);
                }
            }
        });
        // Steps forward, wrapping from the last page to the first: with 5 pages, page 4 goes to 0.
        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageNumber == nbPages - 1) {
                    pdfView.jumpTo(0, true);
                } else {
                    pdfView.jumpTo(++pageNumber, true);
                }
            }
        });

    }

    /**
     * Held by the current download so releaseResource can close them; each new PDFAsyc overwrites
     * them.
     */
    HttpURLConnection httpConnection = null;
    InputStream input = null;

    /**
     * Disconnects, closes the stream when one is held, and clears the fields, so a second call
     * finds nothing to close.
     */
    private void releaseResource() {
        if (httpConnection != null) {
            httpConnection.disconnect();
            httpConnection = null;
        }
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Page render failures are only logged.
     */
    @Override
    public void onPageError(int page, Throwable t) {
        LogUtils.e("pdf", "Cannot load page " + page);

    }

    /**
     * For courseware items the outcome goes through showCallbackMsg and the star controls are
     * redrawn, with the user's star reset to 0 on failure. Other items get a toast for success,
     * for duplicate (-14) or for a network error.
     */
    @Override
    public void OnRating(int iRating, int iResult) {
        if (getView() == null) {
            return;
        }

        cancelWait();
        if (mItem instanceof TCoursewareItem) {
            if (iResult == 0) {
                // On success the message is stored in toastStr and the popup menu rebuilt.
                toastStr = getString(R.string.commit_star_success);
                initPopMenu();
            } else {
                if (mItem != null) {
                    ((TCoursewareItem) mItem).SetMyStar("0");
                }
            }
            rateStar(false);
            initRateStar();
            showCallbackMsg(iResult);
        } else {

            // A successful rating marks the item rated and passes that on through Update and
            // Refresh.
            if (iResult == 0) {
                toastShow(R.string.ratingsuccess);
                mItem.SetIsRated(true);
                mItem.Update();
                mItem.Refresh();
            } else if (iResult == -14) {
                toastShow(R.string.duplicaterating);
            } else {
                toastShow(R.string.networkerr);
            }

        }

    }


    /**
     * Handles the result of a time report; on 0 or 4 an embedding CMCourseInfoFragment is asked to
     * reload its course info.
     */
    IMCommon.IMSimpleResultListener reportListener = new IMCommon.IMSimpleResultListener() {
        @Override
        public void OnRequestFinish(int iResult) {
            if (iResult == 0 || iResult == 4) {
                if (getParentFragment() instanceof CMCourseInfoFragment) {
                    ((CMCourseInfoFragment) getParentFragment()).updateCourseinfoData(false);
                }
            }
        }
    };
    private int validTime = 0;//当前已经学习时间，单位毫秒

    private void initValidTime() {
        validTime = 0;
    }

    /**
     * Starts a new interval now; a running interval is overwritten without being added.
     */
    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the running interval to validTime and stops the clock; starting at 1000 and stopping at
     * 4500 adds 3500. With the clock already stopped it only zeroes mStartTime.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            validTime += (int) (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }

    /**
     * Sends the study time gathered for courseware items in whole seconds, leaving the clock
     * running or stopped as it was.
     */
    private void report() {
        if (mItem != null && mItem instanceof TCoursewareItem) {
            // The running interval is added to validTime first, and the clock is restarted only if
            // it was running.
            boolean running = mStartTime != 0;
            pauseValid();
            // Milliseconds become whole seconds: 3300 ms reports 3, and because validTime is then
            // reset to 0 the 300 ms remainder is not carried over.
            int time = validTime / 1000;
            // Under one second nothing is sent and validTime is kept, so it can add up to a full
            // second by the next call.
            if (time <= 0) {
                if (running) {
                    resumeValid();
                }
                return;
            }
            initValidTime();
            if (running) {
                resumeValid();
            }
            // The report carries the courseware ID, the fixed type courseware, the course set ID,
            // the seconds, and the level ID when one was passed in.
            TReportCoursewareItem item = new TReportCoursewareItem();
            item.SetID(mItem.GetID());
            item.SetType("courseware");
            item.SetCourseID(((TCoursewareItem) mItem).GetSetID());
            item.SetTime(time);
            if (!TextUtils.isEmpty(sLevelID)) {
                item.SetLevelID(sLevelID);
            }
            // The listener is set on the shared instance before each report; onDestroyView clears
            // it.
            CMReportData.GetInstance().SetListener(reportListener);
            CMReportData.GetInstance().Report(item);
        }
    }
}
