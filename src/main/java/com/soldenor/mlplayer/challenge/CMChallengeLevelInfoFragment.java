/*
 * Shows a challenge level's info page in a WebView and starts the level that matches its type as a
 * dialog fragment for result, using request code 2. When that level returns -1, course-type levels
 * first commit the challenge through the shared CMChallengeLevelResult singleton and wait for its
 * callback; other types go straight to CMChallengeResultFragment with request code 3. The answer
 * from request 3 either closes this fragment, starts the level again through JumpToLevel, or
 * passes -1 up to the activity. The web and chrome clients drive the progress bar, the error
 * layout and the full-screen custom view, and send video links to CMVideoUI.
 */
package com.soldenor.mlplayer.challenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMSurveyFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMVideoUI;
import com.soldenor.mlplayer.business.CMChallengeLevelResult;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.wdxuexi.R;

import java.util.Locale;

public class CMChallengeLevelInfoFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener {
    /**
     * These fields are filled from the arguments in onActivityCreated and are read again later by
     * the button, JumpToLevel and onFragmentResult.
     */
    String sID = null;
    String sActivityID = null;
    String sUrl = null;
    String sType = null;
    String sTitle = null;
    ViewGroup btn_challenge;

    /**
     * The bundle keys written here must match the keys read back in onActivityCreated, or those
     * fields stay null.
     */
    public static CMChallengeLevelInfoFragment newInstance(String activityID, String id, String url, String type, String sTitle) {
        CMChallengeLevelInfoFragment fragment = new CMChallengeLevelInfoFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("activityid", activityID);
        args.putString("url", url);
        args.putString("type", type);
        args.putString("title", sTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_challenge_level_info, container, false);
    }

    private WebView webview = null;
    private ProgressBar proOpenWeb = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        Bundle bundle = getArguments();

        sID = bundle.getString("id");
        sActivityID = bundle.getString("activityid");
        sUrl = bundle.getString("url");
        sType = bundle.getString("type");
        sTitle = bundle.getString("title");

