package com.soldenor.mlplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.ui.FlowLayout;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.Locale;

public class CMCourseInfoDescFragment extends PageFragment
{
	/**
	 * Set directly by newInstance; while null, updateView leaves every view untouched.
	 */
	public TClassItem mItem = null; 
	FlowLayout tagCloudLayout = null;
	TextView textTagEmpty = null;
	TextView textDesc = null;
	TextView author = null;
	TextView coursetime = null;
	TextView publictime = null;
	TextView cridet = null;
	TextView publisher = null;
	WebView desWebview;
	TagAdapter tagAdapter = null;
	/**
	 * Split from the same item as tagIds, and read by index alongside it, so entry i of each
	 * belongs to the same tag.
	 */
	private String[] tagTitles = null;
	private String[] tagIds = null;
	ImageButton integralRuleTag;

	/**
	 * Caches the tag TextView on a recycled row so getView skips findViewById.
	 */
	public static class ViewHolder
	{
		TextView textView;
	}

	public static CMCourseInfoDescFragment newInstance(TClassItem item)
	{
		CMCourseInfoDescFragment f = new CMCourseInfoDescFragment();
		f.mItem = item;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View content = inflater.inflate(R.layout.ui_courseinfo_desc, container, false);
		return content;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here rather than in onCreateView, so updateView must not run before
		// this method.
		tagCloudLayout = (FlowLayout) getView().findViewById(R.id.tagLayout);
		textTagEmpty = (TextView) getView().findViewById(R.id.emptyText);
		textDesc = (TextView) getView().findViewById(R.id.desc);

		author = (TextView) getView().findViewById(R.id.author);
		coursetime = (TextView) getView().findViewById(R.id.coursetime);
		publictime = (TextView) getView().findViewById(R.id.publictime);
		cridet = (TextView) getView().findViewById(R.id.cridet);
		publisher = (TextView) getView().findViewById(R.id.publisher);
		// Hidden here, and updateView only sets its text, never shows it again.
		cridet.setVisibility(View.GONE);
		integralRuleTag = (ImageButton) getView().findViewById(R.id.integralRuleTag);

		desWebview = (WebView) getView().findViewById(R.id.desWebview);
		WebSettings setting = desWebview.getSettings();
		setting.setDomStorageEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(true);
     // 这句话设置播放时候是否需要用户操作，很重要
        setting.setMediaPlaybackRequiresUserGesture(false);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
    	setting.setSupportMultipleWindows(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The extension is non-null only when the X5 core is in use; the system WebView fallback
        // gets none of these video parameters.
        if (desWebview.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1

            desWebview.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
        
        // Before KitKat the WebView is drawn in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        	desWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        desWebview.setWebViewClient(new WDWebViewClient());
        desWebview.setWebChromeClient(mChromeClient);

		// Fills the views now that they are bound; mItem was already set by newInstance.
		updateView();
	}
	
	/**
	 * onShowCustomView and onHideCustomView share myView and myCallback so the fullscreen view can
	 * be undone in the same parent.
	 */
	private WebChromeClient mChromeClient = new WebChromeClient()
	{
	    private View myView = null;
        private IX5WebChromeClient.CustomViewCallback myCallback = null;
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissionsCallback callback)
        {
            // Permission is granted only when the origin matches the description page, and the
            // final false keeps the choice from being remembered.
            callback.invoke(origin, isDescriptionOrigin(origin), false);
        }
        
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // If a fullscreen callback is still stored, it is told the view is hidden and cleared,
            // and this request is not shown.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // The player view takes the WebView's place in the same parent; onHideCustomView puts
            // the WebView back.
            ViewGroup parent = (ViewGroup) desWebview.getParent();
            parent.removeView(desWebview);
            parent.addView(view);
            myView = view;
            myCallback = customViewCallback;
            
            mChromeClient = this;
        }
        
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
        
		@Override
        public void onHideCustomView() {
            // Only acts when a fullscreen view is showing, so a second call does nothing.
            if (myView != null) {

                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(desWebview);
                myView = null;
            }
        }
    };

