/*
 * Shows the page given in the fragment arguments in an X5 WebView and measures how long it is
 * actually on screen, sending that time in slices. A stopwatch (mStartTime plus validTime) starts
 * when a page finishes loading, stops on pause and restarts on resume. A Timer calls report() at a
 * configured interval; report() folds the running time into validTime, sends the whole seconds
 * through CMReadReport, then zeroes the total and keeps timing. The chrome client swaps the
 * WebView for a full-screen video view and back, and onDestroyView stops the timer and tears the
 * WebView down.
 */
package com.soldenor.mlplayer.coreading;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMReadReport;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TReportReadItem;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMReadThirdFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    public static final String Tag = CMWmlFragment.class.getName();
    /**
     * Default report interval in seconds, used when the "sliceinterval" config value is absent; it
     * is multiplied by 1000 for the Timer.
     */
    private static final int REPORT_TIMING = 3;
    private WebView webview = null;
    private String sBookId;
    private String sTaskId = null;
    private String sUrl = null;
    private String sReadId;
    String sTitle = null;
    String sType = null;
    /**
     * Wall-clock millis when the current timing run began; 0 means the stopwatch is stopped, which
     * pauseValid and report rely on.
     */
    private long mStartTime = 0;
    /**
     * Records whether the stopwatch was running at the last pause, so onResume restarts it in that
     * case.
     */
    private boolean wasTiming = false;
    Timer timer = null;
    ViewGroup titleLayout = null;
    private ProgressBar proOpenWeb = null;

    /**
     * While true, onPause and onResume leave the stopwatch alone; onResume clears it again.
     */
    boolean isToNext = false;


    /**
     * The keys used here must match the ones read back in onCreate.
     */
    public static CMReadThirdFragment newInstance(String readId, String bookId, String taskId, String url, String title, String type) {
        CMReadThirdFragment fragment = new CMReadThirdFragment();
        Bundle args = new Bundle();
        args.putString("readId", readId);
        args.putString("bookid", bookId);
        args.putString("taskid", taskId);
        args.putString("sUrl", url);
        args.putString("sTitle", title);
        args.putString("sType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sReadId = getArguments().getString("readId");
            sBookId = getArguments().getString("bookid");
            sTaskId = getArguments().getString("taskid");
            sUrl = getArguments().getString("sUrl");
            // A missing type defaults to "0", and report() returns at once for "0", so no reading
            // time is sent.
            sType = getArguments().getString("sType", "0");
            sTitle = getArguments().getString("sTitle", "");

        }
        CMGlobal.getScreenSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wmlparse_course, container, false);
    }

    @SuppressLint({"AddJavascriptInterface"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        // The WebView is looked up through the activity, while the title bar and progress bar come
        // from this fragment's own view.
        webview = (WebView) getActivity().findViewById(R.id.webview);
        titleLayout = (ViewGroup) getView().findViewById(R.id.titlebar);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);
        int mTitle_Height = getResources().getDimensionPixelOffset(R.dimen.title_height);
        int mTitle_Height_Big = mTitle_Height;
        if (Build.VERSION.SDK_INT >= 19) {
            mTitle_Height_Big = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
        }
        titleLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_transparent));

        // Time starts at zero, but the stopwatch itself only starts in onPageFinished.
        initValidTime();
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; //返回true将不显示软键盘与上下文菜单
            }
        });
        WebSettings settings = webview.getSettings();
        //系统版本号没有小数部分时补上".0"
        String userAgentString = settings.getUserAgentString();
        // Group 2 holds the dotted part of the version. For "Android 10", group 2 is empty, so
        // every match is replaced with "Android 10.0"; "Android 9.1" has ".1" and is left as it
        // is.
        Pattern p = Pattern.compile("(A|a)ndroid\\s+\\d+((\\.\\d)*)");
        Matcher m = p.matcher(userAgentString);
        if (m.find() && TextUtils.isEmpty(m.group(2))) {
            userAgentString = m.replaceAll(m.group() + ".0");
            settings.setUserAgentString(userAgentString);
        }

        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Below API 19 the WebView draws in software.
        if (Build.VERSION.SDK_INT < 19) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);

        setTitle(sTitle);
        // Clients are set before loading, so the first page's progress and finish callbacks reach
        // the progress bar and stopwatch.
        loadUrl(sUrl);

        // Starts the periodic reporting once the page is loading.
        updateView();
    }

    private void updateView() {
        TimerTask task;
        task = new TimerTask() {
            public void run() {
                report();
            }
        };
        int interval = REPORT_TIMING;
        // The config value is in seconds. With the default 3, the first report comes after 3000 ms
        // and then every 3000 ms, on the Timer's own thread rather than the UI thread.
        int nInter = Utils.getConfigInt("sliceinterval", interval);
        int nInterNo = nInter * 1000;
        timer = new Timer();
        timer.schedule(task, nInterNo, nInterNo); // 延时一个间隔后执行，之后每个间隔执行一次
    }

    @Override
    public void onPause() {

        super.onPause();
        // wasTiming must be read before pauseValid, because pauseValid zeroes mStartTime.
        if (!isToNext) {
            wasTiming = mStartTime != 0;
            pauseValid();
        }
        // When the activity is closing, the last slice is sent before the timer is dropped, so
        // time since the previous tick is not lost.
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
        // The stopwatch restarts if it was running at pause, or if unsent time has built up.
        if ((validTime != 0 || wasTiming) && !isToNext) {
            resumeValid();
        }
        isToNext = false;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first so no report runs against a torn-down view; the WebView is
        // then detached from its parent before destroy().
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (webview != null) {
            webview.setVisibility(View.GONE);
            webview.stopLoading();
            webview.removeAllViews();
            ViewGroup p = (ViewGroup) webview.getParent();
            if (p != null) {
                p.removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }

    public void loadUrl(String str) {
        webview.loadUrl(str);
    }

    // 当无网络或无数据时，点击空界面的处理，可重新加载数据
    protected void emptyRefresh() {
        // Reloads the page, then lets the base class handle the empty layout.
        webview.reload();
        super.emptyRefresh();
    }


    public void OnUpdateDataProgress(int percent) {
    }

    public void OnUpdateDataFinish(int errCode) {
        // The callback may arrive after the view is gone, in which case it is ignored.
        if (getView() == null)
            return;

        cancelWait();

        showCallbackMsg(errCode);

    }

    /**
     * Milliseconds of viewing built up since the last sent slice.
     */
    private int validTime = 0;

    /**
     * Example: with validTime at 3500 ms, t is 3, three seconds are sent and validTime is reset to
     * 0, so the 500 ms remainder is not carried over. At 800 ms, t is 0, so nothing is sent and
     * the total is kept for the next tick.
     */
    private void report() {
        if (sType.equals("0")) {
            return;
        }
        // Noted before pausing, so timing is resumed only if it was running; the pause folds in
        // the time so far.
        boolean running = mStartTime != 0;
        pauseValid();
        int t = validTime / 1000;
        if (t <= 0) {
            if (running) {
                resumeValid();
            }
            return;
        }
        initValidTime();
        if (running) {
            resumeValid();
        }
        TReportReadItem item = new TReportReadItem();
        item.SetID(sReadId);
        item.SetbookidID(sBookId);
        item.SettaskID(sTaskId);
        item.SetTime(t);

        CMReadReport.GetInstance().Report(item);

    }

    /**
     * Handles full-screen custom views, geolocation prompts and the load progress bar.
     */
    private WebChromeClient mChromeClient = new WebChromeClient() {

        private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        public void onHideCustomView() {
            // Puts the WebView back into the parent that held the custom view, and tells the page
            // the custom view is hidden.
            if (myView != null) {

                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup viewgroup = (ViewGroup) myView.getParent();
                viewgroup.removeView(myView);
                viewgroup.addView(webview);
                myView = null;

            }

        }

        // 设置地理定位参数
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            // The dialog cannot be dismissed, so the callback is always answered by one of the two
            // buttons; the false third argument means the choice is not retained.
            new AlertDialog.Builder(getActivity())
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        //扩展视频相关设置
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customviewcallback) {
            // If a custom view is already showing, its callback is told it was hidden and this
            // request returns without showing the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // Replaces the WebView with the supplied view inside the same parent; onHideCustomView
            // reverses this.
            ViewGroup mViewGroup = (ViewGroup) webview.getParent();
            mViewGroup.removeView(webview);
            mViewGroup.addView(view);
            myView = view;
            myCallback = customviewcallback;
            mChromeClient = this;
        }

        @Override
        public void onProgressChanged(WebView webview, int stAts) {
            // Progress runs from 0 to 100; the bar hides at 100 and reappears in onPageStarted.
            proOpenWeb.setProgress(stAts);
            if (stAts == 100) {//加载完全
                proOpenWeb.setVisibility(View.GONE);
            }
            super.onProgressChanged(webview, stAts);
        }
    };

    @Override
    public boolean onBackPressed() {
        // Back steps through the web history first; returning false lets the caller handle back
        // when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    private void initValidTime() {
        validTime = 0;
    }

    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Example: a start of 10000 and now of 12500 add 2500 ms. Calling it while stopped adds
     * nothing.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            long now = System.currentTimeMillis();
            long cc = now - mStartTime;
            validTime += cc;
        }

        mStartTime = 0;
    }

    public class WDWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading UI and starts the stopwatch from now, on every finished page.
            cancelWait();
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
            resumeValid();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the web empty layout and replaces the page body through a javascript: URL, so
            // the error page is not left visible.
            getEmptyLayout(BaseFragment.EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setVisibility(View.GONE);
            proOpenWeb.setProgress(0);
            String html = "";
            view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
        }

        @Override
        public void onPageStarted(WebView webview, String nUrl, Bitmap stArt) {
            super.onPageStarted(webview, nUrl, stArt);
            // Makes the bar visible again for each new page load.
            proOpenWeb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar fully translucent over the content.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }
}
