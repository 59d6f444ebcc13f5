/*
 * Closes itself at once, first opening the login screen and clearing activities above it when no
 * user is logged in.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;

public class CMBringbackUI extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 未登录时跳转到登录界面
        if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
            Intent intent = new Intent();
            intent.setClass(this, CMLoginUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs in both cases, so this activity never stays on screen.
        this.finish();
    }

}
