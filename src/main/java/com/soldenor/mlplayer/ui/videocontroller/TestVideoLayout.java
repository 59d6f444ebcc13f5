/*
 * A player variant for test videos that inflates media_controll_sample_test and shares the loading
 * spinner approach of the custom layout, but shows no caption while loading. updateStartImage
 * hides the start button and top bar outside fullscreen, and shows a centred exam state image when
 * playback is paused or completed; tapping that image clicks the start button. onPause relabels
 * the guide and wires it to resume at the position saved when onPause was called.
 * startWindowFullScreen wraps the base fullscreen switch and then configures the new player
 * instance's nav buttons, fullscreen button and title. init must find R.id.guide, because mGuide
 * is used without null checks.
 */
package com.soldenor.mlplayer.ui.videocontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.video.StandardGSYVideoPlayer;
import com.gsyvideo.video.base.GSYBaseVideoPlayer;
import com.soldenor.mlplayer.ui.MaterialProgressDrawable;
import com.soldenor.wdxuexi.R;

public class TestVideoLayout extends StandardGSYVideoPlayer {

    private LinearLayout mGuide;
    private ImageView   mExamState;
    private TextView    mTitle;
    private ImageButton mLeftNav;
    private ImageButton mRightNav;

    public TestVideoLayout(Context context, Boolean fullFlag) {
        // Leaves the fullscreen and lock flags to the superclass, unlike the other two
        // constructors.
        super(context, fullFlag);
    }

    public TestVideoLayout(Context context) {
        // The flags are set after super returns, marking a directly built view as fullscreen with
        // locking needed.
        super(context);
        mIfCurrentIsFullscreen = true;
        mNeedLockFull = true;
    }


    public TestVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIfCurrentIsFullscreen = true;
        mNeedLockFull = true;
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        // mExamState may be null and is checked before use; mGuide is used unchecked by
        // ShowGuideEnd and onPause.
        mGuide = (LinearLayout) findViewById(R.id.guide);
        mExamState = (ImageView) findViewById(R.id.exam_video_state);
    }

    /**
     * Tapping the overlay hides it and calls startPlayLogic; each call replaces the previous
     * listener.
     */
    public void ShowGuideEnd() {
        mGuide.setVisibility(View.VISIBLE);
        mGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuide.setVisibility(View.GONE);
                startPlayLogic();
            }
        });
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

    public void onPause() {
        // Captured when onPause is called, not when the guide is tapped; for example, if it
        // returns 42000, the tap later seeks to 42000 whatever happened in between.
        final int tempPos = getCurrentPositionWhenPlaying();

        // The guide's second child must be a TextView; it gets the paused label, and the guide's
        // visibility is left unchanged here.
        TextView txtState = (TextView)mGuide.getChildAt(1);
        txtState.setText("已暂停");

        mGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mGuide.setVisibility(View.GONE);
                // Goes straight to the shared media player to seek and then start, bypassing
                // startPlayLogic, so playback resumes instead of being prepared again.
                GSYVideoManager.instance().getMediaPlayer().seekTo(tempPos);
                GSYVideoManager.instance().getMediaPlayer().start();
            }
        });
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
    }

    @Override
    public void startPlayLogic()
    {
        super.startPlayLogic();
    }



    @Override
    public void setStateAndUi(int state) {
        super.setStateAndUi(state);
    }


    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            // Outside fullscreen both views are hidden; the fullscreen branch shows the start
            // button but leaves the top container as it is.
            if (!isIfCurrentIsFullscreen()) {
                mTopContainer.setVisibility(View.GONE);
                mStartButton.setVisibility(View.GONE);

            }else{
                mStartButton.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) mStartButton;
                // 2 = playing, 7 = error
                if (mCurrentState == 2) {
                    imageView.setImageResource(R.drawable.video_pause_test);
                } else if (mCurrentState == 7) {
                    imageView.setImageResource(R.drawable.video_start_test);
                } else {
                    imageView.setImageResource(R.drawable.video_start_test);
                }
            }
        }

        if(mExamState != null) {
            // 5 = paused, 6 = playback completed
            if (mCurrentState == 5 ||
                    mCurrentState == 6) {
                mExamState.setImageResource(R.drawable.video_start_test_center);
                mExamState.setVisibility(View.VISIBLE);

                // The listener is set again on each update; delegating to performClick makes the
                // image follow whatever handler the start button has.
                mExamState.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mStartButton.performClick();
                    }
                });
            } else {
                mExamState.setVisibility(View.GONE);
            }
        }
    }

    public ImageView getExamStateBtn(){
        return mExamState;
    }

    public void setRightOnClick(View.OnClickListener listener) {
        // Looked up lazily and cached; without R.id.btnRight in the layout nothing happens.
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
            // INVISIBLE keeps the button's layout space.
            mRightNav.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same lazy lookup as the right button, for R.id.btnLeft.
     */
    public void setLeftNavNone() {
        if(mLeftNav == null) {
            mLeftNav = (ImageButton) findViewById(R.id.btnLeft);
        }
        if(mLeftNav != null) {
            mLeftNav.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides both nav buttons; each still keeps its layout space.
     */
    public void setTopNone() {
        setLeftNavNone();
        setRightNavNone();
    }


    @Override
    protected void startLoading(View v) {
        // Requires a LinearLayout with an ImageView first and a TextView second; the TextView is
        // cast but never given text here.
        LinearLayout loadView = (LinearLayout)v;
        ImageView img = (ImageView)(loadView.getChildAt(0));
        TextView text = (TextView)(loadView.getChildAt(1));

        if(img.getDrawable() == null) {
            img.setImageDrawable(new MaterialProgressDrawable(getContext(), img));
        }

        MaterialProgressDrawable badge = (MaterialProgressDrawable) img.getDrawable();
        badge.start();
    }

    @Override
    protected void stopLoading(View v) {
        ImageView img = (ImageView)(((LinearLayout)v).getChildAt(0));
        // Stops the spinner only if startLoading has already put a drawable in place.
        if(img.getDrawable() != null) {
            MaterialProgressDrawable badge = (MaterialProgressDrawable) img.getDrawable();
            badge.stop();
        }
    }

    public GSYBaseVideoPlayer startWindowFullScreen(Context context, boolean actionBar, boolean statusBar, String testName) {
        // The cast requires the base method to return a player whose current player is a
        // TestVideoLayout; the settings below apply to that new instance, not to this one.
        GSYBaseVideoPlayer videoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        TestVideoLayout videoLayout = (TestVideoLayout)videoPlayer.getCurrentPlayer();
        videoLayout.setRightNavNone();
        ImageView fullBtn = videoLayout.getFullscreenButton();
        fullBtn.setVisibility(View.VISIBLE);

        TextView txtName = videoLayout.getTitleTextView();
        txtName.setText(testName);
        // Returns the object the base method produced, now with the right nav hidden, the
        // fullscreen button shown and the title set to testName.
        return videoPlayer;
    }


    @Override
    public int getLayoutId() {
        return R.layout.media_controll_sample_test;
    }
}
