// Stand-in for GSYVideoPlayer (not served by any registry): full-window playing and releasing the shared player.
package com.gsyvideo.video.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.utils.CommonUtil;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    protected GSYBaseVideoPlayer mFullPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAllVideos() {
        GSYVideoView listener = GSYVideoManager.instance().listener();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    // the screen is not turned by this player
    public void setRotateWithSystem(boolean rotateWithSystem) {
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    // a copy of this player (same class, full-screen constructor) over the activity's content
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, final boolean actionBar, final boolean statusBar) {
        final Activity activity = CommonUtil.scanForActivity(context);
        final GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        setSystemBars(activity, actionBar, statusBar, true);
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mOnInfoListener = mOnInfoListener;
        full.mSpeed = mSpeed;
        full.setUp(mUrl, false, mTitle);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setListener(full);
        }
        full.setStateAndUi(mCurrentState);
        mFullPlayer = full;
        OnClickListener quit = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) full.getParent()).removeView(full);
                mFullPlayer = null;
                setSystemBars(activity, actionBar, statusBar, false);
                if (full.isCurrentMediaListener()) {
                    GSYVideoManager.instance().setListener(GSYBaseVideoPlayer.this);
                }
                setStateAndUi(full.mCurrentState);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, GSYBaseVideoPlayer.this);
                }
            }
        };
        if (full.mBackButton != null) {
            full.mBackButton.setOnClickListener(quit);
        }
        if (full.mFullscreenButton != null) {
            full.mFullscreenButton.setOnClickListener(quit);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    private static void setSystemBars(Activity activity, boolean actionBar, boolean statusBar, boolean hide) {
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && hide) {
                bar.hide();
            } else if (bar != null) {
                bar.show();
            }
        }
        if (statusBar) {
            if (hide) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
