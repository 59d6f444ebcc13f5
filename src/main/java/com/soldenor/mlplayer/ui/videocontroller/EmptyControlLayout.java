/*
 * A player variant with no visible controls that inflates media_controll_empty, disables
 * double-tap and drag gestures, and forwards progress, reset, seek and completion events to one
 * optional ProgressAndTimeCallback, so outside UI can draw its own controls. Each event goes to
 * the superclass first and then to the callback. When no callback is set, every forward is skipped
 * and the events reach only the base class. setOnAudioFocusChangeListener swaps the inherited
 * audio focus listener.
 */
package com.soldenor.mlplayer.ui.videocontroller;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import com.gsyvideo.video.StandardGSYVideoPlayer;
import com.soldenor.wdxuexi.R;

public class EmptyControlLayout extends StandardGSYVideoPlayer {

    public EmptyControlLayout(Context context) {
        super(context);
    }

    public EmptyControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyControlLayout(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }


    /**
     * Left empty so a double tap triggers nothing.
     */
    @Override
    protected void touchDoubleUp() {
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // The superclass may set these flags while handling the move; clearing them right after
        // means a drag never goes on to change position, volume or brightness.
        super.touchSurfaceMoveFullLogic(absDeltaX,absDeltaY);
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }


    @Override
    protected void resetProgressAndTime() {
        // Forwarded after super so the callback sees the reset only once the base view has already
        // cleared its own display.
        super.resetProgressAndTime();
        if(progressAndTimeCallback != null)
            progressAndTimeCallback.resetProgressAndTime();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onCompletion() {
        // Completion reaches the callback as onComplete, after the base handling.
        super.onCompletion();
        if(progressAndTimeCallback != null)
            progressAndTimeCallback.onComplete();
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        // The four values are passed to the callback unchanged and in the same order.
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        if(progressAndTimeCallback != null)
            progressAndTimeCallback.setProgressAndTime(progress, secProgress, currentTime, totalTime);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Lets outside controls react once a seek has finished.
        if(progressAndTimeCallback != null)
            progressAndTimeCallback.onSeekComplete();
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return super.setUp(url,  cacheWithPlay, title);
    }


    /**
     * Holds a single listener: setting another replaces it, and setting null turns forwarding off.
     */
    private ProgressAndTimeCallback progressAndTimeCallback = null;

    public void setProgressAndTimeCallback(ProgressAndTimeCallback progressAndTimeCallback) {
        this.progressAndTimeCallback = progressAndTimeCallback;
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        // Writes the inherited field directly, replacing whatever listener was there before.
        this.onAudioFocusChangeListener = onAudioFocusChangeListener;
    }


    /**
     * Receives the four events this class forwards, each after the superclass has handled it.
     */
    public interface ProgressAndTimeCallback {

        void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime);

        void resetProgressAndTime();

        void onSeekComplete();

        void onComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_controll_empty;
    }
}
