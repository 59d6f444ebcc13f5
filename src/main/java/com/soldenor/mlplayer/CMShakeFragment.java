/*
 * Entry screen for shaking. A shake plays a sound and a split animation, then 1.5 seconds later
 * pushes CMShakeCourseFragment onto the activity's details stack. The title comes from the
 * optional "title" argument, falling back to a string resource. The fragment is also the CMShake
 * listener. When a request finishes with result 0 or 4, it opens the first item or shows a toast
 * when there is none. Detection starts in onResume and stops in onPause, onStop and when a shake
 * is handled.
 */
package com.soldenor.mlplayer;

import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMShake;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

/** 摇一摇 */
public class CMShakeFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{

	private ShakeListener mShakeListerner; 
	
	/**
	 * Built when the fragment is constructed, with the fragment as listener; onPause cancels it.
	 */
	CMShake cmshake = new CMShake(this);

	private LinearLayout animone;
	private LinearLayout animtwo; 
	
	private Animation mAnimation_down;
	private Animation mAnimation_two;
	private Animation mAnimation_up;
	private Animation mAnimation_one;
	
	/**
	 * The bundle may hold a "title" string; a null bundle is allowed and leaves the default title.
	 */
	public static CMShakeFragment newInstance(Bundle bd) {
		CMShakeFragment cmview = new CMShakeFragment();
		cmview.setArguments(bd);
		return cmview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_mcmshake, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		String title=null;
		if(getArguments()!=null){
			title = getArguments().getString("title");
		}
		// A missing or empty title falls back to the ymove string resource.
		if(title==null||title.length()==0){
			setTitle(R.string.ymove);
		}else
			setTitle(title);
        setLeftBack();
        setMenu(0);

		mAnimation_down= AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
		mAnimation_down.setFillAfter(false);
		mAnimation_up =AnimationUtils.loadAnimation(getActivity(),R.anim.y_translate_up);
		mAnimation_up.setFillAfter(false);
		mAnimation_one =AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
		mAnimation_one.setAnimationListener(animListener);
		mAnimation_one.setFillAfter(false);
		mAnimation_two=AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
		mAnimation_two.setFillAfter(false);
		
		// Unlike the course page, these are looked up in the fragment's own view.
		animone = (LinearLayout) getView().findViewById(R.id.animation_one);
		animtwo = (LinearLayout) getView().findViewById(R.id.animation_two);
		
        new CMGeneral();
    	mShakeListerner = new ShakeListener(getActivity()); 
    	mShakeListerner.setOnShakeListener(new Shake());
	}
	
	/**
	 * Stops detection and cancels any CMShake request when the page leaves the foreground.
	 */
	@Override 
	public void onPause() {
		super.onPause(); 
		if(mShakeListerner != null){
       		mShakeListerner.stop();
		}
		
		if(cmshake != null){
			cmshake.Cancel();
		}
	}
	
	/**
	 * Starts detection again, including when returning from the course page that a shake pushed.
	 */
	@Override
	public void onResume() {
		super.onResume();  
    	if(mShakeListerner != null){
    		mShakeListerner.start();
    	}
	} 
	@Override
	public void onStop() {
		super.onStop(); 
    	if(mShakeListerner != null){
    		mShakeListerner.stop();
    	}
	}

	@Override
	public void OnUpdateDataProgress(int cnt) {
	}
	/**
	 * Only results 0 and 4 navigate; every result still goes to showCallbackMsg.
	 */
	@Override
	public void OnUpdateDataFinish(int result) {
		if(result == 0 || result == 4)
        {
			// Item 0 is the first result; when it is null a toast is shown instead of navigating.
			TBrowserItem item = (TBrowserItem) cmshake.get(0);
			mShakeListerner.stop();
			if(item!=null){
				CMGlobal.getInstance().NavgateItem(getActivity(), item, -2);
			}else{
				toastShow(R.string.courseyaop);
			}
        }
		showCallbackMsg(result);
	}
	
	/**
	 * The sound is loaded at construction through getActivity(), so this must be created while
	 * attached.
	 */
	class Shake implements ShakeListener.OnShakeListener {  
    	
    	SoundPool pool = new SoundPool(10, 1, 6);    
    	int sourceid = pool.load(getActivity(), R.raw.glass, 0);    
    	
    	@Override
    	public boolean onShake() {  
    		// When offline, the shake is rejected with no sound or animation.
    		if(new CMGeneral().IsOffline()){ 
    			return false;
    		}
    		
			//开始震动和发出声音
    		mShakeListerner.stop();
	    	pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);   
	    	
    		mShakeListerner.stop();
	    	pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);   
	    	
    	    // 播放动画
    		animone.clearAnimation();
    		animtwo.clearAnimation(); 

    		animone.setVisibility(View.VISIBLE);
    		animtwo.setVisibility(View.VISIBLE); 
    		animone.startAnimation(mAnimation_down);
    		animtwo.startAnimation(mAnimation_up);
    		
    		// After 1000 ms the second animation pair plays; the getView() check skips it if the
    		// page was left within that second.
    		new Handler().postDelayed(new Runnable() {  
                public void run() {
                	
                	
                	if(getView() == null)
                	{
                		return;
                	}
                	
                	animone.clearAnimation();
                	animtwo.clearAnimation(); 
                	
                	animone.startAnimation(mAnimation_one);
                	animtwo.startAnimation(mAnimation_two);
                	// 延时0.5秒打开摇一摇课程页
                	new Handler().postDelayed(new Runnable() {  
                        // A further 500 ms later the course page is pushed; the cast needs the
                        // host activity to be a BaseActivity.
                        public void run() {  
                        	
                        	if(getView() == null)
                        	{
                        		return;
                        	}
                        	 
                        	CMShakeCourseFragment cmshakecourse = CMShakeCourseFragment.newInstance();
                        	((BaseActivity) getActivity()).PushFragmentToDetails((CMShakeCourseFragment) cmshakecourse);
                	    }
                	}, 500);
                }
            },1000);	
	    	
    		return true;
    	}  
    }
	
	/**
	 * Only mAnimation_one carries this, and its end hides both layouts.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener() {

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			animone.setVisibility(View.GONE);
			animtwo.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void setStatusBar() {
		// Makes the status bar translucent for this page.
		StatusBarUtil.setTranslucent(getActivity());;
	}
	
}
