/*
 * On each connectivity-change broadcast, recomputes the offline flag: true when CMGlobal's
 * CurrentType() returns 0 and false otherwise; other broadcast actions are ignored.
 */
package com.soldenor.mlplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMGeneral;

/**
 * 监听网络变化，更新离线状态
 */
public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        new CMGeneral().setOffline(CMGlobal.getInstance().CurrentType() == 0);
    }
}
