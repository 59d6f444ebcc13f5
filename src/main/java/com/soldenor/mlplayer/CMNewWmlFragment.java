/*
 * Shows a web courseware or news page in a WebView, with a bottom bar for commenting and star
 * rating. onCreate reads the values that newInstance packed into the arguments. onActivityCreated
 * sets up the WebView and then takes one of two paths. In mode 1 with an ID, it requests the item
 * through mBrowser, whose finish listener fills mItem and may hand off to a video, audio or PDF
 * screen. Otherwise it builds mItem locally from the arguments. updateView binds the bottom bar to
 * mItem, and commentListener, OnRating and onFragmentResult keep the comment count and stars in
 * step. onPause reports viewing time for courseware, and onDestroyView cancels pending requests
 * before destroying the WebView.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.Locale;

/**
 * 独立打开的网页课件和资讯
 */
@SuppressLint("SetJavaScriptEnabled")
public class CMNewWmlFragment extends CMCoursewareBaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMRatingListener {
    /**
     * Upper limit on comment length, counted in characters after trimming; a longer comment is
     * rejected before SendComment is called.
     */
    private static final int COMMENT_MAX = 500;

    private WebView webview = null;
    private ProgressBar proOpenWeb = null;
    private EditText mEditComment = null;
    /**
     * Set on every onResume; onPause measures the time on screen from this value.
     */
    private long mStartTime = 0;

