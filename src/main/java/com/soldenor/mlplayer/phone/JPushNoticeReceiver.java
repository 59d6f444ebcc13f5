/*
 * Handles JPush notification broadcasts. When a notification arrives, it clears the saved
 * pending-push state and adds the message to CMPushMsg. When a notification is opened, it marks
 * the message read, then either saves the command or runs it at once, depending on whether the app
 * is running and the user is logged in.
 */
package com.soldenor.mlplayer.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.business.CMPushMsg;
import com.soldenor.mlplayer.utils.LogUtils;

public class JPushNoticeReceiver extends BroadcastReceiver {
	String TAG = JPushNoticeReceiver.class
			.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e(TAG, "onReceive");
		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			LogUtils.e(TAG, "ACTION_NOTIFICATION_RECEIVED");
			
			// Records no pending push, with empty type and keys, before the new message is stored.
			Bundle isPush = new Bundle();
			isPush.putString(PushMessageUtils.CMDTYPE, "");
			isPush.putString(PushMessageUtils.CMDKEYS, "");
			PushMessageUtils.saveIsPush(false, isPush);
			
			Bundle input = PushMessageUtils.getBundleData(intent);
			if(input != null)
			{
				CMPushMsg.GetInstance().AddPushMsg(PushMessageUtils.GetPushItem(input));
			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Bundle bundle = PushMessageUtils.getBundleData(intent);
			LogUtils.e(TAG, "ACTION_NOTIFICATION_OPENED");
			if(bundle != null)
				CMPushMsg.GetInstance().SetMsgRead(bundle.getString(PushMessageUtils.CMDID));
			
			// A missing type, or one containing "sms", ends handling here, so such notifications
			// are only marked read.
			if(bundle.getString(PushMessageUtils.CMDTYPE) == null
					|| bundle.getString(PushMessageUtils.CMDTYPE).contains("sms"))
			{
				return;
			}
			
			if (!PushMessageUtils.isAppRun(context)) {
				//程序未运行
				PushMessageUtils.saveIsPush(true, bundle);
				Intent intentApp = new Intent();
				intentApp.setClass(context, CMLoginUI.class);
				// The new-task flag is required when starting an activity from a receiver's
				// context.
				intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentApp);
			} else {
				// The app is running but not logged in, so the command is saved rather than
				// handled; once logged in, it runs immediately.
				if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
					PushMessageUtils.saveIsPush(true, bundle);
				} else {
					PushMessageUtils.HandleCommand(bundle, context);
				}
			}
		} else
			LogUtils.e("info==>", "receive other message");
	}

}
