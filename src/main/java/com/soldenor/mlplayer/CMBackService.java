/*
 * Background service with two jobs, chosen by the start intent. An intent with extras comes from a
 * notification tap: the index it carries is looked up in the shared CMGetNewContent instance, and
 * by item type a browser item is opened, or an exam, exercise or survey fragment is handed to
 * DetailActivity through CMGlobal. An intent without extras starts two timers, one refreshing
 * content hourly and one stepping an index every 15 seconds. onDestroy stops both timers and
 * removes the notification.
 */
package com.soldenor.mlplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.wdxuexi.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMBackService extends Service {
	// 一小时
	private static final long UPDATE_INTERVAL = (60*60*1000);
	// 15秒
	private static final long SHOW_INTERVAL = (15*1000);
	private Timer mTimer = new Timer();
	private Timer mTimer2 = new Timer();
	/**
	 * Extra key names for the intent that carries a notification tap.
	 */
	public static final String cExtra = "CMGetNewContent";
	public static final String cIndex = "index";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
	public void onStart(Intent intent, int startId) {
		HandleCommand(intent);
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimer2 != null) {
			mTimer2.cancel();
			mTimer2 = null;
		}

		// The notification id is the app_name resource id, so the notification posted under that
		// id is cleared when the service stops.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancel the persistent notification.
        nm.cancel(R.string.app_name);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HandleCommand(intent);
		// A sticky restart delivers a null intent, which HandleCommand ignores, so the timers are
		// not scheduled again after a restart.
		return START_STICKY;
	}

    void HandleCommand(Intent mIntent) {
        if (mIntent == null)
            return;
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {// 点击Notificaion
            // A missing index key reads as 0.
            int index = bundle.getInt(cIndex);
            CMGetNewContent getnew = CMGetNewContent.GetInstance();
            int type = getnew.GetItemType(index);
            // Types 1 and 2 both open a browser item; any lookup that returns false ends handling
            // with nothing opened.
            if (type == 1
                    || type == 2) {
                TBrowserItem item = new TBrowserItem();
                if (!getnew.GetBrowserItem(index, item)) {
                    return;
                }
                CMGlobal.getInstance().NavgateItem(
                        this,
                        item, -1);
            } else if (type == 3) {
                TExamListItem item = new TExamListItem();
                if (!getnew.GetExamItem(index, item)) {
                    return;
                }
                // Mode 4 while the exam is unfinished and 5 once it is done: 3 of 10 answered
                // gives 4, while 10 of 10 gives 5.
                BaseFragment fragment = CMExamExerciseFragment.newInstance(
                        (item.GetCurrNumber() < item.GetTotalNumber()) ? 4 : 5,
                        item.GetID(), item.GetTitle(), 0, 0, item.GetCutScreen());
                this.PushFragmentToDetails(fragment);
            } else if (type == 4) {
                TExerciseListItem item = new TExerciseListItem();
                if (!getnew.GetExerciseItem(index, item)) {
                    return;
                }
                BaseFragment fragment = CMExamExerciseFragment.newInstance(1,
                        item.GetID(), item.GetTitle(), 0, 0, false);
                this.PushFragmentToDetails(fragment);
            } else if (type == 5) {
                TSurveyListItem item = new TSurveyListItem();
                if (!getnew.GetSurveyItem(index, item)) {
                    return;
                }
                BaseFragment fragment = CMSurveyFragment.newInstance(
                        item.GetID(), item.GetTitle());
                this.PushFragmentToDetails(fragment);
            }
        } else {//service调用
            // 开启定时器，开始每个小时来查询资源
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads start without a Looper. The task reruns on the same thread
                    // every hour, so it prepares one only when none exists, because a second
                    // Looper.prepare on a thread throws.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    CMGetNewContent.GetInstance().Update();

                }
            }, 0, UPDATE_INTERVAL);

            // Runs at once and then every 15 seconds. The index lives in this task, starts at -1
            // and wraps after the last item: with 3 items it goes 0, 1, 2, 0. A zero count leaves
            // it unchanged.
            mTimer2.scheduleAtFixedRate(new TimerTask() {
                int index = -1;
                @Override
                public void run() {
                    CMGetNewContent getnew = CMGetNewContent.GetInstance();
                    int count = getnew.GetItemCount();
                    String title = String.valueOf(count);
                    if(count>0) {
                        if(index < (count - 1)) {
                            index++;
                        }
                        else {
                            index =0;
                        }
                    }
                }
            }, 0, SHOW_INTERVAL);
		}

	}

    public void PushFragmentToDetails(BaseFragment mDetailFragment) {
        Intent mn = new Intent();
        mn.setClass(this, DetailActivity.class);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        mn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fragment is not put in the intent. It is kept in the shared CMGlobal field, set
        // before startActivity runs, and only its hash code travels as an extra.
        mn.putExtra("hash", mDetailFragment.hashCode());
        CMGlobal.getInstance().mDetailFragment = mDetailFragment;
        startActivity(mn);
    }
}