	private boolean isDescriptionOrigin(String origin)
	{
		// Without a description URL no origin can match, so permission is refused.
		if (origin == null || mItem == null || TextUtils.isEmpty(mItem.GetDescriptionUrl()))
		{
			return false;
		}
		Uri page = Uri.parse(new CMGeneral().FormatUrlBySID(mItem.GetDescriptionUrl()));
		Uri requester = Uri.parse(origin);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requester.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(requester.getHost())
				&& page.getPort() == requester.getPort();
	}
	
	@Override
	public void onDestroy()
	{
		// Stops loading and detaches the WebView from its parent before destroy, then clears the
		// field.
		if(desWebview != null)
		{
			desWebview.setVisibility(View.GONE);
			desWebview.stopLoading();
			desWebview.removeAllViews();
	        ViewGroup vg = (ViewGroup)(desWebview.getParent());
	        if (vg != null)vg.removeView(desWebview);
	        desWebview.destroy();
	        desWebview = null;
		}

		super.onDestroy();
	}

	/**
	 * Redraws from the current mItem, and only once the fragment has a view, because updateView
	 * writes to the views bound in onActivityCreated.
	 */
	public void updateItem(TClassItem item)
	{
		if (getView() != null)
		{
			updateView();
		}
	}

	/**
	 * Writes every field of mItem into the views, rebuilds the tag arrays, and either loads the
	 * description URL or shows the empty text.
	 */
	private void updateView()
	{
		if (mItem == null)
		{
			return;
		}
		author.setText(getString(R.string.course_detail_author, mItem.GetAuthor()));
		cridet.setText(getString(R.string.course_detail_cridet, mItem.GetScore()));
		publisher.setText(getString(R.string.course_detail_publisher, mItem.GetPublishBy()));
		publisher.setVisibility(TextUtils.isEmpty(mItem.GetPublishBy()) ? View.GONE : View.VISIBLE);
		coursetime.setText(getString(R.string.course_detail_publicman, minToTime(mItem.GetSumPlayTime())));
		publictime.setText(getString(R.string.course_detail_publictime, mItem.GetPubdate()));
		// The rule button appears only when GetShowExcitation is nonzero; tapping it asks a
		// CMCourseInfoFragment parent to show the rules, and does nothing under any other parent.
		integralRuleTag.setVisibility(mItem.GetShowExcitation() == 0 ? View.GONE : View.VISIBLE);
		integralRuleTag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(getParentFragment() instanceof CMCourseInfoFragment){
                    CMCourseInfoFragment fragment =((CMCourseInfoFragment)getParentFragment());
                    fragment.showCourseIntegralRule();
				}

			}
		});
		// Titles and ids come as '|'-separated strings; "a|b" with "1|2" gives two tags, while an
		// empty or null title gives two empty arrays.
		if (mItem.GetMarkTitle() == null || mItem.GetMarkTitle().length() == 0)
		{
			tagTitles = new String[0];
			tagIds = new String[0];
		}
		else
		{
			tagTitles = mItem.GetMarkTitle().split("\\|");
			tagIds = mItem.GetMarkID().split("\\|");
		}
		// One adapter is reused across refreshes and reads the arrays through the outer fragment,
		// so notifyDataSetChanged is enough to show new tags.
		if (tagAdapter == null)
		{
			tagAdapter = new TagAdapter();
		}
		tagCloudLayout.setAdapter(tagAdapter);
		tagAdapter.notifyDataSetChanged();

		// Also covers mismatched arrays, since getCount then returns 0.
		if (tagAdapter.getCount() == 0)
		{
			textTagEmpty.setVisibility(View.VISIBLE);
		}
		else
		{
			textTagEmpty.setVisibility(View.GONE);
		}

		// 内容地址
        if (TextUtils.isEmpty(mItem.GetDescriptionUrl()))
        {
            textDesc.setVisibility(View.VISIBLE);
            desWebview.setVisibility(View.GONE);
            textDesc.setText(getString(R.string.justempty));
        }
        else
        {
            textDesc.setVisibility(View.GONE);
            desWebview.setVisibility(View.VISIBLE);
            
			CMGeneral general = new CMGeneral();
			String url = mItem.GetDescriptionUrl();

			// FormatUrlBySID rewrites the stored URL before loading; isDescriptionOrigin applies
			// the same rewrite so the origins compare alike.
			desWebview.loadUrl(general.FormatUrlBySID(url));
        }
	}

	public class TagAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// If titles and ids differ in length, for example "a|b" with "1", no tags are shown at
			// all, so no index can go past either array.
			return tagTitles.length == tagIds.length ? tagTitles.length : 0;
		}

		@Override
		public Object getItem(int i)
		{
			return tagTitles;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(final int i, View view, final ViewGroup viewGroup)
		{
			ViewHolder holder = null;
			if (view == null)
			{
				final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
				view = layoutInflater.inflate(R.layout.li_courseinfo_tag, viewGroup, false);
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.textView);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			// The click listener is set anew on each bind, so a recycled row opens the tag now at
			// index i.
			holder.textView.setText(tagTitles[i]);
			holder.textView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					TagCourseFragment fragment = TagCourseFragment.newInstance(tagTitles[i], tagIds[i]);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

				}
			});
			return view;
		}


	}

	/**
	 * Splits the count into three parts: 3725 gives sencond 5, then 62 leaves minut 2 and hour 1,
	 * so the hour, minute and second strings are joined in that order.
	 */
	private String minToTime(int minute)
	{
		int sencond = 0;
		int hour = 0;
		int minut = 0;
		if (minute < 60)
		{
			sencond = minute;
		}
		else
		{
			sencond = minute % 60;
			minute = minute / 60;
			if (minute < 60)
			{
				minut = minute;
			}
			else
			{
				minut = minute % 60;
				hour = minute / 60;
			}
		}
		StringBuilder builder = new StringBuilder();
		// Zero parts are left out, so an input of 0 returns an empty string and 60 gives only the
		// minute text.
		if (hour != 0)
		{
			builder.append(getString(R.string.course_detail_times_hours, hour));
		}
		if (minut != 0)
		{
			builder.append(getString(R.string.course_detail_times_minute, minut));
		}
		if (sencond != 0)
		{
			builder.append(getString(R.string.course_detail_times_sencond, sencond));
		}
		return builder.toString();
	}

	@Override
	protected void onSelected()
	{

	}
	
	@Override
    protected void setStatusBar()
    {
        // Nested under the course info fragment the bar is made translucent; on its own it takes
        // the white theme colour.
        if(getParentFragment() instanceof CMCourseInfoFragment){
            StatusBarUtil.setTranslucent(getActivity(), 0,false);
        }else{
            StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.theme_white));
        }

    }
	
	/**
	 * Ends the wait state when a page finishes, replaces the page body after a load error, and
	 * routes special links.
	 */
	public class WDWebViewClient extends WebViewClient 
	{
	    @Override
	    public void onPageFinished(WebView view, String url) 
	    {
	    	super.onPageFinished(view, url);
	    	cancelWait();
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
	    {
	        String textBody = "";
	        // Runs a javascript: URL that sets the document body to textBody in place of the
	        // failed content.
	        view.loadUrl("javascript:document.body.innerHTML=\"" + textBody + "\"");
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    {
	    	super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	//ulp://mlearning?cmd=gotoclass&_cwid=xxxx
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotoclass")){
	    		String sid;
	    		String cwid = Uri.parse(url).getQueryParameter("_cwid");
	    		if (!TextUtils.isEmpty(cwid)){
	    			sid = cwid;
	    		}else if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
	    		// Opens another course info page for the id, pushed on top of the details stack.
	    		CMCourseInfoFragment courseinfo = CMCourseInfoFragment.newInstance(-1, sid, 1);
	    		((BaseActivity) getActivity()).PushFragmentToDetails(courseinfo);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotocourseware")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
	    		// Pushed with PushFragmentToDetailsWithPopAll, as are the news, survey, exam,
	    		// exercise and Q&A targets, unlike the class and tag targets.
	    		CMNewWmlFragment newWmlInfo = CMNewWmlFragment.newInstance(sid, 1, "course", "", "", "", "", "", false, false);
	            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(newWmlInfo);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotonews")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
	    		CMNewWmlFragment newWmlInfo = CMNewWmlFragment.newInstance(sid, 1, "news", "", "", "", "", "", false, false);
	            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(newWmlInfo);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotosurvey")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
    			// The shared survey item in CMGlobal is cleared before the survey opens.
    			CMGlobal.getInstance().mExamExeciseUIData.surveyitem = null;
	    		CMSurveyMedelFragment paperModel = CMSurveyMedelFragment.newInstance(1, 1, sid, null);
				((BaseActivity) CMCourseInfoDescFragment.this.getActivity()).PushFragmentToDetailsWithPopAll(paperModel);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotoexam")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
    			// The shared exam list and item are cleared before the exam opens; the second
    			// number passed to CMSurveyMedelFragment is 1 for survey, 3 for exam and 2 for
    			// exercise.
    			CMGlobal.getInstance().mExamExeciseUIData.examelist = null;
                CMGlobal.getInstance().mExamExeciseUIData.examitem = null;
	    		CMSurveyMedelFragment paperModel = CMSurveyMedelFragment.newInstance(1, 3, sid, null);
				((BaseActivity) CMCourseInfoDescFragment.this.getActivity()).PushFragmentToDetailsWithPopAll(paperModel);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotoexercise")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
    			CMGlobal.getInstance().mExamExeciseUIData.exexiselist = null;
                CMGlobal.getInstance().mExamExeciseUIData.exciseitem = null;
	    		CMSurveyMedelFragment paperModel = CMSurveyMedelFragment.newInstance(1, 2, sid, null);
				((BaseActivity) CMCourseInfoDescFragment.this.getActivity()).PushFragmentToDetailsWithPopAll(paperModel);
	    		
	    		return true;
	    	}
	    	
	    	if (url.toLowerCase(Locale.getDefault()).contains("ulp://") && url.toLowerCase(Locale.getDefault()).contains("gotoqa")){
	    		String sid;
	    		if (url.contains("&")){
	    			sid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
	    		}else{
	    			sid = url.substring(url.indexOf("=") + 1, url.length());
	    		}
	    		
    			// The shared Q&A item is cleared before the question detail opens.
    			CMGlobal.getInstance().mQaUIData.item = null;
                CMQDetailFragment qAPaperInfo = CMQDetailFragment.newInstance(sid);
                ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(qAPaperInfo);
	    		
	    		return true;
	    	}
	    	
	    	// Any other link is left to the WebView unless it holds the course-ware flag or "3mv"
	    	// or "mp4".
	    	if (!url.toLowerCase(Locale.getDefault()).contains("flag=course&_cwid=") && !url.toLowerCase(Locale.getDefault()).contains("3mv") && !url.toLowerCase(Locale.getDefault()).contains("mp4"))
	    	{
	    		return false;
	    	}
	    	
	    	Intent intent = new Intent();
			intent.setClass(CMCourseInfoDescFragment.this.getActivity(), CMVideoUI.class);
			intent.putExtra("url", url);
			intent.putExtra("type", "video/3mv");
			// The state id joins the course id with the text after the URL's last '/', for example
			// course 12 and .../v/a.mp4 give "12a.mp4".
			intent.putExtra("courseStateID", mItem.GetID() + url.substring(url.lastIndexOf("/") + 1));
			intent.putExtra("title", mItem == null ? "" : mItem.GetTitle());
			startActivity(intent);
			return true;
	    }
	}
}
