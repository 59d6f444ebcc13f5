/*
 * Inflates views for the chat's add panels: getAddPic uses ui_bottom_forum_add_pic and
 * getAddReward uses pop_qa. Passing false gives each view root's layout params without attaching
 * it, so the caller adds it.
 */
package com.soldenor.mlplayer.hudong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.wdxuexi.R;

public class CMChatAddUtils {

    public static View getAddPic(Context context, ViewGroup root) {

        return LayoutInflater.from(context).inflate(R.layout.ui_bottom_forum_add_pic, root, false);
    }
    public static View getAddReward(Context context, ViewGroup root) {

        return LayoutInflater.from(context).inflate(R.layout.pop_qa, root, false);
    }
}
