/*
 * Shows one web page in a Tencent X5 WebView inside a fragment, with two JavaScript bridges: one
 * logs the user out and one saves a screenshot. newInstance packs id, type, title and url into the
 * arguments, and onCreate reads them back. onActivityCreated then configures the WebView, installs
 * WDWebViewClient and mChromeClient, registers the bridges and loads the URL. The client drives
 * the progress bar, the error layout and history clearing. The chrome client handles titles,
 * geolocation prompts and full-screen video by swapping views in the WebView's parent.
 * captureScreenPicture runs one capture at a time, guarded by bEnableCapture, and keeps the bitmap
 * in a field until the save callback or onDestroy recycles it.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.ScreenShotUtils;
import com.soldenor.wdxuexi.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMCommonOpenUrlFragment extends BaseFragment {
    
    private WebView webview = null;
    /**
     * Read from the "id" argument in onCreate but not used anywhere else in this class.
     */
    private String sID = "";
    private String sUrl = "";
    private String sTitle = "";
    private String sType = "";
	private ProgressBar proOpenWeb = null;
    /**
     * Cleared while a capture is being saved, so repeated JavaScript calls are ignored until the
     * save callback sets it back.
     */
    private boolean  bEnableCapture = true;
    
    /**
     * The bundle keys here must match the ones onCreate reads; no value is checked at this point.
     */
    public static CMCommonOpenUrlFragment newInstance(String id, String type, String title, String url){

        CMCommonOpenUrlFragment frag = new CMCommonOpenUrlFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        b.putString("id", id);
        b.putString("type", type);
        frag.setArguments(b);

        return frag;
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // The URL read here is the one loaded, reloaded by emptyRefresh and matched in
        // onPageFinished.
        sUrl = getArguments().getString("url");
        if(!TextUtils.isEmpty(sUrl))
            sUrl = new StringBuilder(sUrl).append("&device=app").toString();
        sTitle = getArguments().getString("title");
        sType = getArguments().getString("type");
        sID = getArguments().getString("id");
    }
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        return inflater.inflate(R.layout.wmlparse, container, false);
    }
    
    @SuppressLint("SetJavaScriptEnabled") 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(emptyLayout != null)
            emptyLayout.setBackgroundResource(R.color.common_bg_light);
        setLeftBack();
        setMenu(0);
        setTitle(sTitle);
        
        // Looked up in the activity's whole view tree, while the progress bar is looked up only in
        // this fragment's view.
        webview =  (WebView) getActivity().findViewById(R.id.webview);
        proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);
        
        WebSettings webSettings = webview.getSettings();
        String ua = webSettings.getUserAgentString();
        // Append ".0" when the Android version in the user agent has no minor part
        Pattern av = Pattern.compile("(A|a)ndroid\\s+\\d+((\\.\\d)*)");
        Matcher m = av.matcher(ua); 
        // Example: for "Android 10; K", group(2) is empty, so every match is rewritten to "Android
        // 10.0"; "Android 9.1" has group(2) ".1" and is left as it is.
        if(m.find() && TextUtils.isEmpty(m.group(2))) {
            ua = m.replaceAll(m.group() + ".0");
            webSettings.setUserAgentString(ua);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);  
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true); 
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Software rendering is forced only below API 19; newer devices keep the default layer
        // type.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        webview.setWebViewClient(new WDWebViewClient());
        webview.setWebChromeClient(mChromeClient);
        // Exposed to page scripts as window.jsExit, so a page can call jsExit.exit() to trigger
        // CMGlobal's KickOut.
        Object jsExit = new Object() {
            
            @JavascriptInterface
            public void exit() {
                CMGlobal.getInstance().KickOut();
            }
        };
        webview.addJavascriptInterface(jsExit, "jsExit");
        
        Object jsCaptureScreen
        = new Object() {
            
            @JavascriptInterface
            public void captureScreen() {
                // Posted to the UI thread because captureScreenPicture reads the WebView and
                // updates the capture flag and bitmap field.
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        captureScreenPicture();
                    }
                });
            }
        };
        webview.addJavascriptInterface(jsCaptureScreen, "jsCaptureScreen");
        // LoadUrl repeats this empty check, so an empty URL simply leaves a blank page.
        if(!TextUtils.isEmpty(sUrl))
            LoadUrl(sUrl);
    }
    
    private void LoadUrl(String url)
    {
        if(url == null || url.length()<=0 )
            return ;
        webview.loadUrl(url);
    }
    
    @Override  
    public void onStop() {  
    	// Pauses only <audio> elements on the page, and must run before super.onStop() while the
    	// WebView still exists.
    	webview.loadUrl("javascript:var nodes = document.getElementsByTagName('audio');for (var i = 0; i < nodes.length; i++) nodes[i].pause()");  
        super.onStop(); 
    }
    
    @Override
    public void onPause(){
       super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	// Frees a capture whose save has not yet reported back; the save callbacks check
    	// isRecycled before recycling it.
    	if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;

    	super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached from its parent before destroy(). The null assignment afterwards
        // makes onBackPressed treat the page as gone.
        if(webview != null) {
            webview.stopLoading();
            webview.removeAllViews();
            ViewGroup parent = (ViewGroup)webview.getParent();
            if(parent != null)
                parent.removeView(webview);
            webview.resumeTimers();
            webview.destroy();
        }
        webview = null;
    }

	@Override
	protected void emptyRefresh() {
        // Reloads the original URL, including the device suffix, and hides the error layout that
        // onReceivedError showed.
        if(!TextUtils.isEmpty(sUrl))
            LoadUrl(sUrl);
        getEmptyLayout(EmptyType.Web).setVisibility(View.GONE);
		super.emptyRefresh();
	}

    private WebChromeClient mChromeClient = new WebChromeClient() {
    	@Override
    	public void onGeolocationPermissionsShowPrompt(String origin,
    			GeolocationPermissionsCallback callback) {
    		DialogUtils.askGeolocation(getActivity(), origin, callback);
    	}
    	
    	@Override  
        public void onReceivedTitle(WebView view, String title) {  
            super.onReceivedTitle(view, title);
            if(getView() == null) return;
            // A page title is used only when no title came in the arguments; onPageFinished
            // applies the same rule.
            if(TextUtils.isEmpty(sTitle))
                CMCommonOpenUrlFragment.this.setTitle(view.getTitle());
        }
    	
    	private View myView = null;
    	private IX5WebChromeClient.CustomViewCallback myCallback = null;

    	@Override
    	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback)
    	{
    		// If a custom view is already held, this call only tells the old callback it is hidden
    		// and returns, so the new view is not shown.
    		if ( myCallback != null ) {
    			myCallback.onCustomViewHidden();
    			myCallback = null;
    			return;
    		}

    		// Puts the full-screen view in the WebView's place in the same parent;
    		// onHideCustomView reverses the swap.
    		ViewGroup parent = (ViewGroup) webview.getParent();
    		parent.removeView(webview);
    		parent.addView(view);
    		myView = view;
    		myCallback = callback;
    		
    		mChromeClient = this;            
    	}
    	
    	@Override  
        public void onProgressChanged(WebView view, int newProgress) {
    	    // Only the value is set here; WDWebViewClient shows the bar when a page starts and
    	    // hides it when the page finishes or fails.
    	    proOpenWeb.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);  
        }  
    	
    	@Override
    	public void onHideCustomView()
    	{
    		// Does nothing unless a custom view is showing. Otherwise it hands the WebView back to
    		// the parent that held the custom view.
    		if ( myView != null ) {
    			if ( myCallback != null) {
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

    public class WDWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(getView() == null) return;
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
            
            // Clears history when the finished URL contains the start URL, e.g. with extra
            // parameters added. Going back from the start page then leaves the fragment instead of
            // returning to earlier pages.
            if(url.contains(sUrl))
                view.clearHistory();
            
            if(TextUtils.isEmpty(sTitle))
                CMCommonOpenUrlFragment.this.setTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the web error layout and stops the progress bar; emptyRefresh hides the layout
            // again and retries.
            getEmptyLayout(EmptyType.Web).setVisibility(View.VISIBLE);
            proOpenWeb.setProgress(0);
            proOpenWeb.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            proOpenWeb.setVisibility(View.VISIBLE);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView rather than passing it to
            // another app.
            return false;
        }
    }
    
    @Override  
    public boolean onBackPressed() {
        // Returns true while the WebView has history to consume the back press; false lets the
        // host handle it.
        if (webview != null && webview.canGoBack()) {
            getEmptyLayout(EmptyType.Web).setVisibility(View.GONE);
            webview.goBack();
            return true;
        }
        else
            return false;
    }
    
    /**
     * Holds the capture between captureScreenPicture and the save callback, so onDestroy can
     * recycle it if the save is still pending.
     */
    private Bitmap bitmap = null;
    
    public void captureScreenPicture(){
        if(!bEnableCapture) return;
        
        bEnableCapture = false;
        bitmap = ScreenShotUtils.captureWebView(webview);

        // When capture fails, the flag is reset at once so the page can try again.
        if(bitmap == null) {
            toastShow(getString(R.string.shot_screen_capture_fail));
            bEnableCapture = true;
        } else {
            ScreenShotUtils.saveBitmapToFile(getActivity(), bitmap, "screenCapture", new ScreenShotUtils.SaveBitmapCallback() {

                @Override
                public void onSuccess(File file, String path) {
                    if(getView() == null) return;
                    if(file != null)
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

                    toastShow(getString(R.string.shot_screen_capture_success));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                    bEnableCapture = true;
                }

                @Override
                public void onFail(Exception ex) {
                    // Failure cleanup matches the success path: the bitmap is recycled and the
                    // field cleared, and capture is enabled again.
                    toastShow(getString(R.string.shot_screen_capture_fail));
                    ex.printStackTrace();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                    bEnableCapture = true;
                }
            });
        }
    }
    
}
