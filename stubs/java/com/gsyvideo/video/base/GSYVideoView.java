// Stand-in for GSYVideoPlayer (not served by any registry): player view keeping URL, state, speed and full-screen flag; events come from GSYVideoManager's player.
package com.gsyvideo.video.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.listener.StandardVideoAllCallBack;

public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected float mSpeed = 1f;
    protected boolean mIfCurrentIsFullscreen;
    protected StandardVideoAllCallBack mVideoAllCallBack;
    protected OnInfoListener mOnInfoListener;
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent loss only pauses here, as a transient loss does; the library releases the
            // playing video on permanent loss.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onVideoPause();
            }
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract void startPlayLogic();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
    }

    // the views of the layout are found by these id names
    protected View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /**
     * cacheWithPlay is ignored and true is always returned; in the library the flag plays the
     * media through a local caching proxy that stores it while playing.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    protected AudioManager getAudioManager() {
        return (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    protected void prepareVideo() {
        GSYVideoView previous = GSYVideoManager.instance().listener();
        if (previous != null && previous != this) {
            previous.onCompletion();
        }
        GSYVideoManager.instance().setListener(this);
        getAudioManager().requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        // prepare runs synchronously here, so onPrepared or onError is posted to the main thread
        // right after; the library gets these from its player once background preparation ends.
        try {
            player.prepare(mUrl);
            player.setSpeed(mSpeed);
        } catch (RuntimeException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentMediaListener()) {
                        onError(1, 0);
                    }
                }
            });
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrentMediaListener()) {
                    onPrepared();
                }
            }
        });
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        GSYVideoManager.instance().getMediaPlayer().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onAutoCompletion() {
        GSYVideoManager.instance().getMediaPlayer().pause();
        getAudioManager().abandonAudioFocus(onAudioFocusChangeListener);
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    // the player was taken by another view or released
    public void onCompletion() {
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().getMediaPlayer().pause();
            GSYVideoManager.instance().setListener(null);
        }
        getAudioManager().abandonAudioFocus(onAudioFocusChangeListener);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    // no buffering or rotation news come from a player that decodes nothing
    public void onInfo(int what, int extra) {
    }

    public void onSeekComplete() {
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(state, 0);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getCurrentPositionWhenPlaying() {
        if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) && isCurrentMediaListener()) {
            return (int) GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return isCurrentMediaListener() ? (int) GSYVideoManager.instance().getMediaPlayer().getDuration() : 0;
    }

    public void seekTo(long position) {
        if (isCurrentMediaListener() && position >= 0) {
            GSYVideoManager.instance().getMediaPlayer().seekTo(position);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSeekComplete();
                }
            });
        }
    }

    /**
     * soundTouch is ignored; in the library it asks the player to change speed while keeping the
     * pitch.
     */
    public void setSpeed(float speed, boolean soundTouch) {
        mSpeed = speed;
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().getMediaPlayer().setSpeed(speed);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && isCurrentMediaListener()) {
            GSYVideoManager.instance().getMediaPlayer().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) {
            GSYVideoManager.instance().getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoReset() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        if (isCurrentMediaListener()) {
            onCompletion();
        }
    }

    // playing caches nothing
    public void clearCurrentCache() {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }
}
