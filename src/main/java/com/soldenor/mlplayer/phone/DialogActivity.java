/*
 * Like DetailActivity, displays the fragment stored in CMGlobal's mDetailFragment, but decides
 * access from the "name" intent extra rather than the fragment's own class. A user who is not
 * logged in passes only for the two named screens; failing that check calls BackToLogin without
 * finishing this activity. A right fling closes it with a slide-out animation.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMFindPasswordFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMServiceAndSupportFragment;
import com.soldenor.mlplayer.ui.FrameLayoutCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.OnFlingListener;
import com.soldenor.mlplayer.ui.RelativeLayoutCustom;
import com.soldenor.wdxuexi.R;

public class DialogActivity extends BaseActivity implements OnFlingListener{

	public static final String NAME = "name";
	private BaseFragment fragment;
	private boolean mCheckFlingView = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String name = getIntent().getStringExtra(NAME);
		
		if(CMGlobal.getInstance().mLoginUIData.mblogin
				|| name.equals(
						CMServiceAndSupportFragment.class.getName()) || name.equals(CMFindPasswordFragment.class.getName()))
		{
			if (savedInstanceState == null)
			{
				// fragment is assigned only on first creation, so after recreation it stays null
				// and back presses fall through to the default handling.
				fragment = CMGlobal.getInstance().mDetailFragment;
				if(fragment.hashCode() == getIntent().getIntExtra("hash", 0))
				{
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
		}
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) { return false;} 

	public void onResume()
	{
		super.onResume();
		// Runs the container lookup and listener wiring once per instance, whether or not the view
		// exists.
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
			// Called right after finish so the exit plays the left-in and right-out slide instead
			// of the default transition.
			CMGlobal.overridePendingTransition(this, R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (fragment != null) 
		{
			if (fragment.onBackPressed())
			{
				return;
			}
		}
		super.onBackPressed();
	}
}
