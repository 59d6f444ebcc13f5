/*
 * Shows one credit-mall item: it loads the item by ID, fills in the image, title and price, and
 * displays the item's description page in an embedded X5 WebView. newInstance puts the ID and
 * title into the arguments, and onCreate reads them back. onActivityCreated then builds the views,
 * configures the WebView and posts the request to CMMallGoodsList. When the request finishes,
 * OnUpdateDataFinish calls updateUI, which fills the views, enables the exchange button and loads
 * the description URL. The button opens CMCreditMallGoodsExchangeFragment as a dialog, and its
 * outcome comes back through onFragmentResult, which may pass RESULT_OK up and close this
 * fragment.
 */
package com.soldenor.mlplayer.credit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMallGoodsList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMallGoodsItem;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMCreditMallGoodsInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {
    SimpleDraweeView image;
    TextView title;
    TextView exchangeGoldCount;
    Button exchangeBtn;
    CMMallGoodsList mallGoodsList;
    /**
     * Request code passed to startDialogFragmentForResult when the exchange dialog is opened;
     * onFragmentResult does not check it.
     */
    public static final int REQUEST_CODE_EXCHANGE = 11;
    /**
     * Item currently shown; null until a response has at least one entry, and it keeps its
     * previous value if a later response is empty.
     */
    TMallGoodsItem mItem;

    static public CMCreditMallGoodsInfoFragment newInstance(String sID, String strTitle) {
        CMCreditMallGoodsInfoFragment fragment = new CMCreditMallGoodsInfoFragment();
        Bundle args = new Bundle();
        args.putString("title", strTitle);
        args.putString("id", sID);
        fragment.setArguments(args);
        return fragment;
    }

    String sID;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passed title is shown until the loaded item's title replaces it in updateUI; a
        // missing ID falls back to an empty string.
        mTitle = getArguments().getString("title");
        sID = getArguments().getString("id", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_mall_goods_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When hosted by CMMainUI there is no back navigation; in any other activity a white back
        // arrow is shown.
        if (getActivity() instanceof CMMainUI)
            setLeftNavNone();
        else {
            setLeftBack();
            setLeftNaviImg(R.drawable.top_but_back_white_fg);
        }

        image = (SimpleDraweeView) getView().findViewById(R.id.image);
        title = (TextView) getView().findViewById(R.id.title);
        title.setText(mTitle);
        exchangeGoldCount = (TextView) getView().findViewById(R.id.exchangeGoldCount);
        exchangeBtn = (Button) getView().findViewById(R.id.exchangeBtn);
        // Stays disabled until updateUI finds an item whose status is nonzero.
        exchangeBtn.setEnabled(false);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);
        webview = (WebView) getView().findViewById(R.id.webview);
        // Consuming every long press keeps the WebView from starting its default long-press
        // handling.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        WebSettings settings = webview.getSettings();

        // Matches the Android version in the user agent and captures any dotted suffix in group 2;
        // a bare major version such as "Android 10" has an empty group 2, so it is rewritten to
        // "Android 10.0", while "Android 9.1" is left unchanged.
        Pattern versionPattern = Pattern.compile("(A|a)ndroid\\s+\\d+((\\.\\d)*)");
        Matcher matcher = versionPattern.matcher(settings.getUserAgentString());
        if(matcher.find() && TextUtils.isEmpty(matcher.group(2))) {
            settings.setUserAgentString(matcher.replaceAll(matcher.group()+".0"));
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

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            //兼容低版本的webview
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);

        // The list object survives view recreation, but the listener is set again each time
        // because onDestroy clears it.
        if (mallGoodsList == null)
            mallGoodsList = new CMMallGoodsList();
        mallGoodsList.SetListener(this, null);

        // Deferred through the view's message queue so the wait indicator and the request start
        // after this method returns; cancelWait in OnUpdateDataFinish or onPageFinished ends the
        // wait.
        getView().post(new Runnable() {
            @Override
            public void run() {
                startWait();
                mallGoodsList.RequestInfo(sID);
            }
        });
    }

    public class WDWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets every link load inside this same WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            cancelWait();
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the fragment's web empty-state layout, then uses a javascript: URL to replace
            // the page body's markup with the html string.
            getEmptyLayout(BaseFragment.EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setVisibility(View.GONE);
            proOpenWeb.setProgress(0);

            String html = "";

            String javascript = "javascript:document.body.innerHTML=\"" + html + "\"";
            view.loadUrl(javascript);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Together with onProgressChanged and onPageFinished, this shows the bar for each load
            // and hides and resets it when the load completes.
            proOpenWeb.setVisibility(View.VISIBLE);
        }
    }

    String mTitle;

    private ProgressBar proOpenWeb = null;
    WebView webview;

    private WebChromeClient mChromeClient = new WebChromeClient() {

        private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissionsCallback callback) {
            Activity activity = getActivity();
            // No dialog can be shown without a live activity, so the request is denied at once; in
            // the dialog, OK, Cancel and back-cancel each answer the callback, and retain is
            // always false so the choice is not remembered.
            if (activity == null || activity.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " 请求获取您的位置信息")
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
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onShowCustomView(View view,IX5WebChromeClient.CustomViewCallback callback) {
            // If a callback is already held, this call only reports the earlier custom view as
            // hidden and clears it, without showing the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // Swaps the WebView out of its parent for the full-screen view; onHideCustomView
            // reverses the swap using the stored myView.
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeView(webview);
            parent.addView(view);
            myView = view;
            myCallback = callback;
            mChromeClient = this;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            proOpenWeb.setProgress(progress);
            // At 100 the bar is hidden even if onPageFinished has not been called yet.
            if(progress==100) {
                proOpenWeb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);
        }


        @Override
        public void onHideCustomView() {
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                // The custom view's current parent receives the WebView back, so this works even
                // if the view was moved after being shown.
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webview);
                myView = null;
            }
        }

    };


    @Override
    public void onDestroy() {
        // The pending request is cancelled and the listener detached before the list is dropped,
        // so no result reaches a destroyed fragment.
        if (mallGoodsList != null) {
            mallGoodsList.Cancel();
            mallGoodsList.SetListener(null, null);
            mallGoodsList = null;
        }

        // The WebView is stopped, emptied and removed from its parent before destroy is called,
        // and the field is then nulled so later code sees no WebView.
        if (webview != null) {
            webview.setVisibility(View.GONE);
            webview.stopLoading();
            webview.removeAllViews();
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null)
                parent.removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    @Override
    public void OnUpdateDataProgress(int source) {

    }

    @Override
    public void OnUpdateDataFinish(int source) {
        // A result can arrive after the view has been torn down; in that case the views are gone
        // and nothing is updated.
        if (getView() == null)
            return;

        cancelWait();
        updateUI();
    }

    private void updateUI() {
        // Only the first entry of the response is used.
        if (mallGoodsList != null && mallGoodsList.size() > 0)
            mItem = (TMallGoodsItem) mallGoodsList.get(0);
        if (mItem != null) {
            image.setImageURI(Uri.parse(mItem.GetImage()));
            title.setText(mItem.GetTitle());
            exchangeGoldCount.setText(String.valueOf(mItem.GetValue()));
        }
        // The click handler reads mItem's fields, and this enabled check only lets the button be
        // pressed when an item is present with a nonzero status.
        exchangeBtn.setEnabled(mItem != null && mItem.GetStatus() != 0);
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).startDialogFragmentForResult(CMCreditMallGoodsExchangeFragment.newInstance(mItem.GetID(), mItem.GetTitle(), mItem.GetThumbs(), mItem.GetValue()), REQUEST_CODE_EXCHANGE, CMCreditMallGoodsInfoFragment.this);
            }
        });

        // The item's description field is used as a URL, passed through CMGeneral.FormatUrlBySID
        // before loading; with no item or an empty description, an empty URL is passed.
        webview.loadUrl(mItem == null || TextUtils.isEmpty(mItem.GetDesc()) ? "" : new CMGeneral().FormatUrlBySID(mItem.GetDesc()));
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar fully translucent, with alpha 0, over this fragment's content.
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // 兑换成功
        if (resultCode == 20) {
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
            // Result code 20 reports RESULT_OK to the activity and closes this page; a plain
            // RESULT_OK is reported but the page stays open, and any other code is ignored.
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            ((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
        }
    }
}
