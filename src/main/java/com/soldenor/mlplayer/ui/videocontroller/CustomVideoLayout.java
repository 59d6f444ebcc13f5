/*
 * A video player view built on StandardGSYVideoPlayer that inflates media_controll_sample, swaps
 * its start icon by playback state and runs a MaterialProgressDrawable spinner inside each loading
 * view. When playback finishes on its own, onAutoCompletion shows a guide overlay, and tapping
 * that overlay hides it and calls startPlayLogic; prepareVideo hides the overlay again before a
 * new preparation. The getters hand internal controls to outside code, and setIsSmall switches the
 * top bar and speed button off for a compact mode. The guide view is cached in init and later used
 * without null checks, so the layout must contain R.id.guide.
 */
package com.soldenor.mlplayer.ui.videocontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gsyvideo.video.StandardGSYVideoPlayer;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.wdxuexi.R;

public class CustomVideoLayout extends StandardGSYVideoPlayer {

    private LinearLayout mGuide;
    private ImageButton mRightNav;

    /**
     * Leaves the fullscreen and lock flags to the superclass, unlike the other two constructors.
     */
    public CustomVideoLayout(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomVideoLayout(Context context) {
        // The flags are assigned after super returns, so they replace any value set during
        // superclass construction.
        super(context);
        mIfCurrentIsFullscreen = true;
        mNeedLockFull = true;
    }


    public CustomVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIfCurrentIsFullscreen = true;
        mNeedLockFull = true;
    }


    @Override
    protected void init(Context context) {
        // ShowGuideEnd and prepareVideo use mGuide without checking it, so the lookup must find
        // R.id.guide.
        super.init(context);
        mGuide = (LinearLayout) findViewById(R.id.guide);
    }

    public Button getSpeedBtn(){ return speedBtn; }

    public ImageButton getFullScreen(){ return mFullscreenButton; }

    public View getBottomLayout(){
        return mBottomContainer;
    }

    public ViewGroup getSpeedListviewLayout(){ return speedListviewLayout;}

    public ViewGroup getVideoStarLayout(){ return videoStarLayout;}


    /**
     * Each call sets a fresh listener, so repeated completions replace the old handler rather than
     * stacking handlers.
     */
    void ShowGuideEnd() {
        mGuide.setVisibility(View.VISIBLE);
        mGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuide.setVisibility(View.GONE);
                startPlayLogic();
            }
        });
    }

    /**
     * For example, setIsSmall(true) hides the top container and speed button, and
     * setIsSmall(false) shows them; both calls force the fullscreen button visible, and only that
     * button has no null check.
     */
    public void setIsSmall(boolean isSmall)  {
        bIsSmall = isSmall;
        if (mTopContainer != null) {
            mTopContainer.setVisibility(bIsSmall ? GONE : VISIBLE);
        }
        if (speedBtn != null) {
            speedBtn.setVisibility(bIsSmall ? GONE : VISIBLE);
        }
        mFullscreenButton.setVisibility(VISIBLE);
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }


    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Runs after the superclass has handled completion, so the overlay is drawn over whatever
        // state that left behind.
        ShowGuideEnd();
    }

    @Override
    protected void prepareVideo()
    {
        // Hidden first so a guide left over from the last completion does not cover the video
        // being prepared.
        mGuide.setVisibility(View.GONE);
        super.prepareVideo();
    }


    @Override
    public void startPlayLogic()
    {
        super.startPlayLogic();
    }




    @Override
    protected void updateStartImage() {
        // Does not call super, so this mapping fully replaces the base icon logic; only state 2
        // gets the pause icon and every other state, including 7, gets play.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // 2 = playing, 7 = error
            if (mCurrentState == 2) {
                imageView.setImageResource(R.drawable.ic_media_pause);
            } else if (mCurrentState == 7) {
                imageView.setImageResource(R.drawable.ic_media_play);
            } else {
                imageView.setImageResource(R.drawable.ic_media_play);
            }
        }
    }

    public void setRightOnClick(View.OnClickListener listener) {
        // The button is looked up on first use and cached; if the layout has no R.id.btnRight the
        // call does nothing.
        if(mRightNav == null) {
            mRightNav = (ImageButton) findViewById(R.id.btnRight);
        }
        if(mRightNav != null) {
            mRightNav.setVisibility(View.VISIBLE);
            mRightNav.setOnClickListener(listener);
        }
    }

    public void setRightNavNone() {
        if(mRightNav == null) {
            mRightNav = (ImageButton) findViewById(R.id.btnRight);
        }
        if(mRightNav != null) {
            // INVISIBLE rather than GONE keeps the button's space in the top bar layout.
            mRightNav.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void startLoading(View v) {
        // Expects v to be a LinearLayout with an ImageView at index 0 and a TextView at index 1;
        // any other shape throws ClassCastException.
        LinearLayout loadView = (LinearLayout)v;
        ImageView img = (ImageView)(loadView.getChildAt(0));
        TextView text = (TextView)(loadView.getChildAt(1));

        // The drawable is created once per image and reused on later calls, so any drawable
        // already present must be a MaterialProgressDrawable.
        if(img.getDrawable() == null) {
            img.setImageDrawable(new MaterialProgressDrawable(getContext(), img));
        }

        MaterialProgressDrawable badge = (MaterialProgressDrawable) img.getDrawable();
        badge.start();

        // Only the preparing view gets a caption, built from R.string.playerstart with the title.
        if(v == mPrepareingProgressBar) {
            text.setText(getContext().getString(R.string.playerstart, mTitle));
        }
    }

    @Override
    protected void stopLoading(View v) {
        ImageView img = (ImageView)(((LinearLayout)v).getChildAt(0));
        // A view whose spinner was never started has no drawable, so nothing is stopped.
        if(img.getDrawable() != null) {
            MaterialProgressDrawable badge = (MaterialProgressDrawable) img.getDrawable();
            badge.stop();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_controll_sample;
    }
}
