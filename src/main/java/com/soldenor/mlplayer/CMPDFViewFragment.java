/*
 * Shows one courseware or news document in a PDFView, loading it from a local path or over HTTP,
 * and adds comment entry, rating callbacks, orientation switching and viewing-time reporting
 * around it. onCreate copies the arguments into fields, and onActivityCreated binds the views and
 * creates a CMBrowser. It then follows nMode: it builds the item from the arguments, requests the
 * item by id, or loads the URL directly. updateView wires the menu and comment controls for the
 * item's flag and calls loadPDF. loadComplete starts the viewing clock, and report() later folds
 * it into validTime and sends it in seconds. The fields mStartTime, validTime, pageNumber,
 * httpConnection and input are shared by the timer task, the lifecycle callbacks and the download
 * task.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.LogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself the page-change, load-complete and page-error listener passed to every
 * PDFView load, and the rating and input-method callbacks also come back to it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CMPDFViewFragment extends CMCoursewareBaseFragment implements BaseActivity.OnFragmentResultListener, BaseActivity.OnInputMethodListener, IMCommon.IMRatingListener, OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    /**
     * Comments whose trimmed length is above this are refused with a toast before SendComment is
     * called, in both the popup and the bottom-bar entry.
     */
    private static final int COMMENT_MAX = 500;    //回复最大长度
    /**
     * Seconds between periodic reports, given as the fallback to
     * Utils.getConfigInt("sliceinterval", ...) and multiplied by 1000 to get the Timer period in
     * milliseconds.
     */
    private static final int REPORT_TIMING = 60;   //上报间隔时间
    /**
     * 弹窗回复
     */
    private EditText mEditComment = null;
    /**
     * Container inside the popup comment layout that holds the popup's edit field and its submit
     * button.
     */
    private ViewGroup rCommit = null;
    Button btnCommit = null;
    /**
     * Rebuilt by popcomment on every updateView call, and dismissed when a comment is accepted.
     */
    private PopupWindow mPopComment = null;
    private Button buttonMore = null;
    ViewGroup titleLayout = null;
    /**
     * Wall-clock milliseconds at which viewing time last started counting; 0 means the clock is
     * stopped, and pauseValid relies on that.
     */
    private long mStartTime = 0L;
    /**
     * Set in onPause to whether the clock was running, so onResume can restart it even when
     * validTime is still 0.
     */
    private boolean wasTiming = false;
    ImageButton btnToggle = null;
    ViewGroup topLayout = null;
    ViewGroup contentLayout = null;
    /**
     * Created in updateView for course items to call report() periodically; cancelled and cleared
     * in onPause only when the activity is finishing.
     */
    Timer timer = null;
    /**
     * Zero-based page last reported by onPageChanged; used as defaultPage when a load starts, and
     * stepped by the previous/next buttons.
     */
    int pageNumber = 0;
    /**
     * System UI visibility captured the first time the screen goes landscape and restored on
     * return to portrait; 0 means nothing has been captured yet.
     */
    int defaultVisible = 0;
    /**
     * True only while in landscape; the PDF tap handlers show the title controls only when this is
     * set.
     */
    boolean defaultEnableTouch = false;
    /**
     * Receives the result of SendComment; it is attached to mItem in updateView and
     * setZoomWindowUI, so both comment entries report back here.
     */
    IMCommon.IMUpdateDataListener coursewareCommentListener = new IMCommon.IMUpdateDataListener() {

        @Override
        public void OnUpdateDataProgress(int progress) {
        }

        @Override
        public void OnUpdateDataFinish(int code) {
            // The request may finish after the fragment's view is gone, and the view lookups below
            // would then fail.
            if (getView() == null) {
                return;
            }
            cancelWait();
            // A non-zero code means the comment was not accepted; the message is built from the
            // code plus the item's result data, or from an empty string when there is no item.
            if (code != 0) {
                showCallbackMsg(code, mItem != null ? mItem.Get_sResult_Data() : "");
            } else {
                if (null != mPopComment) {
                    mPopComment.dismiss();
                }
                // On success the item is refreshed, and its comment count is then read back,
                // written to the count button and pushed to the browser so the stored copy
                // matches.
                mItem.Refresh();
                mEditComment.setText("");
                int count = mItem.GetCommentcount();
                if (count >= 1 && !mItem.GetFlag().contains("news")) {
                    buttonMore.setText(count + getString(R.string.coursecomment));
                    buttonMore.setVisibility(View.GONE);
                }
                mItem.SetCommentcount(count);
                if (null != mBrowser) {
                    mBrowser.Update(mItem);
                    mBrowser.Refresh(mItem);
                }
                toastShow(R.string.getrepalynull);
                //更新回复列表
                ((EditText) bottomLayout.findViewById(R.id.edit)).setText("");
                bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
            }
        }

    };
    /**
     * Popup-menu offsets, worked out on the first menu click and reset to 0 on every orientation
     * change so they are recomputed for the new screen width.
     */
    int xoff = 0, yoff = 0;

    /**
     * Packs every value into the argument Bundle under the keys read back in onCreate; nMode later
     * picks the loading path in onActivityCreated.
     */
    public static CMPDFViewFragment newInstance(String id, int nMode, String flag, String courseid, String type, String url, String title, String levelID, boolean bFromTrain) {
        Bundle args = new Bundle();

        args.putString("ID", id);
        args.putString("FLAG", flag);
        args.putString("COURSE_ID", courseid);
        args.putString("TYPE", type);
        args.putString("URL", url);
        args.putString("TITLE", title);
        args.putString("LEVELID", levelID);
        args.putInt("MODE", nMode);
        args.putBoolean("ARGS_FROM_TRAIN", bFromTrain);
        CMPDFViewFragment item = new CMPDFViewFragment();
        item.setArguments(args);
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance; LEVELID is the only key given a default, the empty string.
        sTitle = getArguments().getString("TITLE");
        sUrl = getArguments().getString("URL");
        sId = getArguments().getString("ID");
        sFlag = getArguments().getString("FLAG");
        sLevelID = getArguments().getString("LEVELID", "");
        sCourseID = getArguments().getString("COURSE_ID");
        sType = getArguments().getString("TYPE");
        bFromTrain = getArguments().getBoolean("ARGS_FROM_TRAIN");
        nMode = getArguments().getInt("MODE");
        CMGlobal.getScreenSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds the PDF view, the title bar, the page bar and the bottom
        // comment bar that onActivityCreated looks up.
        return inflater.inflate(R.layout.ui_pdf_view, container, false);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isEnableWaterMark = false;
        addWaterMark();
        if (emptyLayout != null) {
            emptyLayout.setBackgroundResource(R.color.common_bg_light);
        }
        // When embedded in CMCourseInfoFragment, back goes to the parent through backCourseInfo
        // with status 0 instead of the default back action.
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            setLeftBack();
            setLeftOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backCourseInfo(0);
                }
            });
        } else {
            setLeftBack();
        }
        // Hidden at start; the bottom-bar edit and keyboard listeners show and hide it later.
        if (getView().findViewById(R.id.commitrepaly) != null) {
            getView().findViewById(R.id.commitrepaly).setVisibility(View.GONE);
        }
        videoStarLayout = (ViewGroup) getView().findViewById(R.id.videoStarLayout);
        pdfView = (PDFView) getView().findViewById(R.id.pdfView);
        titleLayout = (ViewGroup) getView().findViewById(R.id.titlebar);
        buttonMore = (Button) getView().findViewById(R.id.wmbutton);
        mLayoutCategory = getView().findViewById(R.id.layoutCategory);
        topLayout = (ViewGroup) getView().findViewById(R.id.topLayout);
        contentLayout = (ViewGroup) getView().findViewById(R.id.contentLayout);
        //底部评论(课程评论和新闻评论的布局不一样)
        bottomLayout = (ViewGroup) getView().findViewById(R.id.bottomLayout);
        // Kept hidden until updateView chooses it for non-course items whose comments are enabled.
        bottomLayout.setVisibility(View.GONE);
        pdfView = (PDFView) getActivity().findViewById(R.id.pdfView);
        btnToggle = (ImageButton) getView().findViewById(R.id.btnToggle);
        // Only asks the activity for the other orientation; the layout changes for each
        // orientation are made in onConfigurationChanged.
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
        page_info_layout = (ViewGroup) getView().findViewById(R.id.page_info_layout);
        // The previous/next page bar is hidden when the type is "news"; news items show their page
        // count in current_page_news instead.
        page_info_layout.setVisibility(!TextUtils.isEmpty(sType) && sType.equalsIgnoreCase("news") ? View.GONE : View.VISIBLE);
        pre_page = (TextView) getView().findViewById(R.id.pre_page);
        next_page = (TextView) getView().findViewById(R.id.next_page);
        current_page = (TextView) getView().findViewById(R.id.current_page);
        current_page_news = (TextView) getView().findViewById(R.id.current_page_news);
        // Shown again in loadComplete, and only for type "news".
        current_page_news.setVisibility(View.GONE);
        pdfView.setBackgroundColor(Color.LTGRAY);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_transparent));
        // Starts the accumulated viewing time at 0 for this fragment instance.
        initValidTime();

        // Standalone use gets the top bar and page buttons, while embedding in
        // CMCourseInfoFragment gets the compact layout.
        setZoomWindowUI(!(getParentFragment() instanceof CMCourseInfoFragment));

        // Created once; its callback handles the response to RequestNewsById or
        // RequestCoursewareById when nMode is 1.
        if (null == mBrowser) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int progress) {
                }

                @Override
                public void OnUpdateDataFinish(int code) {
                    if (getView() == null) {
                        return;
                    }
                    if (code == 0) {
                        if (mBrowser.size() > 0) {
                            // The first entry in the browser is taken as the displayed item.
                            mItem = (TBrowserItem) mBrowser.get(0);
                            // A courseware item with no set id inherits the course id passed in
                            // the arguments.
                            if (!TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem && TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID())) {
                                ((TCoursewareItem) mItem).SetSetID(sCourseID);
                            }
                            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("course")) {
                                sCourseID = (TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem) ? ((TCoursewareItem) mItem).GetSetID() : sCourseID;
                            }
                            // Values from the arguments win, and empty ones are filled from the
                            // item; for example an empty sUrl becomes the item's URL passed
                            // through FormatUrlBySID.
                            sId = TextUtils.isEmpty(sId) ? mItem.GetID() : sId;
                            sUrl = TextUtils.isEmpty(sUrl) ? new CMGeneral().FormatUrlBySID(mItem.GetUrl()) : sUrl;
                            sFlag = TextUtils.isEmpty(sFlag) ? mItem.GetFlag() : sFlag;
                            sTitle = TextUtils.isEmpty(sTitle) ? mItem.GetTitle() : sTitle;
                            sType = TextUtils.isEmpty(sType) ? mItem.GetType() : sType;
                            String type = mItem.GetType();
                            // Audio and video types are handed to CMVideoUI, and this fragment
                            // closes without ever loading a PDF.
                            if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma") || type.equalsIgnoreCase("audio/aac")
                                    || type.equalsIgnoreCase("video/mp4")) {
                                Intent it = new Intent();
                                it.setClass(getActivity(), CMVideoUI.class);
                                it.putExtra("url", sUrl);
                                it.putExtra("type", type);
                                it.putExtra("title", mItem == null ? "" : mItem.GetTitle());
                                startActivity(it);
                                finish();
                                return;
                            } else if (type.equalsIgnoreCase("audio/mp3")) {
                                CMNewWareAudioFragment fragment = CMNewWareAudioFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID, sType, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
                                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                                finish();
                                return;
                            }
                        }
                    } else if (code == -17) {
                        // For code -17 a non-cancelable alert is shown, and its OK button closes
                        // the fragment.
                        DialogUtils.createAlertDialog(getActivity()).setMessage(R.string.nopowercourseware).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
                    }
                    // Reached for every code that did not redirect above, including failures;
                    // updateView does nothing for the item when mItem is null, but still loads
                    // sUrl if one is set.
                    updateView();
                    showCallbackMsg(code);
                }
            });
        }

        // Mode 0 makes the item locally from the arguments without waiting for a request: a plain
        // TBrowserItem for news, or a TCoursewareItem carrying the course id otherwise.
        if (0 == nMode) {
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
            // The browser is refreshed only when the item has an id.
            if ((null != mItem) && (!TextUtils.isEmpty(mItem.GetID()))) {
                mBrowser.Refresh(mItem);
            }
            updateView();
        } else if (1 == nMode && !TextUtils.isEmpty(sId)) {
            startWait();
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
            if (!TextUtils.isEmpty(sUrl)) {
                loadPDF(sUrl);
            }
        } else {
            setTitle(sTitle);
            loadPDF(sUrl);
        }

        // For news, the keyboard height helper is attached and this fragment listens for
        // input-method changes, so the news comment bar can follow the keyboard.
        if ((null != mItem && mItem.GetFlag().equalsIgnoreCase("news")) || (null != sType && sType.contains("news"))) {    //调整新闻评论列表高度(键盘)
            AndroidkeyboardHeight.assistActivity(getActivity());
            ((BaseActivity) getActivity()).setOnInputMethodListener(this);
        }
    }

    /**
     * Portrait is requested first, and the parent call plus the return to the compact layout are
     * posted to the view's queue so they run after the current event has been handled.
     */
    @Override
    public void backCourseInfo(final int status) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getView().post(new Runnable() {

            @Override
            public void run() {
                ((CMCourseInfoFragment) getParentFragment()).returnBackFromCourseware(status);
                setZoomWindowUI(false);
            }
        });
    }

    /**
     * In standalone mode the top bar and page buttons show and the content sits below the bar. In
     * embedded mode they are hidden and the content is pushed down only by the status-bar height.
     * KitKat and later use the taller title_height_large.
     */
    public void setZoomWindowUI(boolean isZoomWindow) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        int topBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            topBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
        }
        topLayout.getLayoutParams().height = topBarHeight;

        if (isZoomWindow) {
            topLayout.setVisibility(View.VISIBLE);
            btnToggle.setVisibility(TextUtils.isEmpty(sType) || !sType.contains("news") ? View.VISIBLE : View.GONE);
            pre_page.setVisibility(View.VISIBLE);
            next_page.setVisibility(View.VISIBLE);
            current_page.setGravity(Gravity.CENTER);
            mlp.setMargins(0, topBarHeight, 0, 0);

        } else {
            topLayout.setVisibility(View.GONE);
            btnToggle.setVisibility(View.GONE);
            pre_page.setVisibility(View.GONE);
            next_page.setVisibility(View.GONE);
            current_page.setGravity(Gravity.LEFT);
            int stateBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
            mlp.setMargins(0, stateBarHeight, 0, 0);
        }


        // Re-binds the comment listener and refreshes the item so the count text reflects its
        // current comment count.
        if (mItem != null && mBrowser != null) {
            mBrowser.Refresh(mItem);
            buttonMore.setText(String.valueOf(mItem.GetCommentcount()) + getString(R.string.coursecomment));
            mItem.SetListener(coursewareCommentListener, this);

        }
    }

    /**
     * Any URL starting with "http", https included, is downloaded; anything else is treated as a
     * file path. The wait dialog started here is dismissed in loadComplete, or in the download
     * task on failure.
     */
    private void loadPDF(final String sUrl) {
        if (TextUtils.isEmpty(sUrl)) {
            return;
        }
        startWait();
        if (sUrl.startsWith("http")) {
            displayFromStream(sUrl);
        } else {
            displayFromFile(sUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = newConfig.orientation;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        if (ori == Configuration.ORIENTATION_PORTRAIT) {      // 竖向屏幕
            // viewHandler exists only after showTitleView has run, which first happens on entering
            // landscape.
            if (viewHandler != null) {
                showTitleView(true);
            }

            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            topLayout.setBackgroundColor(getResources().getColor(R.color.white));
            int topBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                topBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
            }
            topLayout.getLayoutParams().height = topBarHeight;
            mlp.setMargins(0, topBarHeight, 0, 0);
            android.view.WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            // Clears FLAG_FULLSCREEN that the landscape branch set on the window.
            attr.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attr);
            xoff = 0;
            yoff = 0;
            // Puts back the visibility captured on the first switch to landscape.
            contentLayout.setSystemUiVisibility(defaultVisible);
            defaultEnableTouch = false;
            // Removes the landscape dismiss listener, so closing the menu in portrait does not
            // reapply the immersive flags.
            if (mPopMenu != null) {
                mPopMenu.setOnDismissListener(null);
            }
            // Course items that did not come from training get dark back and menu icons and light
            // count text to suit the white bar.
            if (mItem != null && !TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course") && !getArguments().getBoolean("ARGS_FROM_TRAIN", false)) {
                setLeftNaviImg(R.drawable.top_but_back_fg);
                setMenu(R.menu.menu_more);
                buttonMore.setTextColor(getResources().getColor(R.color.text_light));
            }
        } else {  // 横向屏幕
            // The bar gets the translucent colour and the plain title_height, since the content is
            // no longer offset below it.
            topLayout.setBackgroundColor(getResources().getColor(R.color.title_trans));
            topLayout.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.title_height);
            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            mlp.setMargins(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attr);
            xoff = 0;
            yoff = 0;
            // Captured only once, so going back and forth keeps the original value rather than the
            // immersive flags.
            if (defaultVisible == 0) {
                defaultVisible = contentLayout.getSystemUiVisibility();
            }
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // The title controls are handed to viewHandler, and the popup menu's dismiss listener
            // below reapplies the immersive flags.
            showTitleView();
            if (mPopMenu != null) {
                mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        showTitleView();
                        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });
            }
            // From now on, a tap on the PDF calls showTitleView.
            defaultEnableTouch = true;
            if (mItem != null && !TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course") && !getArguments().getBoolean("ARGS_FROM_TRAIN", false)) {
                // The white icon variants are used on the darker translucent landscape bar.
                setLeftNaviImg(R.drawable.top_but_back_white_fg);
                setMenu(R.menu.menu_more_white);
                buttonMore.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    private void showTitleView() {
        showTitleView(false);
    }

    /**
     * The list holds the top bar, the toggle button and the page bar. The handler is created
     * lazily and given the list only when it holds no live first view, so later calls keep its
     * existing list. Any pending message 2 is removed before message 3 or message 1 is sent,
     * depending on the flag.
     */
    private void showTitleView(boolean isLandsqare) {
        List<View> contorlsList = new ArrayList<>();
        contorlsList.add(topLayout);
        contorlsList.add(btnToggle);
        contorlsList.add(page_info_layout);


        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }

        if (viewHandler.getView() == null || viewHandler.getView().get() == null || viewHandler.getView().get().size() == 0
                || viewHandler.getView().get().get(0) == null) {
            viewHandler.setView(contorlsList);
        }
        viewHandler.removeMessages(2);
        if (isLandsqare) {
            viewHandler.sendEmptyMessage(3);
        } else {
            viewHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sets up the UI for the loaded item. Course items get the more-menu, a comment count and a
     * periodic report timer. Other items get the bottom comment bar, share button and optional
     * excitation menu. Every path ends by loading sUrl when it is not empty.
     */
    private void updateView() {
        if (mItem != null) {
            initPopMenu();
            popcomment();
            mItem.SetListener(coursewareCommentListener, this);
            if (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course")) {
                // Items opened from training get no toolbar menu and no comment button.
                if (getArguments().getBoolean("ARGS_FROM_TRAIN", false)) {
                    setMenu(0);
                    buttonMore.setVisibility(View.GONE);
                } else {
                    setMenu(R.menu.menu_more);
                    setMenuOnClick(new Toolbar.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The popup is placed at its right margin: offset = display width -
                            // popup width - right margin; for example 1080 - 400 - 24 = 656
                            // pixels.
                            if (xoff == 0) {
                                xoff = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.pop_right_width_custom) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
                            }
                            if (yoff == 0) {
                                yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
                            }
                            // For ppt types the title controls are handed to showTitleView(true)
                            // before the menu opens.
                            if (!TextUtils.isEmpty(sType) && sType.contains("ppt")) {
                                showTitleView(true);
                            }
                            mPopMenu.openPopupWindow(titleLayout, xoff, yoff);
                            return true;
                        }
                    });
                }
                int count = mItem.GetCommentcount();
                buttonMore.setText(count + getString(R.string.coursecomment));
                buttonMore.setVisibility(View.GONE);
                buttonMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backCourseInfo(1);
                    }
                });
                // A new Timer runs report() on its own background thread, first after one interval
                // and then every interval; for example sliceinterval 60 gives 60000 ms.
                TimerTask reportTask = new TimerTask() {
                    @Override
                    public void run() {
                        report();
                    }
                };
                int reportTiming = Utils.getConfigInt("sliceinterval", REPORT_TIMING) * 1000;
                timer = new Timer();
                timer.schedule(reportTask, reportTiming, reportTiming);

                if (!mItem.GetEnablecomment()) {
                    buttonMore.setVisibility(View.GONE);
                }
            } else {
                // Non-course items show the bottom bar and its divider line only when comments are
                // enabled.
                bottomLayout.setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.line).setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
                // A positive excitation value adds a menu whose click shows the integral rules for
                // this news id.
                if (mItem.GetShowExcitation() > 0) {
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
                ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
                buttonMore.setVisibility(View.GONE);
                // Tapping the comment field opens the keyboard on the edit box, but only when
                // comments are enabled.
                bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
                // "hasInvi" is read with Boolean.parseBoolean, so any value other than a
                // case-insensitive "true", or a missing one, hides the share button.
                bottomLayout.findViewById(R.id.shareBtn).setVisibility(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi")) ? View.VISIBLE : View.GONE);
                bottomLayout.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // Opens the comment list dialog with request code 1; the count it returns is added
                // in onFragmentResult.
                bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CMCommentFragment setpDlg = CMCommentFragment.newInstance(getArguments().getString("cTitle"), mItem.GetID(), mItem.GetFlag(), "", mItem.GetEnablecomment());
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(setpDlg, 1, CMPDFViewFragment.this);
                    }
                });

                // The submit button stays disabled until the edit field holds at least one
                // character.
                final Button replaycomit = (Button) getView().findViewById(R.id.replaycomit);
                replaycomit.setEnabled(false);
                ((ClearEditText) bottomLayout.findViewById(R.id.edit)).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
                // Checks run in order: item id present, keyboard hidden, trimmed text not empty,
                // trimmed length at most COMMENT_MAX. Then SendComment is called, and the wait
                // dialog appears only if it returns true. Cancelling the dialog cancels the item's
                // request.
                replaycomit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null == mItem || TextUtils.isEmpty(mItem.GetID())) {
                            return;
                        }
                        CMGlobal.HideIME(getActivity(), (ClearEditText) bottomLayout.findViewById(R.id.edit));

                        if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() == 0) {
                            toastShow(R.string.content_isempty);
                            return;
                        }
                        if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() > COMMENT_MAX) {
                            toastShow(getString(R.string.content_over, COMMENT_MAX));
                            return;
                        }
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
            }
        }
        if (!TextUtils.isEmpty(sUrl)) {
            loadPDF(sUrl);
        }
    }

    @SuppressLint("InflateParams")
    private void popcomment() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bot_ui_reply, null);

        // 创建一个PopuWidow对象
        mPopComment = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopComment.setOutsideTouchable(true);
        mPopComment.setFocusable(true);
        mPopComment.setBackgroundDrawable(new ColorDrawable(0));
        mPopComment.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rCommit = (ViewGroup) view.findViewById(R.id.commitrepaly);
        mEditComment = (EditText) rCommit.findViewById(R.id.edit);
        mEditComment.setHint(getString(R.string.addcomment));
        btnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
        btnCommit.setEnabled(false);
        mEditComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnCommit.setEnabled(false);
                } else {
                    btnCommit.setEnabled(true);
                }
            }
        });
        btnCommit.setOnClickListener(mCommentListener);
    }

    /**
     * Same checks as the bottom-bar submit, applied to the popup's field; the result arrives at
     * coursewareCommentListener.
     */
    private View.OnClickListener mCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CMGlobal.HideIME(getActivity(), mEditComment);
            if (mEditComment.getText().toString().trim().length() == 0) {
                toastShow(R.string.content_isempty);
                return;
            }
            if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
                toastShow(getString(R.string.content_over, COMMENT_MAX));
                return;
            }
            if (mItem.SendComment(mEditComment.getText().toString(), false)) {
                startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mItem.Cancel();
                    }
                });
            }
        }
    };

    /**
     * When set, the next onPause and onResume leave the viewing clock alone; onResume clears it
     * again.
     */
    boolean isToNext = false;

    /**
     * Folds the running interval into validTime and remembers whether it was running. When the
     * activity is finishing, a final report is sent and the periodic timer is cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isToNext) {
            wasTiming = mStartTime != 0;
            pauseValid();
        }
        if (getActivity().isFinishing()) {   //Activity退出时上报数据
            report();
            if (timer != null)
                timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        // The clock restarts when time has already been counted or it was running at pause; for
        // example, leaving after 30 s gives validTime 30000, which restarts it.
        if ((validTime != 0 || wasTiming) && !isToNext) {
            resumeValid();
        }
        isToNext = false;
        // Immersive flags can be lost while paused, so they are reapplied whenever the screen is
        // landscape on resume.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        super.onResume();
    }

    @Override
    protected void emptyRefresh() {
        super.emptyRefresh();
    }

    /**
     * On success the popup menu is rebuilt with the success text. On failure the item's own star
     * is reset to "0"; the cast assumes a TCoursewareItem. Either way the rating UI is redrawn and
     * the result message shown.
     */
    @Override
    public void OnRating(int nStar, int code) {        //评星回调

        if (getView() == null) {
            return;
        }
        cancelWait();
        if (code == 0) {        //成功
            toastStr = getString(R.string.commit_star_success);
            initPopMenu();
        } else {                //失败重置
            if (null != mItem) {
                ((TCoursewareItem) mItem).SetMyStar("0");
            }
        }
        rateStar(false);
        initRateStar();
        showCallbackMsg(code);
    }

    /**
     * Cancels pending requests and detaches listeners before dropping the item and the browser, so
     * late responses are not delivered to this fragment.
     */
    @Override
    public void onDestroy() {
        if (null != mItem) {
            mItem.Cancel();
            mItem.SetListener(null, null);
            mItem = null;
        }
        if (null != mBrowser) {
            mBrowser.Cancel();
            mBrowser.SetListener(null, null);
            mBrowser = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // CMReportData is reached through GetInstance and its listener is set in report(), so it
        // is cleared here with the view.
        CMReportData.GetInstance().SetListener(null);
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int value = data.getIntExtra("commentCount", 0);
            mItem.SetCommentcount(value + mItem.GetCommentcount());
            mItem.Update();
            mItem.Refresh();
            if (null != mBrowser) {
                mBrowser.Update(mItem);
                mBrowser.Refresh(mItem);
            }
            // News items show the count in the bottom bar; others write it to the count button.
            if (mItem.GetFlag().contains("news")) {
                ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
            } else {
                buttonMore.setText(mItem.GetCommentcount() + getString(R.string.coursecomment));
                buttonMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only courseware items are reported. pauseValid folds any running interval into validTime,
     * which is then converted to whole seconds. Below 1 second nothing is sent and the clock just
     * resumes. Otherwise validTime is reset before sending; for example 61500 ms sends 61 and
     * keeps no remainder.
     */
    private void report() {
        if (null == mItem || !(mItem instanceof TCoursewareItem)) {
            return;
        }
        boolean running = mStartTime != 0;
        pauseValid();
        int time = validTime / 1000;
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
        TReportCoursewareItem report = new TReportCoursewareItem();
        report.SetID(mItem.GetID());
        report.SetType("courseware");
        report.SetCourseID(((TCoursewareItem) mItem).GetSetID());
        report.SetTime(time);
        if (!TextUtils.isEmpty(sLevelID)) {
            report.SetLevelID(sLevelID);
        }
        CMReportData.GetInstance().SetListener(reportListener);
        CMReportData.GetInstance().Report(report);
    }

    /**
     * Codes 0 or 4 make an embedding CMCourseInfoFragment reload its data; other codes are
     * ignored.
     */
    IMCommon.IMSimpleResultListener reportListener = new IMCommon.IMSimpleResultListener() {
        @Override
        public void OnRequestFinish(int code) {
            if ((0 == code || 4 == code) && getParentFragment() instanceof CMCourseInfoFragment) {
                ((CMCourseInfoFragment) getParentFragment()).updateCourseinfoData(false);
            }
        }
    };

    /**
     * Milliseconds of viewing counted since the last report; only pauseValid adds to it, and
     * initValidTime and report reset it.
     */
    private int validTime = 0;

    private void initValidTime() {
        validTime = 0;
    }

    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the elapsed time only while running; for example a start at 1000 and a pause at 4500
     * add 3500. Zeroing mStartTime makes a second pause add nothing.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            validTime += (int) (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }

    /**
     * Assigned twice in onActivityCreated, and the lookup through the activity is the one kept.
     */
    PDFView pdfView;
    TextView pre_page, next_page, current_page, current_page_news;
    ViewGroup page_info_layout;

    /**
     * A missing file returns quietly. Pages are laid out horizontally with swiping disabled, so
     * moving between pages goes through the previous/next buttons. Returning false from the tap
     * handler leaves the tap to the view.
     */
    private void displayFromFile(String path) {
        File file = new File(path);
        // 文件不存在时不加载
        if (!file.exists()) {
            return;
        }
        // 加载PDF
        pdfView.fromFile(file).defaultPage(pageNumber).onPageChange(this).enableAnnotationRendering(true).onLoad(this)
                .scrollHandle(null).spacing(10).onPageError(this).swipeHorizontal(true).enableSwipe(false)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        if (defaultEnableTouch && e.getAction() == MotionEvent.ACTION_DOWN) {
                            showTitleView();
                        }
                        return false;
                    }
                }).load();
    }

    /**
     * The download runs in PDFAsyc, which leaves the open stream in the input field for
     * onPostExecute.
     */
    private void displayFromStream(String url) {
        PDFAsyc pdfAsyc = new PDFAsyc();
        pdfAsyc.execute(url);
    }

    /**
     * The library reports zero-based pages and the labels are one-based; for example page 0 of 12
     * shows " 1 / 12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        current_page.setText(String.format(" %s / %s", page + 1, pageCount));
        current_page_news.setText(String.format(" %s / %s", page + 1, pageCount));

    }

    @Override
    public void loadComplete(final int showNumber) {
        cancelWait();
        current_page_news.setVisibility(!TextUtils.isEmpty(sType) && sType.equalsIgnoreCase("news") ? View.VISIBLE : View.GONE);
        resumeValid();
        releaseResource();
        // With fewer than 2 pages the previous/next buttons get no listeners.
        if (showNumber < 2) {
            return;
        }

        pre_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageNumber == 0) {
                    pdfView.jumpTo(showNumber, true);
                } else {
                    pdfView.jumpTo(--pageNumber, true);
                }
            }
        });

        // Going forward from the last page wraps to the first; for example with 5 pages, page 4
        // jumps to 0, and any other page moves ahead by one.
        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageNumber == showNumber - 1) {
                    pdfView.jumpTo(0, true);
                } else {
                    pdfView.jumpTo(++pageNumber, true);
                }
            }
        });
    }

    /**
     * Written by the background download and read or cleared on the main thread in onPostExecute
     * and releaseResource.
     */
    HttpURLConnection httpConnection = null;
    InputStream input = null;

    /**
     * Disconnects and clears the connection, then closes the stream. input is cleared only if
     * close succeeds.
     */
    private void releaseResource() {
        // 释放资源
        if (httpConnection != null) {
            httpConnection.disconnect();
            httpConnection = null;
        }
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (Exception eio) {
                eio.printStackTrace();
            }
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        LogUtils.e("pdf", "Cannot load page " + page);
    }

    /**
     * doInBackground returns 1 when the stream is ready, 2 when a redirect was handed to a new
     * task, and 0 on any other status or exception. onPostExecute ignores 2, because the new task
     * does the rest.
     */
    private class PDFAsyc extends AsyncTask<String, Long, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            if (params.length <= 0) {
                return 0;
            }
            try {
                URL url = new URL(params[0]);
                // 获得连接
                httpConnection = (HttpURLConnection) url.openConnection();
                // 重定向由下面手动处理
                httpConnection.setInstanceFollowRedirects(false);
                // Connect times out after 10 s and reading after 20 s; either timeout throws into
                // the catch, which releases the connection and returns 0.
                httpConnection
                        .setConnectTimeout(10000);
                httpConnection
                        .setReadTimeout(20000);
                // 发送请求方式
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.connect();
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    input = httpConnection.getInputStream();
                    return 1;
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    // 头标中包含新的URL位置
                    // 获取新的URL
                    String newUrl = httpConnection.getHeaderField("Location");
                    // The old connection is closed before a new task requests the Location URL.
                    releaseResource();
                    new PDFAsyc().execute(newUrl);
                    return 2;
                } else {
                    releaseResource();
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseResource();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The stream from the background step feeds the same builder settings as the file
            // path, including the tap handler.
            if (result == 1) {
                pdfView.fromStream(input).defaultPage(pageNumber).onPageChange(CMPDFViewFragment.this).enableAnnotationRendering(true).onLoad(CMPDFViewFragment.this)
                        .scrollHandle(null).spacing(10).onPageError(CMPDFViewFragment.this).swipeHorizontal(true).enableSwipe(false)
                        .onTap(new OnTapListener() {
                            @Override
                            public boolean onTap(MotionEvent e) {
                                if (defaultEnableTouch && e.getAction() == MotionEvent.ACTION_DOWN) {
                                    showTitleView();
                                }

                                return false;
                            }
                        }).load();
            } else if (result == 0) {
                cancelWait();
                toastShow(R.string.networkerr);
            }
        }
    }
}