    /**
     * Stores every parameter in the arguments Bundle so the values survive fragment recreation;
     * onCreate reads most of them back into the inherited fields.
     */
    public static CMNewWmlFragment newInstance(String strID, int nMode, String strFlag, String strCourseID, String strType, String strURL, String strTitle, String strLevelID, boolean bFromTrain, boolean bIsEnableScroll) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_ID, strID);
        bundle.putString(ARGS_FLAG, strFlag);
        bundle.putString(ARGS_COURSE_ID, strCourseID);
        bundle.putString(ARGS_TYPE, strType);
        bundle.putString(ARGS_URL, strURL);
        bundle.putString(ARGS_TITLE, strTitle);
        bundle.putString(ARGS_LEVELID, strLevelID);
        bundle.putInt(ARGS_MODE, nMode);
        bundle.putBoolean(ARGS_FROM_TRAIN, bFromTrain);
        bundle.putBoolean(ARGS_ISENABLESCROLL, bIsEnableScroll);
        CMNewWmlFragment fragment = new CMNewWmlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments as set by newInstance; any string missing from them falls back to an
        // empty string.
        sTitle = getArguments().getString(ARGS_TITLE, "");
        sUrl = getArguments().getString(ARGS_URL, "");
        sId = getArguments().getString(ARGS_ID, "");
        sFlag = getArguments().getString(ARGS_FLAG, "");
        sLevelID = getArguments().getString(ARGS_LEVELID, "");
        sCourseID = getArguments().getString(ARGS_COURSE_ID, "");
        sType = getArguments().getString(ARGS_TYPE, "");
        bFromTrain = getArguments().getBoolean(ARGS_FROM_TRAIN);
        nMode = getArguments().getInt(ARGS_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_new_wml, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(sTitle);
        // Pushes the toolbar content down by the status bar height, so the title and back button
        // sit below the status bar.
        mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        webview = (WebView) getView().findViewById(R.id.webview);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);
        bottomLayout = (ViewGroup) getView().findViewById(R.id.bottomLayout);
        // Stays hidden until updateView knows from mItem whether commenting is enabled.
        bottomLayout.setVisibility(View.GONE);
        mEditComment = (EditText) bottomLayout.findViewById(R.id.edit);
        AndroidkeyboardHeight.assistActivity(getActivity());
        ((BaseActivity) getActivity()).setOnInputMethodListener(this);

        // DOM storage and JavaScript let page scripts run; overview mode with a wide viewport fits
        // the page to the screen width; media may start without a user tap.
        WebSettings webSettings = webview.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webview.setWebViewClient(new WDWebViewClient());
        // Feeds load progress into the bar, which WDWebViewClient shows when a page starts and
        // hides when it finishes or fails.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                proOpenWeb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // mBrowser is created only once per fragment instance, so an existing browser keeps the
        // listener it was built with.
        if (mBrowser == null) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int nProgress) {
                }

                @Override
                public void OnUpdateDataFinish(int nRet) {
                    // A result that arrives after the view is gone is dropped, because everything
                    // below touches views.
                    if (getView() == null) {
                        return;
                    }
                    cancelWait();
                    // Codes 0 and 4 both count as success, but only when at least one item came
                    // back; the first item becomes mItem.
                    if ((nRet == 0 || nRet == 4) && mBrowser.size() > 0) {
                        mItem = (TBrowserItem) mBrowser.get(0);
                        // Courseware without a set ID takes the caller's course ID, so the onPause
                        // time report carries a course ID.
                        if (mItem instanceof TCoursewareItem && TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID())) {
                            ((TCoursewareItem) mItem).SetSetID(sCourseID);
                        }
                        // Only when the caller passed no URL is the item's URL formatted and
                        // loaded here; a caller's URL was already loaded right after the request
                        // was sent.
                        boolean urlFromItem = TextUtils.isEmpty(sUrl);
                        if (urlFromItem) {
                            sUrl = new CMGeneral().FormatUrlBySID(mItem.GetUrl());
                        }
                        // The caller's title wins; the item's title is used only when none was
                        // given.
                        sTitle = TextUtils.isEmpty(sTitle) ? mItem.GetTitle() : sTitle;
                        // For media and PDF types the fragment hands off and finishes, so
                        // updateView and the result message are skipped.
                        if (openByType(mItem.GetType())) {
                            return;
                        }
                        if (urlFromItem) {
                            loadUrl();
                        }
                    } else if (nRet == -17) {
                        // No-access result: shows the news or courseware message, picked by sFlag,
                        // in a dialog that cannot be cancelled; OK closes this fragment.
                        DialogUtils.createAlertDialog(getActivity()).setMessage("news".equalsIgnoreCase(sFlag) ? R.string.nopowernews : R.string.nopowercourseware).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
                    }
                    // Runs for every other outcome, failures included; with mItem still null it
                    // only refreshes the title.
                    updateView();
                    showCallbackMsg(nRet);
                }
            });
        }
        // Mode 1 with an ID fetches the item remotely and loads any URL the caller gave straight
        // away. Every other case builds the item from the arguments.
        if (nMode == 1 && !TextUtils.isEmpty(sId)) {
            startWait();
            if ("news".equalsIgnoreCase(sFlag)) {
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
            // No-op when sUrl is empty; in that case the finish listener loads the item's URL
            // later.
            loadUrl();
        } else {
            if ("news".equalsIgnoreCase(sFlag)) {
                mItem = new TBrowserItem();
            } else {
                // Courseware needs the course ID set on the item; news items have no such field.
                mItem = new TCoursewareItem();
                ((TCoursewareItem) mItem).SetSetID(sCourseID);
            }
            mItem.SetID(sId);
            mItem.SetModel(1);
            mItem.SetFlag(sFlag);
            mItem.SetUrl(sUrl);
            mItem.SetType(sType);
            mItem.SetTitle(sTitle);
            // An item without an ID is shown but never passed to mBrowser.Refresh.
            if (!TextUtils.isEmpty(sId)) {
                mBrowser.Refresh(mItem);
            }
            updateView();
            loadUrl();
        }
    }

    // 按id取到的课件不是网页时，转到对应的播放页面
    private boolean openByType(String type) {
        // The type match ignores case, so "Video/MP4" also goes to CMVideoUI. MP3 and PDF become
        // detail fragments, and any other type returns false so the page stays in the WebView.
        BaseFragment fragment = null;
        if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma") || type.equalsIgnoreCase("audio/aac") || type.equalsIgnoreCase("video/mp4")) {
            Intent intent = new Intent(getActivity(), CMVideoUI.class);
            intent.putExtra("url", sUrl);
            intent.putExtra("type", type);
            intent.putExtra("title", mItem.GetTitle());
            intent.putExtra("courseStateID", mItem.GetID());
            if (!TextUtils.isEmpty(sLevelID)) {
                intent.putExtra("levelid", sLevelID);
            }
            startActivity(intent);
        } else if (type.equalsIgnoreCase("audio/mp3")) {
            fragment = CMNewWareAudioFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID, type, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
        } else if (type.equalsIgnoreCase("application/pdf")) {
            fragment = CMNewPdfViewFragment.newInstance(mItem.GetID(), 1, sFlag, sCourseID, type, sUrl, mItem.GetTitle(), sLevelID, bFromTrain);
        } else {
            return false;
        }
        // Null in the video and audio branch, because that branch starts an activity instead of a
        // fragment.
        if (fragment != null) {
            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
        }
        // Reached only for a handled type; this fragment closes whether an activity or a fragment
        // replaced it.
        finish();
        return true;
    }

    private void loadUrl() {
        // An empty URL leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(sUrl)) {
            webview.loadUrl(sUrl);
        }
    }

    /**
     * Safe to call more than once: setOnClickListener replaces the earlier handlers instead of
     * adding to them, and the item listeners are simply set again.
     */
    private void updateView() {
        setTitle(sTitle);
        if (mItem == null) {
            return;
        }
        // Comment results go to commentListener and rating results to this fragment's OnRating.
        mItem.SetListener(commentListener, this);
        bottomLayout.setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
        updateCommentCount(mItem.GetCommentcount());
        bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comment field opens the soft keyboard on mEditComment.
                showSoftInputFromWindow(getActivity(), mEditComment);
            }
        });
        bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment list as a dialog with request code 1; onFragmentResult adds
                // any new comments it reports to the count.
                CMCommentFragment commentFragment = CMCommentFragment.newInstance(sTitle, mItem.GetID(), mItem.GetFlag(), "", mItem.GetEnablecomment());
                ((BaseActivity) getActivity()).startDialogFragmentForResult(commentFragment, 1, CMNewWmlFragment.this);
            }
        });
        // The star button shows only for courseware items, since news items are not rated here.
        bottomLayout.findViewById(R.id.commentStar).setVisibility(mItem instanceof TCoursewareItem ? View.VISIBLE : View.GONE);
        bottomLayout.findViewById(R.id.commentStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateStar(true);
            }
        });
        bottomLayout.findViewById(R.id.replaycomit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation. Input of only spaces trims to length 0
                // and gets the empty toast; 501 characters gets the over-limit toast with 500
                // filled in.
                String comment = mEditComment.getText().toString().trim();
                CMGlobal.HideIME(getActivity(), mEditComment);
                if (comment.length() == 0) {
                    toastShow(R.string.content_isempty);
                    return;
                }
                if (comment.length() > COMMENT_MAX) {
                    toastShow(getString(R.string.content_over, COMMENT_MAX));
                    return;
                }
                // The wait dialog appears only when the send was accepted; cancelling it cancels
                // the item's request, and the result otherwise arrives in commentListener.
                if (mItem.SendComment(comment, false)) {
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

    @Override
    public void updateCommentCount(int count) {
        ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(count));
    }

    /**
     * Handles the result of SendComment on the item.
     */
    IMCommon.IMUpdateDataListener commentListener = new IMCommon.IMUpdateDataListener() {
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
                // After a successful post, the item is refreshed and pushed into mBrowser, the
                // input is cleared, the reply panel is hidden and the count is redrawn.
                mItem.Refresh();
                mBrowser.Update(mItem);
                mEditComment.setText("");
                bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                updateCommentCount(mItem.GetCommentcount());
                toastShow(R.string.getrepalynull);
            } else {
                // On failure the message also carries the item's result data.
                showCallbackMsg(nRet, mItem.Get_sResult_Data());
            }
        }
    };

    /**
     * Called with the outcome of a rating started through rateStar.
     */
    @Override
    public void OnRating(int nRatedNum, int nRet) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (nRet == 0) {
            // On success the success string is placed in toastStr before showCallbackMsg runs.
            toastStr = getString(R.string.commit_star_success);
        } else if (mItem instanceof TCoursewareItem) {
            ((TCoursewareItem) mItem).SetMyStar("0");
        }
        rateStar(false);
        showCallbackMsg(nRet);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the comment dialog opened from commentBtn; other results and a missing
        // item are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && mItem != null) {
            // Adds the comments the dialog reports to the current count, for example 3 plus a
            // commentCount extra of 2 gives 5; a missing extra adds 0.
            mItem.SetCommentcount(mItem.GetCommentcount() + data.getIntExtra("commentCount", 0));
            mItem.Update();
            updateCommentCount(mItem.GetCommentcount());
        }
    }

    /**
     * Drives the progress bar and error view, and routes in-page links that contain "ulp" to
     * native screens.
     */
    public class WDWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            proOpenWeb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Finishing a page also dismisses the wait dialog from the ID request, which can
            // happen before mBrowser answers.
            cancelWait();
            proOpenWeb.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the web empty layout; its refresh goes to emptyRefresh, which reloads the
            // page.
            getEmptyLayout(EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching is case-insensitive. Any URL without "ulp" loads in the WebView as usual.
            String lower = url.toLowerCase(Locale.getDefault());
            if (!lower.contains("ulp")) {
                return false;
            }
            String id = url.substring(url.indexOf("=") + 1, url.contains("&") ? url.indexOf("&") : url.length());
            BaseFragment fragment;
            String cwid = Uri.parse(url).getQueryParameter("_cwid");
            // For a class link, a _cwid query parameter takes priority over the parsed ID.
            if (lower.contains("gotoclass")) {
                fragment = CMCourseInfoFragment.newInstance(-1, TextUtils.isEmpty(cwid) ? id : cwid, 1);
            } else if (lower.contains("gotocourseware")) {
                // Courseware and news links open a new instance of this fragment in mode 1, so the
                // item is fetched by ID.
                fragment = CMNewWmlFragment.newInstance(id, 1, "course", "", "", "", "", "", false, false);
            } else if (lower.contains("gotonews")) {
                fragment = CMNewWmlFragment.newInstance(id, 1, "news", "", "", "", "", "", false, false);
            } else {
                // Other "ulp" links are left to load normally.
                return false;
            }
            ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
            return true;
        }
    }

    @Override
    protected void emptyRefresh() {
        // Reloads the page first, then lets the base class handle its empty-view state.
        webview.reload();
        super.emptyRefresh();
    }

    @Override
    public boolean onBackPressed() {
        // Goes back through the page history first; returning false lets the activity handle back
        // once there is no history left.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    // 课件学习时长在离开页面时上报
    @Override
    public void onPause() {
        super.onPause();
        // Whole seconds since the last resume, rounded down: 59,900 ms gives 59. A stay under one
        // second gives 0 and sends nothing, and news items are never reported.
        int time = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        if (mItem instanceof TCoursewareItem && time > 0) {
            TReportCoursewareItem report = new TReportCoursewareItem();
            report.SetID(mItem.GetID());
            report.SetType("courseware");
            // The course ID comes from the item, which the finish listener may have filled from
            // sCourseID.
            report.SetCourseID(((TCoursewareItem) mItem).GetSetID());
            report.SetTime(time);
            if (!TextUtils.isEmpty(sLevelID)) {
                report.SetLevelID(sLevelID);
            }
            CMReportData.GetInstance().Report(report);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending item and browser requests and clears the item's listeners, so no result
        // reaches this fragment after its view is gone.
        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null, null);
        }
        if (mBrowser != null) {
            mBrowser.Cancel();
        }
        if (webview != null) {
            // The WebView is removed from its parent before destroy; setting it to null keeps
            // onBackPressed from using it afterwards.
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }
}
