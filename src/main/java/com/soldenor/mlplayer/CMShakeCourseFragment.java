/*
 * Shows the shake screen's result list. A shake plays a sound and a two-part split animation, and
 * 1.5 seconds later asks the list to refresh. The refresh runs a CMShake request through
 * ShakeAdapter, which holds the CMShake as its content handler and also receives its finish
 * callback. That callback hides the vibrater overlay and restarts shake detection. Detection is
 * stopped as soon as a shake is handled and is started again only in onResume or when a request
 * finishes, so shakes during a request are ignored; onPause and onDestroyView cancel the request
 * and stop detection.
 */
package com.soldenor.mlplayer;

import android.content.Context;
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
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

public class CMShakeCourseFragment extends BaseFragment{

    /**
     * Created once per fragment instance and kept across view recreation; it is the list adapter,
     * the list's refresh listener and the CMShake update listener.
     */
    private ShakeAdapter mShakeAdapter = null;
    private XRecyclerView mlistView= null;

    /**
     * Null until the first LoadData, which copies the adapter's content handler here so the
     * lifecycle methods and the delayed shake runnable can cancel or check it.
     */
    private CMShake cmshake= null;

    private ShakeListener mShakeListerner;

    private LinearLayout animone = null;
    private LinearLayout animtwo = null;
    /**
     * Overlay made visible when a shake is handled and hidden again in OnUpdateDataFinish.
     */
    private LinearLayout vibrater = null;
    /**
     * The down/up pair plays at the moment of the shake and the one/two pair 1 second later; only
     * mAnimation_one carries animListener, whose end hides both layouts.
     */
    private Animation mAnimation_down;
    private Animation mAnimation_two;
    private Animation mAnimation_up;
    private Animation mAnimation_one;

    public static CMShakeCourseFragment newInstance() {
        return new CMShakeCourseFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_shake_course, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.courseyao);
        setLeftBack();
        setMenu(0);

        // 初始化mShakeAdapter
        if(mShakeAdapter == null){
            // The null check keeps the existing adapter, and its CMShake, when the view is rebuilt
            // for the same fragment.
            mShakeAdapter = new ShakeAdapter(getActivity(), "");
        }
        mlistView = (XRecyclerView) getView().findViewById(R.id.list);
        mlistView.setmIXListViewListener(mShakeAdapter);
        mlistView.setAdapter(mShakeAdapter);
        mlistView.setRefreshEnable(false);
        // With nothing shown yet, a request is started at once, so results appear before any
        // shake.
        if (mlistView.getItemCount() <= 0) {
            mlistView.refreshData();
        }


        mAnimation_down= AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
        mAnimation_down.setFillAfter(false);
        mAnimation_up =AnimationUtils.loadAnimation(getActivity(),R.anim.y_translate_up);
        mAnimation_up.setFillAfter(false);
        mAnimation_one =AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
        mAnimation_one.setAnimationListener(animListener);
        mAnimation_one.setFillAfter(false);
        mAnimation_two=AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
        mAnimation_two.setFillAfter(false);

        // These views are looked up through the activity rather than getView(), so they must be
        // reachable in the activity's view hierarchy.
        animone = (LinearLayout)getActivity().findViewById(R.id.animation_one);
        animtwo = (LinearLayout)getActivity().findViewById(R.id.animation_two);
        vibrater = (LinearLayout)getActivity().findViewById(R.id.vibrater);

