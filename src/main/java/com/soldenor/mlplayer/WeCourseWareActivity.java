/*
 * Shows an authorization screen that either sends the user to log in or returns a data map to the
 * activity that started it for a result. onCreate reads the "iskicked" extra and, when it is true,
 * logs out with the SID cleared. onResume then sets the message and button text from whether a SID
 * is stored. The confirm button calls startLogin when the SID is empty; otherwise it returns
 * result code 3 with the map and finishes. Back returns the same code with no data.
 */
package com.soldenor.mlplayer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.wdxuexi.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WeCourseWareActivity extends BaseActivity implements View.OnClickListener{
	private Button confirm;
	private TextView messageView;
	private final int RESPONSE_WE_AUTHORIZATION = 3;
	private final int REQUEST_LOGIN = 4;
	private boolean isKicked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.we_course);
		setTitle(getString(R.string.we_author_title));
		Intent intent =getIntent();
		isKicked = intent.getBooleanExtra("iskicked", false);
		if(isKicked){
			//需要注销掉SID
			CMSettings.GetInstance().LogoutWithClearSid();
		}
		messageView = (TextView) findViewById(R.id.message);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}
	
	/**
	 * The argument is true when no SID is stored, as onResume passes it: the message is shown and
	 * the button offers login. Otherwise the message is hidden but keeps its layout space.
	 */
	public void changeInfo(boolean isLogin){
		if(isLogin){
			messageView.setText(R.string.we_logout);
			messageView.setVisibility(View.VISIBLE);
			confirm.setText(R.string.login);
		}else{
			messageView.setVisibility(View.INVISIBLE);
			confirm.setText(R.string.we_author_ok);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so coming back from the login screen with a new SID
		// switches the button to the confirm text.
		changeInfo(TextUtils.isEmpty(CMSettings.GetInstance().GetSID()));
	}
	public void startLogin(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("we_login", true);
		// Uses the first of up to 100 tasks whose base activity is in this package. A one-activity
		// task has its top activity relaunched, a kicked session has its base activity relaunched,
		// and any other case opens CMLoginUI. With no matching task, CMLoginUI starts in a new
		// task.
		List<RunningTaskInfo> runningTaskInfos = activityManager
		.getRunningTasks(100);
		for (RunningTaskInfo runningTaskInfo : runningTaskInfos) {
			if (runningTaskInfo.baseActivity.getPackageName()
					.equalsIgnoreCase(this.getPackageName())) {
				if (runningTaskInfo.numActivities == 1) {
					intent.setClassName(this.getPackageName(),
							runningTaskInfo.topActivity.getClassName());
				}else if(isKicked){
					intent.setClassName(this.getPackageName(),
							runningTaskInfo.baseActivity.getClassName());
				}
				else {
					intent.setClass(this, CMLoginUI.class);
				}
				startActivity(intent);
				return;
			}
		}
		intent.setClass(this, CMLoginUI.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Set before super finishes the activity, so the caller gets code 3 without the "message"
		// extra that a confirm would carry.
		setResult(RESPONSE_WE_AUTHORIZATION, null);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm:
				if(TextUtils.isEmpty(CMSettings.GetInstance().GetSID())){
					startLogin(this);
				}else{
					Intent i = new Intent();
					Map<String, String> map = CMGlobal.getInstance().createMapForWE();
					Bundle mBundle = new Bundle();
					// The map object must implement Serializable at runtime, or this cast throws
					// ClassCastException.
					mBundle.putSerializable("message", (Serializable) map);
					i.putExtras(mBundle);
					setResult(RESPONSE_WE_AUTHORIZATION, i);
					finish();
				}
				break;
	
			default:
				break;
		}	
	}
};
