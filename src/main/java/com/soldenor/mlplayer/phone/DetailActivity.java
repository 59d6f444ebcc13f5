/*
 * Shows a fragment handed over through the CMGlobal singleton's mDetailFragment as this activity's
 * whole content. onCreate admits it only when the user is logged in or the fragment is one of a
 * fixed set of account, loading and support screens, and only when its hashCode matches the "hash"
 * intent extra. Otherwise the activity finishes, and it sends the user to login first if the login
 * check failed. onResume wires a flingcontainer view, when present, to OnFling, and back presses
 * go to the fragment first.
 */
package com.soldenor.mlplayer.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMFindPasswordFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLoadingFragment;
import com.soldenor.mlplayer.CMModifyPasswordFragment;
import com.soldenor.mlplayer.CMRetrievePwdBySMSFragment;
import com.soldenor.mlplayer.CMSMSRetrievePasswordFragment;
import com.soldenor.mlplayer.CMServiceAndSupportFragment;
import com.soldenor.mlplayer.ui.FrameLayoutCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.OnFlingListener;
import com.soldenor.mlplayer.ui.RelativeLayoutCustom;
import com.soldenor.wdxuexi.R;

/**
 * Hosts the detail fragment stored in CMGlobal.
 */
public class DetailActivity extends BaseActivity implements OnFlingListener {
	private BaseFragment fragment;
	private boolean mCheckFlingView = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = CMGlobal.getInstance().mDetailFragment;
		// Class names are compared exactly, so a subclass of a listed fragment does not pass
		// without login.
		if(fragment != null
				&& (CMGlobal.getInstance().mLoginUIData.mblogin
						|| fragment.getClass().getName()
							.equals(CMServiceAndSupportFragment.class.getName())
							|| fragment.getClass().getName().equals(
										CMFindPasswordFragment.class.getName())
							|| fragment.getClass().getName()
									.equals(CMModifyPasswordFragment.class.getName())
									|| fragment.getClass().getName()
									.equals(CMRetrievePwdBySMSFragment.class.getName())
									|| fragment.getClass().getName()
									.equals(CMSMSRetrievePasswordFragment.class.getName())
									|| fragment.getClass().getName()
									.equals(CMLoadingFragment.class.getName())))
        {
			// savedInstanceState is non-null when the activity is recreated; that path does not
			// re-add the fragment and closes instead.
			if (savedInstanceState == null)
			{
				// The "hash" extra defaults to 0 when absent, so a launch without it finishes
				// unless the fragment's hashCode happens to be 0; a global fragment left over from
				// an earlier launch also fails this match.
				if(fragment.hashCode() == getIntent().getIntExtra("hash", 0))
				{
					// During initial setup, plug in the details fragment. 
					getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
				}
				else
				{
					finish();
				}
			}
			else
			{
				
			Toast.makeText(this, "DetailActivity no branch ",
					Toast.LENGTH_LONG).show();
			finish();
			}
		}
		else
		{
			CMGlobal.getInstance().BackToLogin(this);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void setStatusBar() {
        super.setStatusBar();
    }
	
	/**
	 * Returning false leaves touch events unconsumed by the activity.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) { return false;} 
	
	public void onResume()
	{
		super.onResume();
		// The flag is set even when no container is found, so the lookup runs once per activity
		// instance.
		if(!mCheckFlingView)
		{
			View v = getWindow().getDecorView();
			v = v.findViewById(R.id.flingcontainer);
			if (v != null)
			{
				if (v instanceof LinearLayoutCustom)
				{
					((LinearLayoutCustom)v).setOnFlingListener(this);
				}
				else if (v instanceof FrameLayoutCustom)
				{
					((FrameLayoutCustom)v).setOnFlingListener(this);
				}
				else if (v instanceof RelativeLayoutCustom)
				{
					((RelativeLayoutCustom)v).setOnFlingListener(this);
				}
			}
			mCheckFlingView = true;
		}
	}

	@Override
	public void OnFling(int index)
	{
		// 2: fling to the right closes the page
		if (index == 2)
		{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The fragment gets first refusal; returning true from its onBackPressed keeps the
		// activity open.
		if (fragment != null) 
		{
			if (fragment.onBackPressed()) 
				return;
		}
		super.onBackPressed();
	}
}
