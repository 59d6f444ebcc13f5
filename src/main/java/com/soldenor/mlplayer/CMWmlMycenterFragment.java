/*
 * Shows a web page in an embedded web view, either straight from a URL or from the first entry of
 * a live list fetched by ID. The static factories pack url, surveytitle, id and flag into the
 * arguments Bundle, and onCreateView copies them into fields. onActivityCreated then configures
 * the web view, loads sUrl, and when flag is 1 with an ID it posts a GetLiveInfo request.
 * OnUpdateDataFinish receives the answer and either loads the returned URL and title or shows a
 * dialog that closes the screen. The chrome and view clients drive the progress bar, the title,
 * full-screen video and the error layout, and onDestroyView cancels the request and tears the web
 * view down.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMLiveList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/**
 * Registers itself as the CMLiveList listener, so OnUpdateDataFinish is only reached when the
 * flag-1 path has created mLiveList.
 */
public class CMWmlMycenterFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
    private WebView webview = null;
    /**
     * Starts empty and is overwritten by the live result, so reloads and history clearing follow
     * the latest page.
     */
    private String sUrl = "";
    private String surveyTitle = "";
    /**
     * Only the value 1 changes behaviour; any other value skips the live lookup.
     */
    private int nFlag = 0;
    private String sID = "";

    private ProgressBar proOpenWeb = null;

    /**
     * Created lazily in onActivityCreated and released in onDestroyView.
     */
    private CMLiveList mLiveList = null;

    /**
     * 根据传入参数创建Fragment实例
     *@param (参数) url 页面地址
     *@return (返回值) return 返回Fragment实例
     */
    public static CMWmlMycenterFragment newInstance(String url)
    {
        CMWmlMycenterFragment fragment = new CMWmlMycenterFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据传入参数创建Fragment实例
     * 
     *@param (参数) url 页面地址
     *@param (参数) surveytitle 标题
     *@return (返回值) return 返回Fragment实例
     */
    public static CMWmlMycenterFragment newInstance(String url, String surveytitle)
    {
        CMWmlMycenterFragment fragment = new CMWmlMycenterFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("surveytitle", surveytitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据传入参数创建Fragment实例
     * 
     *@param (参数) ID 资源ID
     *@param (参数) surveytitle 标题
     *@param (参数) flag 为1时按ID获取直播信息
     *@return (返回值) return 返回Fragment实例
     */
    public static CMWmlMycenterFragment newInstance(String ID, String surveytitle, int flag)
    {
        CMWmlMycenterFragment fragment = new CMWmlMycenterFragment();
        Bundle args = new Bundle();
        args.putString("id", ID);
        args.putString("surveytitle", surveytitle);
        args.putInt("flag", flag);
        // An empty url means nothing loads in onActivityCreated; the page comes only from the live
        // lookup result.
        args.putString("url", "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据传入参数创建Fragment实例
     * 
     *@param (参数) ID 资源ID
     *@param (参数) surveytitle 标题
     *@param (参数) flag 为1时按ID获取直播信息
     *@param (参数) url 页面地址
     *@return (返回值) return 返回Fragment实例
     */
    public static CMWmlMycenterFragment newInstance(String ID, String surveytitle, int flag, String url)
    {
        CMWmlMycenterFragment fragment = new CMWmlMycenterFragment();
        Bundle args = new Bundle();
        args.putString("id", ID);
        args.putString("surveytitle", surveytitle);
        args.putInt("flag", flag);
        // With both an ID and a url, the url loads at once and the live result may later replace
        // it.
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keys a factory did not set come back null, for example id with the one-argument factory,
        // which TextUtils.isEmpty treats as empty later.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            sUrl = bundle.getString("url");
            surveyTitle = bundle.getString("surveytitle");
            nFlag = bundle.getInt("flag", 0);
            sID = bundle.getString("id");
        }
        // The inflated layout must hold the webview and progressBar ids that onActivityCreated
        // looks up.
        return inflater.inflate(R.layout.wmlparse_course, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (emptyLayout !=null){
        	emptyLayout.setBackgroundResource(R.color.common_bg_light);
        }
        
        new CMGeneral();
        setLeftBack();
        // Starts with no menu; OnUpdateDataFinish may add the excitation menu.
        setMenu(0);

        if (!TextUtils.isEmpty(surveyTitle))
        {
            setTitle(surveyTitle);
        }

        // The web view is found through the activity and the progress bar through this fragment's
        // own view.
        webview = (WebView) getActivity().findViewById(R.id.webview);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);

        WebSettings webSettings = webview.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // support js
        webSettings.setJavaScriptEnabled(true);
        // close zoom button
        webSettings.setBuiltInZoomControls(false);
        // Pinch zoom stays on even though the zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        // Lets page media start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);

        // Below API 19 the web view is drawn with a software layer.
        if (Build.VERSION.SDK_INT < 19)
        {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (!TextUtils.isEmpty(sUrl))
        {
            LoadUrl(sUrl);
        }

        // 如果传过来的live标示，那么需要调用接口获取数据，传过来的为ID
        if (nFlag == 1 && !TextUtils.isEmpty(sID))
        {
            if (mLiveList == null)
            {
                mLiveList = new CMLiveList();
                mLiveList.SetListener(this);
            }
            // Queues the request on the view's message queue, so it runs after onActivityCreated
            // returns rather than inside it.
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    mLiveList.GetLiveInfo(sID);
                }
            });
        }
    }

    private WebChromeClient mChromeClient = new WebChromeClient()
    {
        // Holds the full-screen view and its callback between onShowCustomView and
        // onHideCustomView.
        private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback)
        {
            DialogUtils.askGeolocation(getActivity(), origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // Titles can arrive after the view is destroyed; without the check setTitle would run
            // on a dead view.
            if (getView() == null) return;
            setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            proOpenWeb.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback)
        {
            // If a custom view is already showing, a second request only hides the first and
            // returns without showing the new one.
            if (myCallback != null)
            {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // Swaps the web view for the full-screen view in the same parent; onHideCustomView
            // reverses this.
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeView(webview);
            parent.addView(view);
            myView = view;
            myCallback = callback;
            mChromeClient = this;
        }

        @Override
        public void onHideCustomView()
        {
            // Does nothing when no custom view is showing.
            if (myView != null)
            {

                if (myCallback != null)
                {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                // The web view is re-added without an index, so it goes to the end of the parent's
                // children.
                parent.addView(webview);
                myView = null;
            }
        }

    };

    @Override
    public void OnUpdateDataFinish(int result)
    {
        cancelWait();
        String strTitle = getResources().getString(R.string.live_title);
        // Only the first list entry is used; an empty list on success falls through to the error
        // branch with result 0.
        if (result == 0 && mLiveList.size() > 0)
        {
            sID = mLiveList.get(0).GetID();
            sUrl = mLiveList.get(0).GetUrl();
            surveyTitle = mLiveList.get(0).GetTitle();
            if (!TextUtils.isEmpty(sUrl))
            {
                LoadUrl(sUrl);
            }

            if (!TextUtils.isEmpty(surveyTitle))
            {
                setTitle(surveyTitle);
            }
            // A positive excitation value shows the menu, whose click passes "live" and the entry
            // ID to showIntegralRule.
            if (mLiveList.get(0).GetShowExcitation() > 0)
            {
                setMenu(R.menu.menu_excitation);
                setMenuOnClick(new Toolbar.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        showIntegralRule("live", mLiveList.get(0).GetID());
                        return true;
                    }
                });
            }
            else
            {
                setMenu(0);
            }

        }
        else
        {
            // Each of these four codes shows its own non-cancelable message, formatted with the
            // live title, and OK closes the screen; any other code goes to showCallbackMsg.
            if (result == -44)
            {
                DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.noresourcebyflag, strTitle)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setCancelable(false).create().show();
            }
            else if (result == -17)
            {
                DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nopowerbyflag, strTitle)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setCancelable(false).create().show();
            }
            else if (result == -30)
            {
                DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.nostartbyflag, strTitle)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setCancelable(false).create().show();
            }
            else if (result == -31)
            {
                DialogUtils.createAlertDialog(getActivity()).setMessage(getResources().getString(R.string.outdatebyover, strTitle)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setCancelable(false).create().show();
            }
            else
            {
                showCallbackMsg(result);
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress)
    {

    }

    /**
     * Skips null or empty URLs so no blank load is started.
     */
    private void LoadUrl(String url)
    {
        if (url != null && url.length() > 0)
        {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onPause()
    {
        // 调用Activity生命周期
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling and clearing the listener first stops a late OnUpdateDataFinish from touching
        // a fragment whose view is gone.
        if (mLiveList != null)
        {
            mLiveList.Cancel();
            mLiveList.SetListener(null);
            mLiveList = null;
        }
        super.onDestroyView();
        // Stops loading, detaches from the parent and destroys the web view; setting the field to
        // null makes onBackPressed return false afterwards.
        if (webview != null)
        {
            webview.stopLoading();
            webview.removeAllViews();
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null)
                parent.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    @Override
    protected void emptyRefresh()
    {
        // Retries the current sUrl; when it is empty only the error layout is hidden.
        if (!TextUtils.isEmpty(sUrl))
        {
            LoadUrl(sUrl);
        }
        getEmptyLayout(EmptyType.Web).setVisibility(View.GONE);
        super.emptyRefresh();
    }

    @Override
    public boolean onBackPressed()
    {
        // webView处理go back事件
        if (webview != null && webview.canGoBack())
        {
            // Returns true so the back press is used for web history instead of closing the
            // screen.
            getEmptyLayout(EmptyType.Web).setVisibility(View.GONE);
            webview.goBack();
            return true;
        }
        return false;
    }

    public class WDWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Page callbacks can come after the view is destroyed, so nothing is touched then.
            if (getView() == null) return;
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
            // Dropping history at the start page means back cannot return to pages before it; with
            // an empty sUrl, contains is always true, so history is cleared after every page.
            if (url.contains(sUrl))
            {
                view.clearHistory();
            }
            // The page's own title replaces any title set from the arguments or the live result.
            setTitle(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            proOpenWeb.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the web view open every link itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Shows the web error layout, from which emptyRefresh reloads sUrl.
            getEmptyLayout(EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setStatusBar()
    {
        // Makes the status bar translucent with alpha 0.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }
}
