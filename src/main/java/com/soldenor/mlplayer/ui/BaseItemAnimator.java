/*
 * Replaces the add animation of DefaultItemAnimator with a scale-and-fade from half size, using
 * the interpolator given to the constructor. animateAdd shrinks and hides the item and queues it.
 * runPendingAnimations starts the queued adds after the other animation types, moving each holder
 * from the pending list to the running list. The end callback, endAnimation and endAnimations all
 * restore scale and alpha and report the add as finished. isRunning counts both lists, so the
 * all-finished callback waits for every add and every animation of the base class.
 */
package com.soldenor.mlplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * DefaultItemAnimator whose added items grow in with the given interpolator.
 */
public class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * Holders set up by animateAdd that have not started yet.
     */
    private final Interpolator mInterpolator;
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    /**
     * Holders whose add animation has started and has not been reported finished.
     */
    private final ArrayList<RecyclerView.ViewHolder> mAdds = new ArrayList<>();

    public BaseItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Stops any animation still on this holder before its view is reset, so an earlier
        // animation cannot overwrite the starting values.
        endAnimation(holder);
        holder.itemView.setScaleX(0.5f);
        holder.itemView.setScaleY(0.5f);
        holder.itemView.setAlpha(0f);
        mPendingAdds.add(holder);
        // Returning true makes RecyclerView call runPendingAnimations, where the queued add
        // starts.
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Runs the removes, moves and changes of the base class first; the adds below then start
        // right away in this loop.
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : mPendingAdds) {
            final View view = holder.itemView;
            mAdds.add(holder);
            view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(getAddDuration())
                    .setInterpolator(mInterpolator).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view's animator is shared by later animations on the same view,
                            // so the listener is detached to stop it from calling back into this
                            // holder again.
                            view.animate().setListener(null);
                            reset(view);
                            // The remove acts as a guard: an add is reported finished only once,
                            // even if endAnimations has already handled it.
                            if (mAdds.remove(holder)) {
                                dispatchAddFinished(holder);
                                if (!isRunning()) {
                                    dispatchAnimationsFinished();
                                }
                            }
                        }
                    }).start();
        }
        mPendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling a running add triggers the listener's end callback, which resets the view and
        // reports the add.
        item.itemView.animate().cancel();
        if (mPendingAdds.remove(item)) {
            reset(item.itemView);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (int i = mPendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingAdds.remove(i);
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        for (int i = mAdds.size() - 1; i >= 0; i--) {
            // Loops from the end because each cancel runs the end callback, which removes that
            // holder from mAdds.
            mAdds.get(i).itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mAdds.isEmpty() || super.isRunning();
    }

    private static void reset(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }
}
