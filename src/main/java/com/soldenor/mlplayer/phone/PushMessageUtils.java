/*
 * Converts between JPush intents, Bundles and app data objects for push handling. getBundleData
 * pulls cmdtype, cmdkeys, id and alert text out of a push intent. HandleCommand forwards such a
 * bundle to TransitionActivity, and GetPushItem and GetBundle turn it into a TPushItem and back
 * under the same four keys. Other helpers read manifest meta-data, check running tasks, save a
 * user id in default SharedPreferences, copy push flags into CMGetNewContent, and flatten survey
 * and exam list items into bundles with a common key set.
 */
package com.soldenor.mlplayer.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TPushItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageUtils {
	public static final String CMDKEYS = "cmdkeys";
	public static final String CMDTYPE = "cmdtype";
	public static final String CMDID = "cmdid";
	public static final String PUSHMSG = "pushmsg";
	public final static String PAGNAME = "com.soldenor.mlplayer.CMMainUI";
	public final static String PAGNAME_D = "com.soldenor.mlplayer.phone.DetailActivity";

	/**
	 * Returns null when either argument is null, the fixed package is not installed, it has no
	 * meta-data, or metaKey is missing from it.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String versionName = null;
		if (null == context || null == metaKey) {
			return versionName;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo("com.soldenor.learning.preview",
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				versionName = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static boolean isAppRun(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 running tasks and returns true on the first whose base activity belongs
		// to the fixed package name.
		for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
			if (info.baseActivity.getPackageName().equals(
					"com.soldenor.learning.preview")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取JPush推送的参数
	 * 
	 * @param intent
	 * @return
	 */
	public static Bundle getBundleData(Intent intent) {
		Bundle bundle = new Bundle();
		JSONObject json = null;
		// Without the extra JSON the bundle comes back empty, and the alert text is dropped as
		// well.
		String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
		String alert = intent.getStringExtra("cn.jpush.android.ALERT");
		try {
			if(extra != null)
			{
				json = new JSONObject(extra);
				// optString yields an empty string for a missing key, so every entry is present
				// once parsing succeeds; for example, extra {"cmdtype":"3"} gives cmdtype "3",
				// cmdkeys "" and cmdid "".
				bundle.putString(CMDTYPE, json.optString(CMDTYPE));
				bundle.putString(CMDKEYS, json.optString(CMDKEYS));
				// The JSON key is "id" while the bundle key is CMDID.
				bundle.putString(CMDID, json.optString("id"));
				bundle.putString(PUSHMSG, alert);
			}
		} catch (JSONException e) {
			// Malformed JSON fails in the JSONObject constructor, before any put, so the returned
			// bundle is empty.
			e.printStackTrace();
		}
		return bundle;
	}

	public static void saveParams(String msg, Context context) {
		// If msg is not JSON or lacks response_params.user_id, userId stays empty and that empty
		// string still overwrites the stored "user_id".
		String userId = "";

		try {
			JSONObject json = new JSONObject(msg);
			JSONObject paramsJson = new JSONObject(
					json.getJSONObject("response_params").toString());

			userId = paramsJson.getString("user_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		SharedPreferences _shareData = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = _shareData.edit();
		editor.putString("user_id", userId);
		// commit writes synchronously and blocks until the preference file is saved.
		editor.commit();
	}

	public static void saveIsPush(boolean isPush, Bundle bundle) {
		CMGetNewContent.GetInstance().Set_isPush(isPush);
		CMGetNewContent.GetInstance().Set_cmdtype(bundle.getString(PushMessageUtils.CMDTYPE));
		// The CMDKEYS value, not CMDID, is what reaches Set_cmdID.
		CMGetNewContent.GetInstance().Set_cmdID(bundle.getString(PushMessageUtils.CMDKEYS));
	}
	
	public static void HandleCommand(Bundle bundle, Context context)
	{
		if(bundle == null || context == null)
			return;
	
		String cmdTag = bundle.getString(PushMessageUtils.CMDTYPE);
		// Only a non-empty command type launches anything, so an empty bundle from getBundleData
		// is ignored.
		if(cmdTag != null && !cmdTag.equals(""))
		{
			Intent intent = new Intent();
			intent.setClass(context, TransitionActivity.class);
			// NEW_TASK is required to start an activity from a Context that is not an Activity,
			// such as a broadcast receiver.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle", bundle);
			context.startActivity(intent);
		}
	}

	public static Bundle TSurveyListItemToBundle(TSurveyListItem data) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPush", true);
		// Type 1 marks a survey; fields that surveys lack are filled with 0, "" or false so the
		// bundle carries the same keys as the exam bundle, which uses type 3.
		bundle.putInt("type", 1);
		bundle.putString("id", data.GetID());
		bundle.putString("title", data.GetTitle());
		bundle.putString("desc", data.GetDesc());
		bundle.putString("date", data.GetExpiredate());
		bundle.putString("category", "");
		bundle.putInt("vitecount", data.GetInvitecount());
		bundle.putInt("completecount", data.GetCompletecount());
		bundle.putInt("questioncount", 0);
		bundle.putInt("time", 0);
		bundle.putInt("fullmark", 0);
		bundle.putInt("passmark", 0);
		bundle.putBoolean("iscomplete", false);
		bundle.putString("url", "");
		return bundle;
	}

	/**
	 * Reads back only the six survey fields written by TSurveyListItemToBundle; a missing int key
	 * reads as 0.
	 */
	public static TSurveyListItem BundleToTSurveyListItem(Bundle bundle) {
		TSurveyListItem data = new TSurveyListItem();
		data.SetID(bundle.getString("id"));
		data.SetTitle(bundle.getString("title"));
		data.SetDesc(bundle.getString("desc"));
		data.SetExpiredate(bundle.getString("date"));
		data.SetInvitecount(bundle.getInt("vitecount"));
		data.SetCompletecount(bundle.getInt("completecount"));
		return data;
	}

	public static Bundle TExamListItemToBundle(TExamListItem data) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPush", true);
		bundle.putInt("type", 3);
		bundle.putString("id", data.GetID());
		bundle.putString("title", data.GetTitle());
		bundle.putString("desc", data.GetDesc());
		bundle.putString("date", data.GetPubdate());
		bundle.putString("category", data.GetCategory());
		bundle.putInt("vitecount", data.GetUsercompletecount());
		bundle.putInt("completecount", data.GetRequirecount());
		bundle.putInt("questioncount", data.GetQuestioncount());
		bundle.putInt("time", data.GetDuration());

		// parseInt throws NumberFormatException when the full or pass mark string is not a plain
		// integer, and the method then returns no bundle.
		bundle.putInt("fullmark", Integer.parseInt(data.GetFullmark()));
		bundle.putInt("passmark", Integer.parseInt(data.GetPassmark()));
		// True only when the current number equals the total, so 5 of 5 gives true and 4 of 5
		// gives false.
		bundle.putBoolean("iscomplete", data.GetCurrNumber() != data
				.GetTotalNumber() ? false : true);
		bundle.putString("url", data.GetRankurl());

		return bundle;
	}

	public static Bundle TQaListItemToBundle(TQAItem data) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPush", true);

		Bundle qaData = new Bundle();
		qaData.putString("qaimage", data.GetThumburl());
		qaData.putString("qaimagetwo", data.GetPic_url());
		qaData.putString("questionid", data.GetID());
		qaData.putString("questioner", data.GetQuestioner_username());
		qaData.putString("icon", data.GetQuestioner_icon());
		qaData.putString("name", data.GetQuestioner_fullname());
		qaData.putString("question", data.GetQuestion());
		qaData.putInt("pv", data.GetPV());
		qaData.putInt("count", data.GetAnswercount());
		qaData.putInt("value", data.GetValue());
		qaData.putString("pubdate", data.GetPubdate());
		qaData.putInt("attention", data.GetAttention());
		qaData.putString("category", data.GetQcategorytitle());

		return bundle;
	}
	
	public static TPushItem GetPushItem(Bundle data)
	{
		TPushItem item = new TPushItem();
		// A missing or empty CMDID falls back to the current time in milliseconds, so every item
		// gets some ID.
		item.SetID(TextUtils.isEmpty(data.getString(PushMessageUtils.CMDID)) ? String.valueOf(System.currentTimeMillis()) : data.getString(PushMessageUtils.CMDID));
		item.SetMsg(data.getString(PushMessageUtils.PUSHMSG) );
		item.SetType(data.getString(PushMessageUtils.CMDTYPE) );
		item.SetKey(data.getString(PushMessageUtils.CMDKEYS) );
		// The publish date is the time of this call, stored as a millisecond string.
		item.SetPubDate("" + System.currentTimeMillis());
		item.SetIsRead(false);
		return item;
	}
	
	/**
	 * Inverse of GetPushItem for the four push keys; the publish date and read flag are not
	 * carried.
	 */
	public static Bundle GetBundle(TPushItem item)
	{
		Bundle info = new Bundle();
		
		info.putString(PushMessageUtils.CMDTYPE, item.GetType());
		info.putString(PushMessageUtils.CMDKEYS, item.GetKey());
		info.putString(PushMessageUtils.CMDID, item.GetID());
		info.putString(PushMessageUtils.PUSHMSG, item.GetMsg());
		return info;
	}
}
