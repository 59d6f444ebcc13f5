/*
 * Shows a page in the Tencent X5 WebView, taking its URL and title from intent extras. A user who
 * is not logged in is sent back to login before any view setup. On newer platforms, hardware
 * acceleration is switched on through a window flag looked up by reflection. A custom client keeps
 * every followed link inside the same view.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.wdxuexi.R;

import java.lang.reflect.Field;

public class CMFlashUI extends BaseActivity {
	/**
	 * These are the intent extra keys onCreate reads for the URL and the title.
	 */
	public static final String cUrl = "com.soldenor.mlplayer.CMWmlUI.url";
	public static final String cTitle = "com.soldenor.mlplayer.CMWmlUI.title";
	public static final String cType = "com.soldenor.mlplayer.CMWmlUI.type";
	private WebView	webview = null;

	View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	};
	
	View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
		
	};
	
	/**
	 * Swallows touches while fragments sit on the back stack, so the page beneath does not react
	 * to them.
	 */
	View.OnTouchListener webviewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if ( getSupportFragmentManager().getBackStackEntryCount() >0) {
				return true;
			}
			return false;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.ui_flash);
		// Returning early leaves webview null, which is why onDestroy checks it.
		if ( !CMGlobal.getInstance().mLoginUIData.mblogin )
		{
			CMGlobal.getInstance().BackToLogin(this);
			return;
		}		
		
		webview = (WebView)findViewById(R.id.webview);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		
		
		setTitle( getIntent().getStringExtra(cTitle) );
		setLeftBack();
		// The SDK string is parsed as an integer; if the reflection lookup fails, the preset flag
		// is applied unchanged.
		if ( Integer.valueOf(android.os.Build.VERSION.SDK ) >= 11 ) {
			///////硬件加速 3.0以上
	       
			int flag = 0x1000000;
			try
	        { 
				Field field = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED" ); 

				try { 
					field.setAccessible(true); 
					flag = field.getInt(null); 
				} catch (IllegalArgumentException e) { 
					e.printStackTrace(); 
				} catch (IllegalAccessException e) { 
					e.printStackTrace(); 
				} 

			}
		    catch (SecurityException e) 
			{ 
		    	e.printStackTrace();		   	
			}
		    catch (NoSuchFieldException e) 
			{
		    	e.printStackTrace();		   	
			}
		    
		    
		    // Passing the same value as flags and mask sets only those bits.
		    getWindow().setFlags( flag , flag );
		}
		
		webview.getSettings().setJavaScriptEnabled(true);
		
		
		webview.setWebViewClient(new WDWebViewClient()); 
		
		webview.setOnTouchListener(webviewTouchListener);
		LoadUrl( getIntent().getStringExtra(cUrl) );
		
	}
	
	protected void onDestroy () {
		
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}
	
	
	final class WDWebViewClient extends WebViewClient 
	{   
	    
	    /**
	     * Loads every clicked link in this view and returns true so the default handling is
	     * skipped.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {   
	        view.loadUrl(url);   
	        return true;   
	    }   
	}   
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * A null or empty URL is ignored and nothing loads.
	 */
	public void LoadUrl(String url) {
    	if ((url != null) && (url.length() > 0) )
    		webview.loadUrl(url);
    }
}
