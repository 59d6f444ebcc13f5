/*
 * Dialog in the FullHeightDialog style pinned to the top of the screen, full width and as tall as
 * its content, and closed by an outside tap.
 */
package com.soldenor.mlplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldenor.wdxuexi.R;

/**
 * 从顶部弹出、与屏幕同宽的对话框
 */
public class DialogTopUtils extends Dialog {

    public DialogTopUtils(Context context, View contentView) {
        super(context, R.style.FullHeightDialog);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        // Setting the layout after setContentView overrides the window's default size so the view
        // spans the screen width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
