package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.LocalScormWebServer;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the result target for the comment dialog (onFragmentResult), the rating callback
 * (OnRating) and the activity's input-method listener. It relies on fields such as mItem,
 * mBrowser, bottomLayout and mPopMenu that belong to CMCoursewareBaseFragment.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CMWmlFragment extends CMCoursewareBaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener, BaseActivity.OnInputMethodListener {
    /**
     * Upper limit on the trimmed comment length. Longer text is rejected with a toast before
     * SendComment is called, while the untrimmed text is what gets sent.
     */
    private static final int COMMENT_MAX = 500;
    /**
     * Default report interval in seconds, used when the "sliceinterval" config key gives nothing.
     * updateView multiplies it by 1000, so 60 becomes a 60000 ms first delay and the same period.
     */
    private static final int REPORT_TIMING = 60;
    /**
     * At most one server is kept: loadUrl stops the previous one before starting another, and
     * onDestroyView stops the last one.
     */
    private LocalScormWebServer mServer;

    /**
     * Looked up through the activity rather than the fragment view, and destroyed and nulled in
     * onDestroyView.
     */
    private WebView webview = null;
    private EditText mEditComment = null;
    private ViewGroup rCommit = null;
    Button btnCommit = null;
    /**
     * Rebuilt by popcomment() on every updateView call, so any earlier popup instance is simply
     * replaced.
     */
    private PopupWindow mPopComment = null;
    private Button buttonMore = null;
    ViewGroup titleLayout = null;
    private ProgressBar proOpenWeb = null;

    /**
     * Epoch milliseconds when the current timing interval began; 0 means timing is not running.
     * resumeValid sets it and pauseValid folds it into validTime.
     */
    private long mStartTime = 0;
    /**
     * Captured in onPause so that onResume restarts timing if it was running, even when validTime
     * is still 0.
     */
    private boolean wasTiming = false;
    ImageButton btnToggle = null;
    ViewGroup topLayout = null;
    ViewGroup contentLayout = null;
    /**
     * Drives report() on the Timer's own background thread; cancelled and replaced in updateView,
     * cancelled in onPause when finishing and in onDestroy.
     */
    Timer timer = null;
    /**
     * System UI visibility saved on the first switch to landscape and restored in portrait. 0
     * doubles as "not yet saved", so a saved value of 0 is read again on the next landscape
     * switch.
     */
    int defaultVisible = 0;
    /**
     * Popup menu offsets, computed lazily on the first menu click and reset to 0 on every
     * orientation change so they are recomputed for the new display width.
     */
    int xoff = 0, yoff = 0;

    /**
     * Packs the arguments into a Bundle under keys that onCreate reads back, so a key renamed here
     * must be renamed there too.
     */
    public static CMWmlFragment newInstance(String strID, int nMode, String strFlag, String strCourseID, String strType, String strURL, String strTitle, String strLevelID, boolean bFromTrain, boolean bIsEnableScroll) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", strID);
        bundle.putString("FLAG", strFlag);
        bundle.putString("COURSE_ID", strCourseID);
        bundle.putString("TYPE", strType);
        bundle.putString("URL", strURL);
        bundle.putString("TITLE", strTitle);
        bundle.putString("LEVELID", strLevelID);
        bundle.putInt("MODE", nMode);
        bundle.putBoolean("ARGS_FROM_TRAIN", bFromTrain);
        bundle.putBoolean("ARGS_ISENABLESCROLL", bIsEnableScroll);
        CMWmlFragment fragment = new CMWmlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sTitle = getArguments().getString("TITLE");
        sUrl = getArguments().getString("URL");
        sId = getArguments().getString("ID");
        sFlag = getArguments().getString("FLAG");
        sLevelID = getArguments().getString("LEVELID", "");
        sCourseID = getArguments().getString("COURSE_ID");
        sType = getArguments().getString("TYPE");
        bFromTrain = getArguments().getBoolean("ARGS_FROM_TRAIN");
        bIsEnableScroll = getArguments().getBoolean("ARGS_ISENABLESCROLL");
        nMode = getArguments().getInt("MODE");
        CMGlobal.getScreenSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wmlparse_course, container, false);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isEnableWaterMark = false;
        addWaterMark();
        if (emptyLayout != null) {
            emptyLayout.setBackgroundResource(R.color.common_bg_light);
        }
        // When embedded in CMCourseInfoFragment, the back arrow returns to the parent through
        // backCourseInfo(0) instead of the default back action.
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
        if (getView().findViewById(R.id.commitrepaly) != null) {
            getView().findViewById(R.id.commitrepaly).setVisibility(View.GONE);
        }
        webview = (WebView) getActivity().findViewById(R.id.webview);
        titleLayout = (ViewGroup) getView().findViewById(R.id.titlebar);
        buttonMore = (Button) (getView().findViewById(R.id.wmbutton));
        mLayoutCategory = getView().findViewById(R.id.layoutCategory);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);
        topLayout = (ViewGroup) getView().findViewById(R.id.topLayout);
        contentLayout = (ViewGroup) getView().findViewById(R.id.contentLayout);
        bottomLayout = (ViewGroup) getView().findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);//视频、音频、图片等不显示评论
        videoStarLayout = (ViewGroup) getView().findViewById(R.id.videoStarLayout);
        btnToggle = (ImageButton) getView().findViewById(R.id.btnToggle);
        // Only requests the opposite orientation; the layout changes for the new orientation
        // happen in onConfigurationChanged.
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        titleLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_transparent));
        initValidTime();
        // The full-size layout with a title bar is used only when the parent is not
        // CMCourseInfoFragment; inside it the smaller embedded layout is used.
        setZoomWindowUI(!(getParentFragment() instanceof CMCourseInfoFragment));

        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webview.getSettings();

        // Group 2 captures the dotted version suffix after the major number. Example: a user agent
        // containing "Android 10;" has an empty group 2 and becomes "Android 10.0;", while
        // "Android 7.1.1" has group 2 ".1.1" and is left unchanged.
        Pattern pattern = Pattern.compile("(A|a)ndroid\\s+\\d+((\\.\\d)*)");//用于筛选android版本号
        Matcher matcher = pattern.matcher(webSettings.getUserAgentString());
        if(matcher.find() && TextUtils.isEmpty(matcher.group(2))){//android版本号无第三位
            String sNew =  matcher.group()+".0";
            webSettings.setUserAgentString(matcher.replaceAll(sNew));
        }
      
        // Wide viewport with overview mode fits pages to the screen width, zoom stays possible
        // without built-in controls, and media may start playing without a user gesture.
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Below API 19 the WebView is forced into a software layer.
        if (Build.VERSION.SDK_INT < 19) {
            webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);
        // Created only once per fragment instance. Its listener handles the mode 1 lookup below
        // and re-routes the item by type when the lookup succeeds.
        if (mBrowser == null) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {

                @Override
                public void OnUpdateDataProgress(int nProgress) {
                }

                @Override
                public void OnUpdateDataFinish(final int nRet) {
                    // The lookup can finish after the view is destroyed; returning early keeps the
                    // code from touching views that no longer exist.
                    if (getView() == null) {
                        return;
                    }
                    cancelWait();
                    // Result codes 0 and 4 are both handled as success here.
                    if (nRet == 0 || nRet == 4) {
                        if (mBrowser.size() > 0) {
                            mItem = (TBrowserItem) mBrowser.get(0);
                            // A fetched courseware item with no set ID inherits the course ID
                            // passed in the arguments.
                            if (!TextUtils.isEmpty(sCourseID) && (mItem instanceof TCoursewareItem)) {
                                if (TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID()))
                                    ((TCoursewareItem) mItem).SetSetID(sCourseID);
                            }
                            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("course"))
                                sCourseID = (TextUtils.isEmpty(sCourseID) && (mItem instanceof TCoursewareItem)) ? ((TCoursewareItem) mItem).GetSetID() : sCourseID;
                            // Argument values take priority, and the fetched item only fills the
                            // blanks; a fetched URL is first passed through FormatUrlBySID.
                            sId = TextUtils.isEmpty(sId) ? mItem.GetID() : sId;
                            sUrl = TextUtils.isEmpty(sUrl) ? new CMGeneral().FormatUrlBySID(mItem.GetUrl()) : sUrl;
                            sFlag = TextUtils.isEmpty(sFlag) ? mItem.GetFlag() : sFlag;
                            sTitle = TextUtils.isEmpty(sTitle) ? mItem.GetTitle() : sTitle;
                            sType = TextUtils.isEmpty(sType) ? mItem.GetType() : sType;
                            // Routes by the fetched item's own type: the four video/audio types
                            // open CMVideoUI, audio/mp3 and application/pdf push their own
                            // fragments, and each of these finishes this fragment and returns so
                            // updateView never runs. Every other type stays here and is shown in
                            // the WebView.
                            String type = mItem.GetType();
                            if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma")|| type.equalsIgnoreCase("audio/aac") || type.equalsIgnoreCase("video/mp4")) {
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
                                CMNewWareAudioFragment newWareAudioFragment = CMNewWareAudioFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID,
                                        sType, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
                                ((BaseActivity) getActivity()).PushFragmentToDetails(newWareAudioFragment);
                                finish();
                                return;
                            } else if (type.equalsIgnoreCase("application/pdf")) {
                                CMNewPdfViewFragment newPdfViewFragment = CMNewPdfViewFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID,
                                        sType, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
                                ((BaseActivity) getActivity()).PushFragmentToDetails(newPdfViewFragment);
                                finish();
                                return;
                            }
                        }
                    } else if (nRet == -17) {
                        DialogUtils.createAlertDialog(getActivity()).setMessage(sType.contains("course") ? R.string.nopowercourseware : R.string.nopowernews).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
                    }
                    // Runs for every result that was not routed away above, failures included, so
                    // the view is still built and the result message shown.
                    updateView();
                    showCallbackMsg(nRet);
                }
            });
        }
        // Mode 0 builds the item locally: a plain TBrowserItem for the news flag, otherwise a
        // TCoursewareItem carrying sCourseID as its set ID. Refresh is requested only when an ID
        // is present.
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
            if (mItem != null && !TextUtils.isEmpty(mItem.GetID())) {
                mBrowser.Refresh(mItem);
            }
            updateView();
        } else if (nMode == 1 && !TextUtils.isEmpty(sId)) {
            startWait();
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
        } else {
            setTitle(sTitle);
            updateView();
        }
        // In mode 1 sUrl may still be empty here, and loadUrl then does nothing; the listener's
        // updateView loads the URL once the fetched item has filled it in.
        loadUrl(sUrl);
        // The keyboard-height helper and input listener are installed only for news content,
        // judged by the item flag or by sType.
        if ((mItem != null && mItem.GetFlag().equalsIgnoreCase("news")) || (sType != null && sType.contains("news"))) {
            AndroidkeyboardHeight.assistActivity(getActivity());
            ((BaseActivity) getActivity()).setOnInputMethodListener(this);
        }
    }

    @Override
    public void backCourseInfo(int finish) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final int status = finish;
        getView().post(new Runnable() {
            @Override
            public void run() {
                ((CMCourseInfoFragment) getParentFragment()).returnBackFromCourseware(status);
                setZoomWindowUI(false);
            }
        });
    }

    /**
     * Every call first hides the title bar and toggle and clears the content margins, then
     * re-enables what the chosen mode needs. In big mode the content starts below the title bar;
     * otherwise it starts below the status bar. It ends by refreshing the item, the comment-count
     * label and the item listener.
     */
    public void setZoomWindowUI(boolean isBig) {
        final RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The larger title height is used from KitKat on.
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
        }
        topLayout.getLayoutParams().height = titleHeight;
        getView().findViewById(R.id.bottomShadow).setVisibility(isBig ? View.GONE : View.VISIBLE);
        btnToggle.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        lpContent.setMargins(0, 0, 0, 0);
        if (isBig) {
            topLayout.setVisibility(View.VISIBLE);
            // The orientation toggle appears only for types containing "ppt" or "pdf", and only in
            // big mode.
            if (!TextUtils.isEmpty(sType) && (sType.contains("ppt") || sType.contains("pdf"))) {
                btnToggle.setVisibility(View.VISIBLE);
            }
            lpContent.setMargins(0, titleHeight, 0, 0);
        } else {
            lpContent.setMargins(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        }

        if (mItem != null && mBrowser != null) {
            mBrowser.Refresh(mItem);
            buttonMore.setText(String.valueOf(mItem.GetCommentcount()) + getString(R.string.coursecomment));
            mItem.SetListener(coursewareCommentListener, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        final RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // viewHandler exists only after a landscape pass has called showTitleView, so the
            // title is forced visible only in that case.
            if (viewHandler != null) {
                showTitleView(true);
            }
            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            topLayout.setBackgroundColor(getResources().getColor(R.color.white));
            int orientation_portrait_titlebar = getResources().getDimensionPixelOffset(R.dimen.title_height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                orientation_portrait_titlebar = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
            }
            topLayout.getLayoutParams().height = orientation_portrait_titlebar;
            lpContent.setMargins(0, orientation_portrait_titlebar, 0, 0);
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//取消全屏
            getActivity().getWindow().setAttributes(attrs);
            // Reset so the next menu click recomputes the popup position for the new screen width.
            xoff = 0;
            yoff = 0;
            contentLayout.setSystemUiVisibility(defaultVisible);
            webview.setOnTouchListener(null);
            if (mPopMenu!=null)
                mPopMenu.setOnDismissListener(null);
            // Course items not opened from training get dark back and menu icons in portrait and
            // white ones in landscape, matching the white or translucent title background.
            if ((mItem != null) && !TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course") && !bFromTrain) {
                setLeftNaviImg(R.drawable.top_but_back_fg);
                setMenu(R.menu.menu_more);
                buttonMore.setTextColor(getResources().getColor(R.color.text_light));
            }
        } else { //横屏
            topLayout.setBackgroundColor(getResources().getColor(R.color.title_trans));
            topLayout.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.title_height);
            btnToggle.setImageResource(R.drawable.ic_wml_toggle);
            lpContent.setMargins(0, 0, 0, 0);
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//设置全屏
            getActivity().getWindow().setAttributes(attrs);

            xoff = 0;
            yoff = 0;

            // Saves the portrait visibility only once, before the immersive flags below overwrite
            // it.
            if (defaultVisible == 0) {
                defaultVisible = contentLayout.getSystemUiVisibility();
            }
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            showTitleView();
            if (mPopMenu!=null)
                mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTitleView();
                        contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                });
            // Each touch-down on the page shows the title; returning false leaves the touch for
            // the WebView to handle.
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showTitleView();
                    }
                    return false;
                }
            });
            if ((mItem != null) && !TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course") && !bFromTrain) {
                setLeftNaviImg(R.drawable.top_but_back_white_fg);
                setMenu(R.menu.menu_more_white);
                buttonMore.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Default path used in landscape, where sending message 1 rather than 3 lets the handler treat
     * the title as temporary.
     */
    private void showTitleView() {
        showTitleView(false);
    }

    /**
     * Gives ViewHandler the title bar and toggle button only when it has no usable list, meaning
     * the reference, list or first entry is empty. Any pending message 2 is removed, then message
     * 3 is sent when show is true and message 1 otherwise.
     */
    private void showTitleView(boolean show) {
        List<View> list = new ArrayList<View>();
        list.add(topLayout);
        list.add(btnToggle);
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
        if ((viewHandler.getView() == null) || (viewHandler.getView().get() == null) || (viewHandler.getView().get().size() == 0) || viewHandler.getView().get().get(0) == null) {
            viewHandler.setView(list);
        }
        viewHandler.removeMessages(2);
        if (show) {
            viewHandler.sendEmptyMessage(3);
        } else {
            viewHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Rebuilds all item-dependent UI and is called from several paths, so it must tolerate
     * repeats, which is why the timer is cancelled before a new one is made. It ends by loading
     * sUrl even when mItem is null.
     */
    private void updateView() {
        if (mItem != null) {
            initPopMenu();
            popcomment();
            mItem.SetListener(coursewareCommentListener, this);
            // The course branch gets the more menu, a comment-count label and the periodic report
            // timer; the other branch builds the news bottom comment bar.
            if (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course")) {
                buttonMore.setVisibility(View.GONE);
                if (bFromTrain) {
                    setMenu(0);
                    buttonMore.setVisibility(View.GONE);
                } else {
                    setMenu(R.menu.menu_more);
                    setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // xoff is the display width minus the popup width and right margin.
                            // Example: a width of 1080 px, a popup of 400 px and a margin of 20 px
                            // give 660.
                            if (xoff == 0) {
                                Display defaultDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                xoff = defaultDisplay.getWidth() - getResources().getDimensionPixelSize(R.dimen.pop_right_width_custom) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
                            }
                            if (yoff == 0) {
                                yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
                            }
                            // For ppt content the title bar is forced visible before the popup
                            // opens from it.
                            if (!TextUtils.isEmpty(sType) && sType.contains("ppt")) {
                                showTitleView(true);
                            }
                            mPopMenu.openPopupWindow(titleLayout, xoff, yoff);
                            return true;
                        }
                    });

                }
                int commentcount = mItem.GetCommentcount();
                buttonMore.setText(String.valueOf(commentcount) + getString(R.string.coursecomment));
                buttonMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backCourseInfo(1);
                    }
                });

                // TimerTask runs on the Timer's thread, not the UI thread, and report() only reads
                // item fields and hands the report to CMReportData.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        report();
                    }
                };
                // The config value is in seconds and serves as both the first delay and the
                // period. Example: 30 gives a first report after 30000 ms and then one every 30000
                // ms.
                int sliceInterval = Utils.getConfigInt("sliceinterval", REPORT_TIMING);
                sliceInterval *= 1000;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(task, sliceInterval, sliceInterval);
                // With comments disabled the label stays hidden, though earlier lines in this
                // branch hide it already.
                if (!mItem.GetEnablecomment()) {
                    buttonMore.setVisibility(View.GONE);
                }
            } else {
                // News branch: the bottom bar and its divider follow GetEnablecomment(), and the
                // excitation menu appears only when GetShowExcitation() is above 0.
                bottomLayout.setVisibility(mItem.GetEnablecomment()?View.VISIBLE:View.GONE);
                getView().findViewById(R.id.line).setVisibility(mItem.GetEnablecomment()?View.VISIBLE:View.GONE);
                webview.setBackgroundColor(getResources().getColor(R.color.white));
                if(mItem.GetShowExcitation()>0){
                    setMenu(R.menu.menu_excitation);
                    setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            showIntegralRule("news",mItem.GetID());
                            return true;
                        }
                    });
                } else {
                    setMenu(0);
                }
                ((TextView)bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
                buttonMore.setVisibility(View.GONE);
                bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With comments disabled the tap does nothing, even though the button
                        // layout is already hidden by the visibility rule below.
                        if(!mItem.GetEnablecomment()){return;}
                        showSoftInputFromWindow(getActivity(), (EditText)bottomLayout.findViewById(R.id.edit));
                    }
                });
                ((ClearEditText)bottomLayout.findViewById(R.id.edit)).setOnMyKeyBoardHideListener(new ClearEditText.OnKeyBoardHideListener() {
                    @Override
                    public void onKeyHide(int keyCode, KeyEvent event) {
                        bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                    }
                });
                bottomLayout.findViewById(R.id.commentBtnLayout).setVisibility(mItem.GetEnablecomment()?View.VISIBLE:View.GONE);
                // Boolean.parseBoolean gives false for null or any value other than "true" in any
                // case, so the share button shows only for an explicit true.
                bottomLayout.findViewById(R.id.shareBtn).setVisibility(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi")) ? View.VISIBLE : View.GONE);
                bottomLayout.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                    }

                });
                bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The dialog's result comes back to onFragmentResult under request code 1.
                        CMCommentFragment commentFragment = CMCommentFragment.newInstance(sTitle, mItem.GetID(), mItem.GetFlag(), "", mItem.GetEnablecomment());
                        ((BaseActivity)getActivity()).startDialogFragmentForResult(commentFragment,1,CMWmlFragment.this);
                    }
                });
                // Stays disabled until the field holds text; whitespace-only text enables it but
                // is rejected on click.
                final Button replaycomit = (Button) getView().findViewById(R.id.replaycomit);
                replaycomit.setEnabled(false);
                ((ClearEditText)bottomLayout.findViewById(R.id.edit)).addTextChangedListener(new TextWatcher() {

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

                replaycomit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checks run in this order: an item ID exists, the keyboard is hidden, the
                        // trimmed text is non-empty, and it is within COMMENT_MAX. The wait dialog
                        // opens only if SendComment returns true, and its cancel cancels the item
                        // request; the result arrives in coursewareCommentListener.
                        if (null == mItem || TextUtils.isEmpty(mItem.GetID()))
                            return;
                        CMGlobal.HideIME(getActivity(), (ClearEditText)bottomLayout.findViewById(R.id.edit));
                        if (((ClearEditText)bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() == 0) {
                            toastShow(R.string.content_isempty);
                            return;
                        }
                        if (((ClearEditText)bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() > COMMENT_MAX) {
                            toastShow(getString(R.string.content_over, COMMENT_MAX));
                            return;
                        }
                        if (mItem.SendComment(((ClearEditText)bottomLayout.findViewById(R.id.edit)).getText().toString(), false)) {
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
        // The URL is loaded again after every rebuild, even with no item.
        if (!TextUtils.isEmpty(sUrl))
            loadUrl(sUrl);
    }

    @SuppressLint("InflateParams")
    private void popcomment() {
        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.bot_ui_reply, null);
        mPopComment = new PopupWindow(viewDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopComment.setOutsideTouchable(true);
        mPopComment.setFocusable(true);
        // A transparent background drawable is what lets the popup react to outside touches when
        // outside touch is enabled.
        mPopComment.setBackgroundDrawable(new ColorDrawable(0));
        mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rCommit = (ViewGroup) viewDialog.findViewById(R.id.commitrepaly);
        mEditComment = (EditText) rCommit.findViewById(R.id.edit);
        mEditComment.setHint(getString(R.string.addcomment));
        btnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
        // The submit button is enabled only while the field holds text, following the watcher
        // below.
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
     * Same validation as the news reply button, but reading the popup's mEditComment; mItem must
     * be non-null here, as it is not checked.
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
     * Handles comment-send results. On 0 it closes the popup, clears both the popup field and the
     * news bar field, refreshes the count shown in either place and writes the item back into
     * mBrowser; any other code shows the item's result data as the message.
     */
    IMCommon.IMUpdateDataListener coursewareCommentListener = new IMCommon.IMUpdateDataListener() {

        @Override
        public void OnUpdateDataProgress(int nProgress) {
        }

        @Override
        public void OnUpdateDataFinish(int nRet) {
            if (getView() == null) {
                return;
            }
            cancelWait();
            if (nRet == 0) {
                if (mPopComment != null) {
                    mPopComment.dismiss();
                }
                mItem.Refresh();
                mEditComment.setText("");
                int nCommentCount = mItem.GetCommentcount();
                // The course label is updated only for non-news items with at least one comment.
                if (nCommentCount >= 1 && !mItem.GetFlag().contains("news")) {
                    buttonMore.setText(String.valueOf(nCommentCount) + getString(R.string.coursecomment));
                    buttonMore.setVisibility(View.GONE);
                }
                mItem.SetCommentcount(nCommentCount);
                if (mBrowser != null) {
                    mBrowser.Update(mItem);
                    mBrowser.Refresh(mItem);
                }
                toastShow(R.string.getrepalynull);
//news
               ((EditText)bottomLayout.findViewById(R.id.edit)).setText("");
                bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                ((TextView)bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
            } else {
                showCallbackMsg(nRet, mItem != null ? mItem.Get_sResult_Data() : "");
            }
        }
    };

    /**
     * Set just before a link opens another screen. onPause then leaves the timing interval open,
     * and onResume skips resumeValid and clears the flag, so time spent on the other screen is
     * counted when the interval is next closed.
     */
    boolean isToNext = false;

    /**
     * Opens CMCommentFragment as a dialog for result with request code 1, the same path as the
     * news comment button.
     */
    View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CMCommentFragment commentFragment = CMCommentFragment.newInstance(sTitle, mItem.GetID(), mItem.GetFlag(), "", mItem.GetEnablecomment());
            ((BaseActivity) getActivity()).startDialogFragmentForResult(commentFragment, 1, CMWmlFragment.this);
        }
    };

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
        if ((validTime != 0 || wasTiming) && !isToNext) {
            resumeValid();
        }
        isToNext = false;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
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
        if (webview != null) {
            webview.setVisibility(View.GONE);
            webview.stopLoading();
            webview.removeAllViews();
            ViewGroup v = (ViewGroup) webview.getParent();
            if (v != null) {
                v.removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
        CMReportData.GetInstance().SetListener(null);
        super.onDestroyView();
    }

    public void loadUrl(String strUrl) {
        if (strUrl != null && strUrl.length() > 0) {
            if (strUrl.startsWith("file://")) {
                if (mServer != null) {
                    mServer.stop();
                    mServer = null;
                }
                String aResPath = CMGlobal.getInstance().GetDataDir() + "/dld/download";
                String aResUrl = "file://" + aResPath;
                File scriptDir = new File(aResPath + "/Scripts");
                // On the first run with the "scorm_first_120" key unset, the existing Scripts
                // directory is deleted so that fresh copies come from the assets. The flag is then
                // committed synchronously, and later runs only copy when the directory is missing.
                SharedPreferences sp = getActivity().getSharedPreferences("guide", 0);
                if (sp.getBoolean("scorm_first_120", true)) {
                    // remove dir first
                    if (scriptDir.exists())
                        FileUtils.deleteFile(scriptDir);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("scorm_first_120", false);
                    edit.commit();
                }
                if (!scriptDir.exists()) {
                    // Assets are copied only when the directory was just created; a copy failure
                    // is only logged.
                    if (scriptDir.mkdirs()) {
                        try {
                            FileUtils.CopyAssetsTo(getActivity().getAssets(), "Scripts", aResPath + "/Scripts");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LocalScormWebServer.GetScormVer(strUrl);
                Map<String, String> map = new HashMap<String, String>();

                String sUrl = strUrl.substring(aResUrl.length());

                map.put("@index", sUrl);
                boolean noFrame = LocalScormWebServer.noFrameSet(strUrl);

                mServer = LocalScormWebServer.RunSimpleWebServer(aResPath, map, noFrame, bIsEnableScroll);
                try {
                    mServer.start();
                    strUrl = "http://127.0.0.1:8000";
                    // A frameless package loads the server root; otherwise the relative path plus
                    // a trailing slash is loaded, e.g. /pkg/index.html/.
                    strUrl += (noFrame) ? "/" : sUrl + "/";
                } catch (Exception e) {
                    e.printStackTrace();
                    mServer = null;
                }
            }
            webview.loadUrl(strUrl);
        }
    }

    @Override
    protected void emptyRefresh() {
        webview.reload();
        super.emptyRefresh();
    }


    /**
     * Handles location prompts, the progress bar, and full-screen custom views, which take the
     * WebView's place in its parent until hidden. myView and myCallback hold the custom view
     * currently shown.
     */
    private WebChromeClient mChromeClient = new WebChromeClient() {

        private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            DialogUtils.askGeolocation(getActivity(), origin, callback);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // A request that arrives while a callback is still held hides the current custom view
            // and returns without showing the new one.
            if (this.myCallback != null) {
                this.myCallback.onCustomViewHidden();
                this.myCallback = null;
                return;
            }
            // The WebView must have a parent here; the custom view takes its slot, and
            // onHideCustomView puts the WebView back into the custom view's parent.
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeView(webview);
            parent.addView(view);

            this.myView = view;
            this.myCallback = customViewCallback;
            mChromeClient = this;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            proOpenWeb.setProgress(newProgress);
            if (newProgress == 100) {
                proOpenWeb.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onHideCustomView() {
            if (this.myView != null) {
                if (this.myCallback != null) {
                    this.myCallback.onCustomViewHidden();
                    this.myCallback = null;
                }
                ViewGroup parent = (ViewGroup) this.myView.getParent();
                parent.removeView(this.myView);
                parent.addView(webview);
                this.myView = null;
            }
        }
    };

    public class WDWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            cancelWait();
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
            resumeValid();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            getEmptyLayout(EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setVisibility(View.GONE);
            proOpenWeb.setProgress(0);
            view.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            proOpenWeb.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bRet = false;
            if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotoclass"))) {
                String courseid = "";
                String cwid = Uri.parse(url).getQueryParameter("_cwid");
                if (!TextUtils.isEmpty(cwid))
                    courseid = cwid;
                else if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                isToNext = true;
                CMCourseInfoFragment courseInfoFragment = CMCourseInfoFragment.newInstance(-1, courseid, 1);
                ((BaseActivity) getActivity()).PushFragmentToDetails(courseInfoFragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotocourseware"))) {
                String courseid = "";
                if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                isToNext = true;
                // These pushes pop the detail stack first, unlike the course-info push above.
                CMNewWmlFragment wmlFragment = CMNewWmlFragment.newInstance(courseid, 1, "course", "", "", "", "", "", false, false);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(wmlFragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotonews"))) {
                String courseid = "";
                if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                isToNext = true;
                CMNewWmlFragment newsfragment = CMNewWmlFragment.newInstance(courseid, 1, "news", "", "", "", "", "", false, false);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(newsfragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotosurvey"))) {
                String courseid = "";
                if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                isToNext = true;
                // Clears the shared survey item in CMGlobal before the survey screen opens.
                CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
                // The second argument is 1 for surveys, 3 for exams and 2 for exercises in the
                // branches below.
                CMSurveyMedelFragment surveyMedelFragment = CMSurveyMedelFragment.newInstance(1, 1, courseid, null);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(surveyMedelFragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotoexam"))) {
                String courseid = "";
                if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
                CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
                isToNext = true;
                CMSurveyMedelFragment surveyMedelFragment = CMSurveyMedelFragment.newInstance(1, 3, courseid, null);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(surveyMedelFragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotoexercise"))) {
                String courseid = "";
                if (url.contains("&"))
                    courseid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    courseid = url.substring(url.indexOf("=") + 1, url.length());
                CMGlobal.getInstance().mExamExeciseUIData.exexiselist = null;
                CMGlobal.getInstance().mExamExeciseUIData.exciseitem = null;
                isToNext = true;
                CMSurveyMedelFragment surveyMedelFragment = CMSurveyMedelFragment.newInstance(1, 2, courseid, null);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(surveyMedelFragment);
                return true;
            } else if ((url.toLowerCase(Locale.getDefault()).contains("ulp")) && (url.toLowerCase(Locale.getDefault()).contains("gotoqa"))) {
                String qaid = "";
                if (url.contains("&"))
                    qaid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                else
                    qaid = url.substring(url.indexOf("=") + 1, url.length());
                isToNext = true;
                CMGlobal.getInstance().mQaUIData.item = null;
                CMQDetailFragment fragment = CMQDetailFragment.newInstance(qaid);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
                return true;
            } else if (url.toLowerCase(Locale.getDefault()).contains("flag=course&_cwid=") || url.toLowerCase(Locale.getDefault()).contains("3mv") || url.toLowerCase(Locale.getDefault()).contains("mp4")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CMVideoUI.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "video/3mv");
                intent.putExtra("courseStateID", (mItem == null ? "" : mItem.GetID()) + url.substring(url.lastIndexOf("/") + 1));
                isToNext = true;
                intent.putExtra("title", mItem == null ? "" : mItem.GetTitle());
                startActivity(intent);
                return true;
            }
            // Any other URL returns false, so the WebView loads it itself.
            return bRet;
        }

    }

    @Override
    public void OnRating(int nRatedNum, int nRet) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (mItem instanceof TCoursewareItem) {
            if (nRet == 0) {
                toastStr = getString(R.string.commit_star_success);
                initPopMenu();
            } else {
                if (mItem != null)
                    ((TCoursewareItem) mItem).SetMyStar("0");
            }
            rateStar(false);
            initRateStar();
            showCallbackMsg(nRet);
        } else {
            if (nRet == 0) {
                toastShow(R.string.ratingsuccess);
                mItem.SetIsRated(true);
                mItem.Update();
                mItem.Refresh();
            } else if (nRet == -14) {
                toastShow(R.string.duplicaterating);
            } else {
                toastShow(R.string.networkerr);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//评论
            if (resultCode == Activity.RESULT_OK && data != null) {
                int commentCount = data.getIntExtra("commentCount", 0);
                mItem.SetCommentcount(commentCount + mItem.GetCommentcount());
                mItem.Update();
                mItem.Refresh();
                if (mBrowser != null) {
                    mBrowser.Update(mItem);
                    mBrowser.Refresh(mItem);
                }
                if(mItem.GetFlag().contains("news")){
                    ((TextView)bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(mItem.GetCommentcount()));
                } else {
                    buttonMore.setText(String.valueOf(mItem.GetCommentcount()) + getString(R.string.coursecomment));
                    buttonMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only courseware is reported. The open interval is folded in first, and milliseconds become
     * whole seconds; under one second nothing is sent and validTime is kept so it keeps adding up.
     * Otherwise validTime is reset, so the leftover is dropped: 61500 ms reports 61 and loses 500.
     * Timing resumes if it was running.
     */
    private void report() {
        if (mItem == null || !(mItem instanceof TCoursewareItem)) {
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
        // The listener is set before Report so the result reaches reportListener.
        CMReportData.GetInstance().SetListener(reportListener);
        CMReportData.GetInstance().Report(report);
    }

    @Override
    public boolean onBackPressed() {
        boolean canGoBack = webview.canGoBack();
        if (canGoBack) {
            webview.goBack();
            return true;
        }
        return false;
    }

    /**
     * Study time collected so far, in milliseconds, since the last reset by initValidTime.
     */
    private int validTime = 0;

    private void initValidTime() {
        validTime = 0;
    }

    /**
     * Overwrites any interval already open without adding it to validTime; callers that need it
     * kept call pauseValid first, as report() does.
     */
    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    private void pauseValid() {
        // Adds the open interval and closes it, so a second call in a row adds nothing.
        if (mStartTime != 0) {
            int use = (int) (System.currentTimeMillis() - mStartTime);
            validTime += use;
        }
        mStartTime = 0;
    }

    IMCommon.IMSimpleResultListener reportListener = new IMCommon.IMSimpleResultListener() {

        @Override
        public void OnRequestFinish(int nRet) {
            if (nRet == 0 || nRet == 4) {
                if (getParentFragment() instanceof CMCourseInfoFragment) {
                    ((CMCourseInfoFragment)getParentFragment()).updateCourseinfoData(false);
                }
            }
        }
    };

}
