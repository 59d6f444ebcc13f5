/*
 * Finishes at once without showing anything, returning RESULT_OK only when the intent's "sid"
 * extra matches the stored session ID (ignoring case), and result code 3 otherwise.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldenor.mlplayer.business.CMSettings;

public class WeForUploadActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent =getIntent();
		String sid = intent.getStringExtra("sid");
		// A missing or empty sid gets the same code 3 as a mismatched one, so the caller cannot
		// tell the two cases apart.
		if(TextUtils.isEmpty(sid)){
			setResult(3);
		}else{
			if(!sid.equalsIgnoreCase(CMSettings.GetInstance().GetSID())){
				setResult(3);
			}else{
				setResult(RESULT_OK);
			}
		}
		finish();
	}

}
