/*
 * Dialog in the FullHeightDialog style that shows the given view centred and closes on an outside
 * tap; optionally it spans the screen width less padding_normal on each side.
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
 * 居中显示的对话框
 */
public class DialogCenterUtils extends Dialog {

    public DialogCenterUtils(Context context, View contentView) {
        this(context, contentView, false);
    }

    /**
     * @param fullWidth 是否与屏幕同宽（两侧留边距）
     */
    public DialogCenterUtils(Context context, View contentView, boolean fullWidth) {
        super(context, R.style.FullHeightDialog);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        if (fullWidth) {
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.padding_normal);
            // For example, a 1080 px wide screen with a 48 px margin gives a 984 px wide dialog
            // whose height wraps its content; without fullWidth the window keeps its default
            // width.
            window.setLayout(context.getResources().getDisplayMetrics().widthPixels - margin * 2,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
