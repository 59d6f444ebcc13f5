/*
 * Receives JPush SDK callbacks for custom messages, notification arrival, opening and dismissal,
 * notification action buttons, registration, connection state, commands, and tag, alias and
 * mobile-number operations. Every override first calls the superclass implementation and then only
 * logs the event through LogUtils at error level. None of them routes messages onward or changes
 * app state.
 */
package com.soldenor.mlplayer.phone;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.soldenor.mlplayer.utils.LogUtils;

public class PushMessageReceiver extends JPushMessageReceiver {
	/**
	 * Log tag shared by every callback in this receiver.
	 */
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		super.onMessage(context, customMessage);
		// The message is logged through its string form; no fields are extracted here.
		LogUtils.e(TAG, "[onMessage] " + customMessage);
	}

	@Override
	public void onNotifyMessageOpened(Context context,
									  NotificationMessage message) {
		super.onNotifyMessageOpened(context, message);
		LogUtils.e(TAG, "[onNotifyMessageOpened] " + message);
	}
	
	@Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        // The action extra is read from the intent's extras bundle under the SDK's action key;
        // getString returns null when that key is absent, which skips logging.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra != null) {
            LogUtils.e(TAG, "[onMultiActionClicked]" + nActionExtra);
        }
    }

	@Override
	public void onNotifyMessageArrived(Context context,
			NotificationMessage message) {
		super.onNotifyMessageArrived(context, message);
		LogUtils.e(TAG, "[onNotifyMessageArrived] " + message);
	}
	
	@Override
	public void onNotifyMessageDismiss(Context context,
			NotificationMessage message) {
		super.onNotifyMessageDismiss(context, message);
		LogUtils.e(TAG, "[onNotifyMessageDismiss] " + message);
	}
	
	@Override
	public void onRegister(Context context, String registrationId) {
		super.onRegister(context, registrationId);
		// The registration ID is only logged here, not stored.
		LogUtils.e(TAG, "[onRegister] " + registrationId);
	}

	@Override
	public void onConnected(Context context, boolean isConnected) {
		super.onConnected(context, isConnected);
		// isConnected is the connection state passed in by the SDK, logged as is.
		LogUtils.e(TAG, "[onConnected] " + isConnected);
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		super.onCommandResult(context, cmdMessage);
		LogUtils.e(TAG, "[onCommandResult] " + cmdMessage);
	}
	
	@Override
    public void onTagOperatorResult(Context context,JPushMessage jPushMessage) {
        //tag增删查改的操作会在此方法中回调结果。
        super.onTagOperatorResult(context, jPushMessage);
        // Only the callback name is logged; the result carried in jPushMessage is not inspected,
        // and the same holds for the check-tag, alias and mobile-number callbacks below.
        LogUtils.e(TAG, "onTagOperatorResult");
    }
    
    @Override
    public void onCheckTagOperatorResult(Context context,JPushMessage jPushMessage) {
        //查询某个tag与当前用户的绑定状态的操作会在此方法中回调结果。
        super.onCheckTagOperatorResult(context, jPushMessage);
        LogUtils.e(TAG, "onCheckTagOperatorResult");
    }
    
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        //alias相关的操作会在此方法中回调结果。
        super.onAliasOperatorResult(context, jPushMessage);
    	LogUtils.e(TAG, "onAliasOperatorResult");
    }
    
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        //设置手机号码的操作会在此方法中回调结果。
        super.onMobileNumberOperatorResult(context, jPushMessage);
    	LogUtils.e(TAG, "onMobileNumberOperatorResult");
    }
    
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
    	// source is logged as the raw integer supplied by the SDK.
    	LogUtils.e(TAG, "[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }
}