        // getView() is not null here because onCreateView has already inflated the layout that
        // holds these views.
        webview = (WebView) getView().findViewById(R.id.webview);
        btn_challenge = getView().findViewById(R.id.btn_challenge);
        proOpenWeb = getView().findViewById(R.id.progressBar);

        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Below KitKat the WebView is switched to software rendering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Both clients are set before loadUrl so that the first page's start, progress and finish
        // events reach the progress bar.
        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);

        setTitle(getString(R.string.level_info));

        webview.loadUrl(sUrl);

        btn_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no id or type the tap is ignored. JumpToLevel instead reports -1 to the
                // activity in this case.
                if (TextUtils.isEmpty(sID) || TextUtils.isEmpty(sType))
                    return;

                BaseFragment fragment = null;
                // Type "1" opens course info, "2" opens a survey, and any other value, "0"
                // included, opens the medal survey.
                if (sType.equalsIgnoreCase("1")) {
                    fragment = CMCourseInfoFragment.newInstance(sTitle, true, -1, sActivityID, 0);
                } else if (sType.equalsIgnoreCase("2")) {
                    fragment = CMSurveyFragment.newInstance(sActivityID, sID, sTitle, true, "");
                } else {
                    fragment = CMSurveyMedelFragment.newInstance(0, 3, sActivityID, sID, true);
                }
                if (fragment != null)
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 2, CMChallengeLevelInfoFragment.this);
            }
        });
    }

    /**
     * Kept in a field so that onShowCustomView and onHideCustomView share myView and myCallback
     * across calls.
     */
    private WebChromeClient mChromeClient = new WebChromeClient() {
        private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissionsCallback callback) {
            // Geolocation is granted only to an origin that matches the level page; the last
            // argument false means the choice is not retained.
            callback.invoke(origin, isLevelPageOrigin(origin), false);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // If a custom view is already showing, the earlier callback is told it was hidden and
            // the new view is not shown.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            // The custom view takes the WebView's place in the same parent; onHideCustomView puts
            // the WebView back.
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeView(webview);
            parent.addView(view);

            myView = view;
            myCallback = callback;
            mChromeClient = this;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            proOpenWeb.setProgress(newProgress);
            // Progress 100 hides the bar; onPageFinished also resets and hides it.
            if (newProgress == 100)
                proOpenWeb.setVisibility(View.GONE);

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onHideCustomView() {
            // Nothing is restored unless a custom view is currently in place.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webview);
                myView = null;
            }
        }
    };

    /**
     * Compares scheme and host (ignoring case) and the port. For example, if the page is https on
     * host h with no port, an https origin on h also has port -1 and matches, while the same
     * origin with port 8080 does not.
     */
    private boolean isLevelPageOrigin(String origin) {
        if (TextUtils.isEmpty(sUrl) || TextUtils.isEmpty(origin))
            return false;
        Uri page = Uri.parse(sUrl);
        Uri requester = Uri.parse(origin);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requester.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(requester.getHost())
                && page.getPort() == requester.getPort();
    }

    /**
     * Reports page start, finish and error to the progress bar and error layout, and routes video
     * links away from the WebView.
     */
    public class WDWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // cancelWait runs when the page finishes loading.
            cancelWait();
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the empty layout is shown and the page body is blanked through
            // JavaScript, so the WebView's own error content is not displayed.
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
            // Matching is on the lower-cased URL as a plain substring. Any URL containing "mp4" or
            // "3mv" anywhere, or the course flag, opens CMVideoUI. Returning true stops the
            // WebView from loading it.
            if (url.toLowerCase(Locale.getDefault()).contains("flag=course&_cwid=") ||
                    url.toLowerCase(Locale.getDefault()).contains("3mv") ||
                    url.toLowerCase(Locale.getDefault()).contains("mp4")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CMVideoUI.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "video/3mv");
                intent.putExtra("title", "");
                startActivity(intent);
                return true;
            } else

                return false;
        }
    }

    /**
     * Back steps through the web history first. Returning false lets the caller handle back
     * normally.
     */
    @Override
    public boolean onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    /**
     * Uses the same type-to-fragment choice as the button, but when the id or type is empty it
     * reports -1 to the activity instead of doing nothing.
     */
    public void JumpToLevel(String sActivityID, String sID, String sType, String sTitle) {
        if (TextUtils.isEmpty(sID) || TextUtils.isEmpty(sType)) {
            ((BaseActivity) getActivity()).setFragmentResult(-1);
            return;
        }

        BaseFragment fragment = null;
        if (sType.equalsIgnoreCase("1")) {
            fragment = CMCourseInfoFragment.newInstance(sTitle, true, -1, sActivityID, 0);
        } else if (sType.equalsIgnoreCase("2")) {
            fragment = CMSurveyFragment.newInstance(sActivityID, sID, sTitle, true, "");
        } else {
            fragment = CMSurveyMedelFragment.newInstance(0, 3, sActivityID, sID, true);
        }
        if (fragment != null)
            ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 2, CMChallengeLevelInfoFragment.this);
    }

    @Override
    public void onFragmentResult(int reqCode, int retCode, Intent data) {
        // Request 3 is the result fragment: 11 reports -1 and closes this fragment, 12 retries the
        // level, and any other code reports -1. Request 2 with -1 means the level screen finished.
        if (retCode == 11 && reqCode == 3) {
            ((BaseActivity) getActivity()).setFragmentResult(-1);
            finish();
        } else if (retCode == 12 && reqCode == 3) {
            JumpToLevel(sActivityID, sID, sType, sTitle);
        } else if (retCode == -1) {
            if (reqCode == 2) {
                // Only course levels ("1") go through the server commit before the result screen.
                if (sType.equalsIgnoreCase("1")) {
                    // Any pending request on the singleton is cancelled before the listener is
                    // replaced, so a late reply from an earlier commit does not reach this
                    // listener.
                    CMChallengeLevelResult.GetInstance().Cancel();
                    CMChallengeLevelResult.GetInstance().SetListener(null, new IMCommon.IMSimpleResultListener() {
                        @Override
                        public void OnRequestFinish(int nResult) {
                            cancelWait();
                            // The result screen opens only when GetResult() is 1; otherwise the
                            // wait simply ends and nothing else opens.
                            if (CMChallengeLevelResult.GetInstance().GetResult() == 1) {
                                // The last argument tells whether the type is "0", which is always
                                // false inside this type "1" branch.
                                CMChallengeResultFragment fragment = CMChallengeResultFragment.newInstance(sID, sTitle, sType.equalsIgnoreCase("0"));
                                ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 3, CMChallengeLevelInfoFragment.this);
                            }
                        }
                    });

                    // The commit is sent before the progress dialog is shown; the listener above
                    // calls cancelWait when the request finishes.
                    CMChallengeLevelResult.GetInstance().CommitChallengeCourse(sID);
                    mLoadDialog = DialogUtils.showProgressDialog(getActivity(), "", false, null);
                    mLoadDialog.show();
                } else {
                    // Survey and medal levels skip the commit and open the result screen at once
                    // with request code 3.
                    CMChallengeResultFragment fragment = CMChallengeResultFragment.newInstance(sID, sTitle, sType.equalsIgnoreCase("0"));
                    ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 3, CMChallengeLevelInfoFragment.this);
                }
            }
        } else if (reqCode == 3) {
            ((BaseActivity) getActivity()).setFragmentResult(-1);
        }
    }

}
