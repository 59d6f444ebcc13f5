/*
 * Plays fade or vertical slide animations that show or hide a view, and hiding ends by setting the
 * view GONE. hide posts a delayed Runnable for that step and records it in a map keyed by view;
 * show cancels any such pending Runnable first, so a view shown again during its exit animation
 * stays visible.
 */
package com.soldenor.mlplayer.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 视图进入/离开动画
 */
public class LocalAnimationUtils {

    /**
     * Shared by the animations and by the delayed GONE in hide, so the view disappears just as its
     * animation ends.
     */
    private static final long DURATION = 300;

    public static void fadeInAnim(View view) {
        show(view, new AlphaAnimation(0f, 1f));
    }

    public static void fadeOutAnim(View view) {
        hide(view, new AlphaAnimation(1f, 0f));
    }

    /** 从底部向上进入 */
    public static void enterBottom2Up(View view) {
        show(view, translateY(1f, 0f));
    }

    /** 从上向底部离开 */
    public static void leaveUp2Bottom(View view) {
        hide(view, translateY(0f, 1f));
    }

    /** 从顶部向下进入 */
    public static void enterUp2Bottom(View view) {
        show(view, translateY(-1f, 0f));
    }

    /** 从底部向上离开 */
    public static void leaveBottom2Up(View view) {
        hide(view, translateY(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height: 1 is one full height below its place and -1
     * one above.
     */
    private static Animation translateY(float from, float to) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
    }

    /**
     * Pending GONE task per view, so show can cancel it; an entry is removed when its task runs or
     * when show cancels it.
     */
    private static final Map<View, Runnable> sPendingHide = new WeakHashMap<>();

    private static void show(View view, Animation anim) {
        if (view == null) {
            return;
        }
        Runnable pending = sPendingHide.remove(view);
        if (pending != null) {
            view.removeCallbacks(pending);
        }
        // Clears the earlier animation, including a held exit frame, so the new one starts from
        // the view's real position.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        anim.setDuration(DURATION);
        view.startAnimation(anim);
    }

    private static void hide(final View view, Animation anim) {
        // Only a VISIBLE view is animated out; INVISIBLE or GONE views are left as they are.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        anim.setDuration(DURATION);
        // Fill-after holds the final frame until the Runnable sets GONE, so the view doesn't flash
        // back to its start position.
        anim.setFillAfter(true);
        view.startAnimation(anim);
        Runnable gone = new Runnable() {
            @Override
            public void run() {
                sPendingHide.remove(view);
                // Dropping the held end frame lets the next show start from the view's real
                // position.
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }
        };
        sPendingHide.put(view, gone);
        view.postDelayed(gone, DURATION);
    }
}
