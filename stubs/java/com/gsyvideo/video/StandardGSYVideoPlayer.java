// Stand-in for GSYVideoPlayer (not served by any registry): the standard player the app's players extend (speed button, speed list and rating panes, preparing view).
package com.gsyvideo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gsyvideo.listener.StandardVideoAllCallBack;
import com.gsyvideo.video.base.GSYBaseVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {
    protected Button speedBtn;
    protected ViewGroup speedListviewLayout;
    protected ViewGroup videoStarLayout;
    protected View mPrepareingProgressBar;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        speedBtn = (Button) findViewByName("speedBtn");
        speedListviewLayout = (ViewGroup) findViewByName("speedListviewLayout");
        videoStarLayout = (ViewGroup) findViewByName("videoStarLayout");
        mPrepareingProgressBar = findViewByName("prepareingLayout");
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
        mVideoAllCallBack = standardVideoAllCallBack;
    }

    /**
     * Only prepares the video. The library's version also calls onClickStartThumb on the callback
     * and starts the controls' dismiss timer before preparing.
     */
    @Override
    public void startPlayLogic() {
        prepareVideo();
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (mPrepareingProgressBar == null) {
            return;
        }
        if (state == CURRENT_STATE_PREPAREING) {
            mPrepareingProgressBar.setVisibility(VISIBLE);
            startLoading(mPrepareingProgressBar);
        } else if (mPrepareingProgressBar.getVisibility() == VISIBLE) {
            mPrepareingProgressBar.setVisibility(GONE);
            stopLoading(mPrepareingProgressBar);
        }
    }

    protected void startLoading(View v) {
    }

    protected void stopLoading(View v) {
    }
}
