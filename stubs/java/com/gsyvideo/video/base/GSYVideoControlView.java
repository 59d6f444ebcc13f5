// Stand-in for GSYVideoPlayer (not served by any registry): the player's controls (start button, bars, seek bar, times) and touch gestures.
package com.gsyvideo.video.base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.utils.CommonUtil;

public abstract class GSYVideoControlView extends GSYVideoView {
    public static final int DEFAULT_DISMISS_TIME = 2500;

    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageButton mFullscreenButton;
    protected TextView mTitleTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;

    protected int mDismissControlTime = DEFAULT_DISMISS_TIME;
    protected boolean mEnableTouchSeek = true;
    protected boolean mNeedLockFull;
    protected boolean bIsSmall;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected float mDownX;
    protected float mDownY;
    protected int mDownPosition;
    private boolean mMoved;
    private GestureDetector mGestureDetector;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING || !isCurrentMediaListener()) {
                return;
            }
            long position = getCurrentPositionWhenPlaying();
            long duration = getDuration();
            if (duration > 0 && position >= duration) {
                onAutoCompletion();
                return;
            }
            setProgressAndTime(duration > 0 ? (int) (position * 100 / duration) : 0, 0, (int) position, (int) duration);
            long left = duration > 0 ? (long) ((duration - position) / GSYVideoManager.instance().getMediaPlayer().getSpeed()) + 1 : 1000;
            mHandler.postDelayed(this, Math.min(1000, left));
        }
    };

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                hideAll();
            }
        }
    };

    public GSYVideoControlView(Context context) {
        super(context);
    }

    public GSYVideoControlView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = findViewByName("start");
        mBackButton = (ImageView) findViewByName("back");
        mFullscreenButton = (ImageButton) findViewByName("fullscreen");
        mTitleTextView = (TextView) findViewByName("title");
        mTopContainer = (ViewGroup) findViewByName("topLayout");
        mBottomContainer = (ViewGroup) findViewByName("bottomLayout");
        mProgressBar = (SeekBar) findViewByName("progress");
        mCurrentTimeTextView = (TextView) findViewByName("current");
        mTotalTimeTextView = (TextView) findViewByName("total");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mVideoAllCallBack != null) {
                        if (mIfCurrentIsFullscreen) {
                            mVideoAllCallBack.onClickSeekbarFullscreen(mUrl, mTitle, GSYVideoControlView.this);
                        } else {
                            mVideoAllCallBack.onClickSeekbar(mUrl, mTitle, GSYVideoControlView.this);
                        }
                    }
                    seekTo((long) seekBar.getProgress() * getDuration() / 100);
                }
            });
        }
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean result = super.setUp(url, cacheWithPlay, title);
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return result;
    }

    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) {
                    mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
            if (mVideoAllCallBack != null) {
                if (mIfCurrentIsFullscreen) {
                    mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                }
            }
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            if (mVideoAllCallBack != null) {
                if (mCurrentState == CURRENT_STATE_ERROR) {
                    mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
                } else {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                }
            }
            startPlayLogic();
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        mHandler.removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.post(mProgressTask);
            showControls();
        } else if (state == CURRENT_STATE_NORMAL) {
            resetProgressAndTime();
        } else if (state == CURRENT_STATE_AUTO_COMPLETE) {
            int duration = getDuration();
            setProgressAndTime(100, 0, duration, duration);
        }
        updateStartImage();
    }

    protected void updateStartImage() {
    }

    protected void resetProgressAndTime() {
        setProgressAndTime(0, 0, 0, 0);
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }

    protected void showControls() {
        setVisible(mTopContainer, bIsSmall ? GONE : VISIBLE);
        setVisible(mBottomContainer, VISIBLE);
        setVisible(mStartButton, VISIBLE);
        mHandler.removeCallbacks(mDismissTask);
        mHandler.postDelayed(mDismissTask, mDismissControlTime);
    }

    public void hideAll() {
        setVisible(mTopContainer, INVISIBLE);
        setVisible(mBottomContainer, INVISIBLE);
        setVisible(mStartButton, INVISIBLE);
    }

    private static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
                        hideAll();
                    } else {
                        showControls();
                    }
                    if (mVideoAllCallBack != null) {
                        if (mIfCurrentIsFullscreen) {
                            mVideoAllCallBack.onClickBlankFullscreen(mUrl, mTitle, GSYVideoControlView.this);
                        } else {
                            mVideoAllCallBack.onClickBlank(mUrl, mTitle, GSYVideoControlView.this);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    touchDoubleUp();
                    return true;
                }
            });
        }
        mGestureDetector.onTouchEvent(event);
        float deltaX = event.getX() - mDownX;
        float deltaY = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mChangePosition = false;
                mChangeVolume = false;
                mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float threshold = CommonUtil.dip2px(getContext(), 30);
                if (!mMoved && (Math.abs(deltaX) > threshold || Math.abs(deltaY) > threshold)) {
                    mMoved = true;
                    if (mIfCurrentIsFullscreen) {
                        touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(deltaY));
                    } else {
                        mChangePosition = Math.abs(deltaX) >= Math.abs(deltaY);
                    }
                    mDownPosition = getCurrentPositionWhenPlaying();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchSurfaceUp(deltaX, deltaY);
                break;
        }
        return true;
    }

    protected void touchDoubleUp() {
        clickStartIcon();
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= absDeltaY) {
            mChangePosition = true;
        } else if (mDownX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    /**
     * Seeking, volume and brightness change only here, once, when the finger lifts, and no dialog
     * is shown. The library changes volume and brightness while the finger moves and shows a
     * dialog for each gesture.
     */
    private void touchSurfaceUp(float deltaX, float deltaY) {
        if (mChangePosition && mEnableTouchSeek && getDuration() > 0 && getWidth() > 0) {
            long position = mDownPosition + (long) (deltaX * getDuration() / getWidth());
            seekTo(Math.max(0, Math.min(position, getDuration())));
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onTouchScreenSeekPosition(mUrl, mTitle, this);
            }
        } else if (mChangeVolume && getHeight() > 0) {
            AudioManager audioManager = getAudioManager();
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (deltaY * max / getHeight());
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onTouchScreenSeekVolume(mUrl, mTitle, this);
            }
        } else if (mBrightness && getHeight() > 0) {
            Activity activity = CommonUtil.scanForActivity(getContext());
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            float brightness = (lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness) - deltaY / getHeight();
            lp.screenBrightness = Math.max(0.01f, Math.min(brightness, 1f));
            activity.getWindow().setAttributes(lp);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onTouchScreenSeekLight(mUrl, mTitle, this);
            }
        }
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setEnableTouchSeek(boolean enableTouchSeek) {
        mEnableTouchSeek = enableTouchSeek;
    }

    // there is no lock button: the flag is kept only
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    // there is no network check before playing
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageButton getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public SeekBar getSeekProgressBar() {
        return mProgressBar;
    }
}
