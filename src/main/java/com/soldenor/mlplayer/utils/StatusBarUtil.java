/*
 * Changes an activity's status bar through window flags and decor system UI flags, and reads bar
 * heights and the screen width. setTranslucent lays content under a tinted bar, and setColor
 * removes that layout and paints a solid bar. StatusBarLightMode only toggles dark icons, so it
 * can follow either one. Nothing changes below Android 5.0, or below 6.0 for light mode.
 */
package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：沉浸式、颜色、文字颜色及各种栏的高度
 */
public class StatusBarUtil {

    /**
     * Alpha is out of 255, so the default bar is black at about 44% opacity.
     */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    public static void setTranslucent(Activity activity) {
        setTranslucent(activity, DEFAULT_STATUS_BAR_ALPHA);
    }

    /**
     * 内容延伸到状态栏下，状态栏为半透明黑色
     *
     * @param statusBarAlpha 0~255，0为全透明
     */
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag would override the custom color, and setStatusBarColor has no
        // effect without the system bar background flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Existing flags are kept and the layout flags are added, so content draws beneath the bar
        // while its insets stay stable as the bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }

    /**
     * @param lightMode 状态栏文字是否为深色
     */
    public static void setTranslucent(Activity activity, int statusBarAlpha, boolean lightMode) {
        setTranslucent(activity, statusBarAlpha);
        StatusBarLightMode(activity, lightMode);
    }

    /**
     * 状态栏为纯色，内容不延伸到状态栏下
     */
    public static void setColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Only these two layout flags are cleared, so other flags such as the light-status-bar
        // flag stay intact.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }

    /**
     * @param dark true为深色文字图标（浅色状态栏）
     */
    public static void StatusBarLightMode(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Changing the current flags, rather than replacing them, keeps the layout flags set by
        // setTranslucent or setColor.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme defines no action bar size; otherwise converts the dimension to
        // pixels for this display.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getSystemDimen(Context context, String name) {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
