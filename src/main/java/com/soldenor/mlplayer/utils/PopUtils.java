/*
 * Shows a PopupWindow below an anchor view while an optional backView fades in during opening and
 * out after closing. openPopupWindow ends any running close fade, shows the window, then runs a
 * 500 ms open fade. Every dismissal goes through the OnDismissListener set in the constructor,
 * whether it comes from dismiss() or from a tap outside. That listener ends any running open fade
 * and starts the close fade. Both animators are built on first use and reused, their callbacks
 * forward to optional caller listeners, and they set or clear selectedView's selected state.
 */
package com.soldenor.mlplayer.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

/**
 * pop帮助类
 */

public class PopUtils {

    private View popView;

    private Context cxt;

    private PopupWindow popupWindow;

    /**
     * Built on the first dismissal and reused afterwards, so its listeners are registered only
     * once.
     */
    ValueAnimator popCloseAnim = null;

    /**
     * Built on the first openPopupWindow call and reused, so later calls just restart it.
     */
    ValueAnimator popOpenAnim = null;

    /**
     * Caller hooks forwarded by the animators' own listeners; they are read at callback time, so
     * setting them after an animator exists still takes effect.
     */
    Animator.AnimatorListener onCloseListener = null;

    Animator.AnimatorListener onOpenListener = null;

    /**
     * Optional view whose alpha, visibility and enabled state follow the fades; every use is
     * null-checked, so null turns the fading off.
     */
    private View backView;
    /**
     * Caller hook run on each dismissal right after the close fade is started, not when it
     * finishes.
     */
    private PopupWindow.OnDismissListener onDismissListener = null;

    /**
     * Marked selected when the open fade ends and unselected when the close fade ends; null skips
     * both.
     */
    View selectedView;

    /**
     * Delegates with dissMiss false, so the popup wraps its content width.
     */
    public PopUtils(Context cxt, View popView, View backView) {
        this(cxt, popView, backView, false);
    }


    /**
     * dissMiss true makes the window MATCH_PARENT wide instead of wrapping; height always wraps
     * content.
     */
    public PopUtils(Context cxt, View popView, View backView, boolean dissMiss) {
        this.cxt = cxt;
        this.popView = popView;
        this.backView = backView;
        popupWindow = new PopupWindow(this.popView, dissMiss ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside or the back key close the window, and each
        // way ends in the listener below.
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Disabled first so backView ignores taps while it fades out.
                if(backView != null){
                    backView.setEnabled(false);
                }
                // end() jumps the open fade to its final value and runs its end callback, so
                // selectedView is selected just before the close fade later unselects it.
                if(popOpenAnim != null){
                    if(popOpenAnim.isRunning()){
                        popOpenAnim.end();
                    }
                }

                if(popCloseAnim == null){
                    // With a single value the animated value rises from 0 to 1 over 500 ms,
                    // decelerating.
                    popCloseAnim = ValueAnimator.ofFloat(1f);
                    popCloseAnim.setTarget(popupWindow);
                    popCloseAnim.setDuration(500L);
                    popCloseAnim.setInterpolator(new DecelerateInterpolator());
                    popCloseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (Float)animation.getAnimatedValue();
                            if(backView != null){
                                // Inverted so backView fades out: at 250 ms the decelerated
                                // fraction is 1-(1-0.5)^2 = 0.75, giving alpha 0.25.
                                backView.setAlpha(1f - v);
                            }

                        }
                    });
                    popCloseAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if(onCloseListener != null){
                                onCloseListener.onAnimationStart(animation);
                            }

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hiding, re-enabling and restoring full alpha leaves backView ready
                            // for the next open fade.
                            if(backView != null){
                                backView.setVisibility(View.GONE);
                                backView.setEnabled(true);
                                backView.setAlpha(1f);
                            }
                            if(onCloseListener != null){
                                onCloseListener.onAnimationEnd(animation);
                            }

                            if(selectedView != null){
                                selectedView.setSelected(false);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if(onCloseListener != null){
                                onCloseListener.onAnimationCancel(animation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            if(onCloseListener != null){
                                onCloseListener.onAnimationRepeat(animation);
                            }
                        }
                    });
                }
                popCloseAnim.start();
                if(onDismissListener != null){
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void openPopupWindow(View view, int xoff, int yoff){
        // Ending a running close fade runs its end callback now, which hides backView and
        // unselects selectedView, so that callback cannot hide backView after this open begins.
        if(popCloseAnim != null){
           if(popCloseAnim.isRunning()){
               popCloseAnim.end();
           }
        }

        if(popOpenAnim == null){
            popOpenAnim = ValueAnimator.ofFloat(1f);
            popOpenAnim.setTarget(popupWindow);
            popOpenAnim.setDuration(500L);
            popOpenAnim.setInterpolator(new DecelerateInterpolator());
            popOpenAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (Float)animation.getAnimatedValue();
                    if(backView != null){
                        // Alpha follows the value directly, so at 250 ms it is 0.75.
                        backView.setAlpha(v);
                    }

                }
            });
            popOpenAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shown but disabled until the fade completes.
                    if(backView != null){
                        backView.setVisibility(View.VISIBLE);
                        backView.setEnabled(false);
                    }
                    if(onOpenListener != null){
                        onOpenListener.onAnimationStart(animation);
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(backView != null){
                        backView.setEnabled(true);
                    }
                    if(onOpenListener != null){
                        onOpenListener.onAnimationEnd(animation);
                    }
                    if(selectedView != null){
                        selectedView.setSelected(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if(onOpenListener != null){
                        onOpenListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if(onOpenListener != null){
                        onOpenListener.onAnimationRepeat(animation);
                    }
                }
            });

        }
        // The window appears at once; only backView fades.
        popupWindow.showAsDropDown(view, xoff, yoff);
        popOpenAnim.start();
    }

    /**
     * Stores a listener for the close fade; the animator itself stays unchanged.
     */
    public void setPopCloseAnim(Animator.AnimatorListener listener){
        this.onCloseListener = listener;
    }

    /**
     * Stores a listener for the open fade; the animator itself stays unchanged.
     */
    public void setPopOpenAnim(Animator.AnimatorListener listener){
        this.onOpenListener = listener;
    }

    /**
     * When the window is showing, this goes through the constructor's dismiss listener, so the
     * close fade and its callbacks run as they do for an outside tap.
     */
    public void dismiss(){
        popupWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener){
        this.onDismissListener = dismissListener;
    }

    /**
     * Set this before opening so the open fade's end marks the view selected.
     */
    public void setSelectView(View view){
        this.selectedView = view;
    }

}