        // Detection is only configured here; it begins when onResume calls start().
        mShakeListerner = new ShakeListener(getActivity());
        mShakeListerner.setOnShakeListener(new Shake());
    }

    /**
     * hasMore is always false, so loads come only from onRefresh and emptyRefresh and the list
     * never pages.
     */
    private class ShakeAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener, XRecyclerView.IXListViewListener {


        /**
         * strkey is ignored.
         */
        public ShakeAdapter(Context ctx, String strkey) {
            super(ctx);
        }

        /**
         * Creates the CMShake lazily with this adapter as its listener, then mirrors it into the
         * outer cmshake field before requesting, so onPause can cancel an in-flight request.
         */
        public void LoadData(){

            if(mShakeAdapter.mContenthandler == null)
            {
                mShakeAdapter.mContenthandler = new CMShake((IMCommon.IMUpdateDataListener)this);
            }
            cmshake = (CMShake)mShakeAdapter.mContenthandler;
            cmshake.Request();
            notifyDataSetChanged();
        }


        @Override
        public void OnUpdateDataProgress(int cnt) {
        }

		/**
		 * Runs when the CMShake request ends; the getView() check stops the steps below from
		 * touching views after the page is gone.
		 */
		@Override
		public void OnUpdateDataFinish(int result) { 		
			
			// 页面已不存在时不再执行后面的程序
			if(getView() == null)
			{
				return;
			}
			cancelWait();
			
			// Hands the result code to the list so it leaves its loading state.
			mlistView.finishLoad(result);
			
			// 震动结束
			vibrater.setVisibility(View.GONE);
			// Restarts the detection that onShake stopped, allowing the next shake.
			mShakeListerner.start();
			
			mShakeAdapter.notifyDataSetChanged();
			showCallbackMsg(result);
		}

		@Override
		public boolean hasMore() {
			return false;
		}

		@Override
		public void onLoadMore() {
			
		}

		@Override
		public void onRefresh() {
			LoadData();
		}
    }
    
    /**
     * Loads again before the base class handles the empty-view refresh.
     */
    @Override
	protected void emptyRefresh() { 
    	mShakeAdapter.LoadData();
    	super.emptyRefresh();
    } 
    
    /**
     * Resumes shake detection and the adapter's scrolling; both are null-guarded because onResume
     * can run before they exist.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	if(mShakeListerner != null){
    		mShakeListerner.start();
    	}
    	if(mShakeAdapter != null)
    	{
    		mShakeAdapter.startScroll();
    	}

    }
    
    /**
     * Stops detection, cancels any running request and stops the adapter's scrolling while the
     * page is not in front.
     */
    @Override
	public void onPause() {
		super.onPause(); 
		if(mShakeListerner != null){
       		mShakeListerner.stop();
		}
		
		if(cmshake != null)
		{
			cmshake.Cancel();
		}
		
		if(mShakeAdapter != null){
	    	mShakeAdapter.cancelScroll();
		}
	}
    
    /**
     * The adapter is detached and mlistView nulled before super, so the delayed shake runnable
     * sees null and skips its refresh.
     */
    @Override
    public void onDestroyView() {
    	if(mlistView != null) { 
    		mlistView.setAdapter(null); 
        	mlistView = null;
    	}  
    	super.onDestroyView();
    	
    	if(cmshake != null)
		{
			cmshake.Cancel();
		}
		
		if(mShakeListerner != null){
    		mShakeListerner.stop();
		}
    }
    
    /**
     * The SoundPool and its sound are loaded when the object is built, which uses getActivity(),
     * so it must be constructed while the fragment is attached.
     */
    class Shake implements ShakeListener.OnShakeListener {  
    	
    	SoundPool pool = new SoundPool(10, 1, 6);    
    	int sourceid = pool.load(getActivity(), R.raw.glass, 0);  
    	
    	@Override
    	public boolean onShake() {    

    		// When offline, the shake is rejected with no sound, animation or request.
    		if(new CMGeneral().IsOffline()){ 
    			return false;
    		}
    		
			//开始震动和发出声音
    		mShakeListerner.stop();
    		
    		// Detection was stopped just above so further shakes don't stack; the sound plays at
    		// volume 0.1 on both channels, with no loop, at normal rate.
    		pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);   
    		
    	    // 播放动画
    		animone.clearAnimation();
    		animtwo.clearAnimation();
   		
    		// The overlay stays visible until OnUpdateDataFinish hides it.
    		vibrater.setVisibility(View.VISIBLE);

    		animone.setVisibility(View.VISIBLE);
    		animtwo.setVisibility(View.VISIBLE);
    		animone.startAnimation(mAnimation_down);
    		animtwo.startAnimation(mAnimation_up);
    		
    		// 延时1秒
    		new Handler().postDelayed(new Runnable() {  
                // Runs 1000 ms after the shake and switches to the second animation pair.
                public void run() { 
                	
                	animone.clearAnimation();
                	animtwo.clearAnimation(); 
                	
                	animone.startAnimation(mAnimation_one);
                	animtwo.startAnimation(mAnimation_two);
                	
                	//延时0.5秒获取数据
                	new Handler().postDelayed(new Runnable() {  
                        // Runs a further 500 ms later, 1.5 seconds after the shake; a request
                        // still running is cancelled instead of starting another, otherwise the
                        // list refresh starts a new one.
                        public void run() {   
                        	
                        	// mlistView is null once onDestroyView has run, which keeps this from
                        	// touching a destroyed list.
                        	if(cmshake != null && mShakeAdapter != null && mlistView != null)
                			{
                				if(cmshake.IsRunning()){ 
                					cmshake.Cancel();  
                				} else{  
                					mlistView.refreshData();
                				}	     				
                			}
                	    }
                	}, 500);
                }
            },1000);	        	
			return true;
    	}  
    }
    
	/**
	 * Attached only to mAnimation_one, so both layouts are hidden when that animation ends.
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
