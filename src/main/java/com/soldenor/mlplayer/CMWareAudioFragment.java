/*
 * Plays one audio courseware or news item with a rotating cover, a seek bar, 5-second skip
 * buttons, a volume slider, comments, a star rating and a pop-up menu, and reports listening time.
 * onCreate reads the arguments packed by newInstance. onCreateView wires the player callbacks that
 * drive the play button and enable or disable the seek controls. onActivityCreated offers to
 * resume a saved position, registers a receiver for unplug and volume broadcasts, and either
 * builds the item from the arguments or requests it, after which updateView sets up the menu and
 * comments. Listening time accumulates between resumeValid and pauseValid and is sent by report
 * from a one-minute timer, on completion and in onDestroyView.
 */
package com.soldenor.mlplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.utils.CommonUtil;
import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCourseWareState;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.VerticalSeekBar;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.videocontroller.EmptyControlLayout;
import com.soldenor.mlplayer.ui.videocontroller.SampleVideoCallback;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.PopUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself the listener for simple results, ratings, dialog-fragment results and
 * update-data results. That is why it passes itself to CMBrowser, to the item's SetListener and to
 * startDialogFragmentForResult.
 */
public class CMWareAudioFragment extends BaseFragment implements
        IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener,
        BaseActivity.OnFragmentResultListener,
        IMCommon.IMUpdateDataListener {
    /**
     * Bundle key for the cover image URL. onActivityCreated draws the image blurred only when the
     * value is non-empty and the inflated layout contains course_imageview.
     */
    public final static String ARGS_COURSEIMAGE = "ARGS_COURSEIMAGE";
    public final static String ARGS_ISENABLESCROLL = "ARGS_ISENABLESCROLL";

    /**
     * Maximum length of a comment after trimming. mCommentListener rejects longer text with a
     * toast before anything is sent.
     */
    private final static int COMMENT_MAX = 500;

    private PopUtils mPopMenu = null;

    private TextView textTitle = null;
    private TextView textTime = null;
    private SeekBar seekBar = null;
    private ImageButton btnPlay = null;
    private ImageButton btnBackward = null;
    private ImageButton btnFastward = null;
    private TextView textToast = null;
    private TextView textTimeTotal = null;
    private Button buttonMore = null;
    private ImageView imageAudio = null;
    private ViewGroup titleLayout = null;
    private ImageButton btnVolume = null;
    private ViewGroup layoutVolume = null;
    private VerticalSeekBar seekVolume = null;
    /**
     * Hides textToast 1500 ms after each VIEW_SHOW (timeout passed in onCreateView). Both handlers
     * are set to null in onDestroyView.
     */
    private ViewHandler toastHandler = null;
    /**
     * Hides the volume panel after the ViewHandler default of 3000 ms.
     */
    private ViewHandler volumeHandler = null;


    private AudioManager audioManager = null;

    private EmptyControlLayout detailPlayer = null;

    /**
     * True from onPrepared until completion or auto-completion. While it is false, the play button
     * runs setUp and startPlayLogic again instead of pausing or resuming.
     */
    private boolean isPrepared = false;

    /**
     * The first report runs one full interval after preparation, then every interval after that,
     * on the Timer's own thread.
     */
    private final static int REPORT_TIMING = 60000;//上报时间间隔（毫秒）
    private static int STAY_INT_TIME = 3000;//停留时间间隔
    private static int STAY_OUT_TIME = 2000;//停留ID更新间隔

    private int validTime = 0;//有效时长（毫秒）
    /**
     * Replaced in every onPrepared call and cancelled in onDestroyView.
     */
    Timer timer = null;
    /**
     * Set by the resume dialog: true for continue, false for fresh. onPrepared reads it once to
     * seek to the saved position and then clears it, so later preparations start from zero.
     */
    private boolean isSeek = false;

    private RatingBar ratMyStar = null;

    CMBrowser mBrowser = null;
    private TBrowserItem mItem = null;
    protected String sId = null;
    protected String sFlag = "course";
    protected String sUrl = null;
    protected String sTitle = null;
    protected String sType = null;
    protected String sLevelID = null;
    protected boolean bIsEnableScroll = false;//是否能滑动

    public final static String ARGS_ID = "ID";
    public final static String ARGS_FLAG = "FLAG";
    public final static String ARGS_COURSE_ID = "COURSE_ID";
    public final static String ARGS_TYPE = "TYPE";
    public final static String ARGS_URL = "URL";
    public final static String ARGS_TITLE = "TITLE";
    public final static String ARGS_LEVELID = "LEVELID";
    public final static String ARGS_MODE = "MODE";
    public final static String ARGS_FROM_TRAIN = "ARGS_FROM_TRAIN";
    /**
     * Skip step in milliseconds for the backward and forward buttons. WARD_DURATION / 1000 gives
     * the 5 that is inserted into the skip toasts.
     */
    public final static int WARD_DURATION = 5000;

    protected String sCourseID = "";
    protected boolean bFromTrain = false;

    /**
     * 0 builds the item from the arguments. 1 with a non-empty ID fetches it by ID. Any other
     * combination leaves mItem null, so updateView does nothing (see onActivityCreated).
     */
    protected int nMode = 0;

    /**
     * Packs every parameter into the arguments bundle under the ARGS_ keys. onCreate and
     * onActivityCreated read them back, so a fragment created without these arguments cannot be
     * used.
     */
    public static CMWareAudioFragment newInstance(String id, int nmode, String flag, String courseid, String type, String url, String title, String levelid, boolean bfromtrain, String courseImage) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_ID, id);
        bundle.putString(ARGS_FLAG, flag);
        bundle.putString(ARGS_COURSE_ID, courseid);
        bundle.putString(ARGS_TYPE, type);
        bundle.putString(ARGS_URL, url);
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_LEVELID, levelid);
        bundle.putInt(ARGS_MODE, nmode);
        bundle.putBoolean(ARGS_FROM_TRAIN, bfromtrain);
        bundle.putString(ARGS_COURSEIMAGE, courseImage);

        CMWareAudioFragment cMWareAudioFragment = new CMWareAudioFragment();
        cMWareAudioFragment.setArguments(bundle);
        return cMWareAudioFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons are switched off here, before the view exists; setStatusBar
        // chooses the bar colour separately.
        StatusBarUtil.StatusBarLightMode(getActivity(), false);
        sTitle = this.getArguments().getString(ARGS_TITLE);
        sUrl = this.getArguments().getString(ARGS_URL);
        sId = this.getArguments().getString(ARGS_ID);
        sFlag = this.getArguments().getString(ARGS_FLAG);
        // With the default, a missing level ID becomes "" rather than null, and report then leaves
        // the level ID unset.
        sLevelID = this.getArguments().getString(ARGS_LEVELID, "");
        sCourseID = this.getArguments().getString(ARGS_COURSE_ID);
        sType = this.getArguments().getString(ARGS_TYPE);
        bFromTrain = this.getArguments().getBoolean(ARGS_FROM_TRAIN);
        nMode = this.getArguments().getInt(ARGS_MODE);

        // Called for its effect only; the return value is ignored. translationOut and
        // translationIn later read CMGlobal.mWidth.
        CMGlobal.getScreenSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Embedded inside CMCourseInfoFragment, the compact layout is used; the same parent check
        // decides the status bar style and whether reports refresh the parent.
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            view = inflater.inflate(R.layout.ui_ware_audio_small, container, false);
        } else {
            view = inflater.inflate(R.layout.ui_ware_audio, container, false);
        }
        rateStarLayout = view.findViewById(R.id.rateStarLayout);
        ratMyStar = (RatingBar) view.findViewById(R.id.rateStar);
        rateStarClose = view.findViewById(R.id.rateStarClose);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTime = (TextView) view.findViewById(R.id.textTime);
        seekBar = (SeekBar) view.findViewById(R.id.seek);
        btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        btnBackward = (ImageButton) view.findViewById(R.id.btnBackward);
        btnFastward = (ImageButton) view.findViewById(R.id.btnFastward);
        textToast = (TextView) view.findViewById(R.id.textToast);
        textTimeTotal = (TextView) view.findViewById(R.id.textTimeTotal);
        imageAudio = (ImageView) view.findViewById(R.id.imageAudio);
        // The toast text hides itself 1500 ms after a VIEW_SHOW. A VIEW_SHOW_ALWAYS (loading
        // toast) stays until onPrepared or onPlayError sends VIEW_HIDE.
        toastHandler = new ViewHandler(textToast, 1500);

        buttonMore = (Button) view.findViewById(R.id.wmbutton);
        // The comment button is restyled in code as white text on a white-outlined background,
        // whatever the layout declares.
        buttonMore.setTextColor(0xffffffff);
        buttonMore.setBackgroundResource(R.drawable.bot_stroken_white_radius_more_bg);

        titleLayout = (ViewGroup) view.findViewById(R.id.top);
        btnVolume = (ImageButton) view.findViewById(R.id.btnVolume);
        layoutVolume = (ViewGroup) view.findViewById(R.id.layoutVolume);
        seekVolume = (VerticalSeekBar) view.findViewById(R.id.seekVolume);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        volumeHandler = new ViewHandler(layoutVolume);
        // Seek, skip and rotation stay off until playback is prepared and the item is allowed to
        // be scrubbed.
        setEnable(false);


        detailPlayer = (EmptyControlLayout) view.findViewById(R.id.detailPlayer);

        // The player reports progress as a percentage, because onStopTrackingTouch maps the bar
        // back to milliseconds by dividing by 100. Times arrive in milliseconds and are formatted
        // by CommonUtil.stringForTime.
        detailPlayer.setProgressAndTimeCallback(new EmptyControlLayout.ProgressAndTimeCallback() {
            @Override
            public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
                // These callbacks can arrive while the views are missing, so they return early
                // when any target view is null.
                if (seekBar == null || textTime == null || textTimeTotal == null) {
                    return;
                }
                // Zero values are skipped so an update carrying 0 does not wipe the bar mid-play.
                // Only resetProgressAndTime sets the bar back to 0 explicitly.
                if (progress != 0)
                    seekBar.setProgress(progress);
                if (secProgress != 0)
                    seekBar.setSecondaryProgress(secProgress);
                textTime.setText(CommonUtil.stringForTime(currentTime));
                textTimeTotal.setText(CommonUtil.stringForTime(totalTime));
            }

            @Override
            public void resetProgressAndTime() {
                if (seekBar == null || textTime == null || textTimeTotal == null) {
                    return;
                }
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                textTime.setText(CommonUtil.stringForTime(0));
                textTimeTotal.setText(CommonUtil.stringForTime(0));
            }

            @Override
            public void onSeekComplete() {
                // Runs after every seek started by the seek bar or the skip buttons, all of which
                // disabled the controls. Scrubbing is allowed only when there is no ID, or when
                // CMCourseWareState already marks this ID as played. The play button is always
                // re-enabled.
                if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                    setEnable(true);
                } else {
                    setEnable(false);
                }
                btnPlay.setEnabled(true);
            }

            @Override
            public void onComplete() {
                // Clearing isPrepared makes the next play-button tap set the source up again
                // instead of resuming.
                isPrepared = false;
                setEnable(false);
                btnPlay.setEnabled(true);
                btnPlay.setSelected(false);
            }
        });

        detailPlayer.setStandardVideoAllCallBack(new SampleVideoCallback() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // The play button shows its selected state and the valid-time clock restarts.
                isPrepared = true;
                btnPlay.setSelected(true);
                btnPlay.setEnabled(true);

                resumeValid();

                // Hides the persistent loading toast shown by showToast(0).
                toastHandler.sendEmptyMessage(ViewHandler.VIEW_HIDE);

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        report();
                    }
                };
                // Cancelling the old timer keeps one report timer per fragment; otherwise each
                // preparation would add another timer reporting every minute.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                timer.schedule(timerTask, REPORT_TIMING, REPORT_TIMING);
                if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                    setEnable(true);
                } else {
                    setEnable(false);
                }
                // When there is no ID the saved time stays 0, so no seek happens even if isSeek is
                // true.
                int saveTime = 0;
                if (!TextUtils.isEmpty(sId)) {
                    saveTime = CMCourseWareState.GetInstance().GetPlayTime(sId);
                }
                if (isSeek && saveTime != 0) {
                    detailPlayer.seekTo(saveTime);
                }
                isSeek = false;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // On natural end, the position is pinned to the full duration before reporting.
                // For a 300000 ms track, report then computes 300000 * 100 / 300000 = 100 even if
                // the player's current position has already dropped.
                btnPlay.setSelected(false);
                setEnable(false);
                btnPlay.setEnabled(true);
                currentPosition = detailPlayer.getDuration();
                isPrepared = false;

                // pauseValid closes the open time interval so report sends it.
                pauseValid();
                report();
                if (!TextUtils.isEmpty(sId)) {
                    // The saved position is cleared, so the next open shows no resume dialog. The
                    // item is marked played and the controls are enabled, which lets later plays
                    // seek freely.
                    CMCourseWareState.GetInstance().UpdatePlayTime(0, sId);
                    setEnable(true);
                    CMCourseWareState.GetInstance().UpdatePlayed(true, sId);
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // A playback error shows the network toast, resets the player and hides any
                // loading toast. isPrepared is left as it was.
                super.onPlayError(url, objects);
                toastShow(R.string.networkerr);
                detailPlayer.onVideoReset();
                toastHandler.sendEmptyMessage(ViewHandler.VIEW_HIDE);
            }
        });

        detailPlayer.setOnInfoListener(new GSYVideoView.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Only two info codes are handled. what 2 restarts the valid-time clock. what 5
                // stops it and stores the current position.
                switch (what) {
                    case 2:
                        resumeValid();
                        break;
                    case 5:
                        pauseValid();
                        if (!TextUtils.isEmpty(sId)) {
                            int current = detailPlayer.getCurrentPositionWhenPlaying();
                            // The position is stored only when strictly between 0 and the
                            // duration, so a start or end position never overwrites a useful
                            // resume point.
                            if (current < detailPlayer.getDuration() && current > 0) {
                                CMCourseWareState.GetInstance().UpdatePlayTime(current, sId);
                            }
                        }
                        break;
                }
            }
        });

        detailPlayer.setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Clicking the play button instead of pausing the player directly runs the
                        // normal pause path, which also updates the button state and the rotation.
                        if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                            btnPlay.performClick();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                }
            }
        });

        // One shared listener dispatches on view ID for the four buttons.
        btnVolume.setOnClickListener(onClickListener);
        btnPlay.setOnClickListener(onClickListener);
        btnFastward.setOnClickListener(onClickListener);
        btnBackward.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the valid-time clock at view creation. initValidTime below resets only the
        // accumulated total, not this start time.
        mStartTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(getArguments().getString(ARGS_COURSEIMAGE)) && getView().findViewById(R.id.course_imageview) != null) {
            SimpleDraweeView mCourseImageView = (SimpleDraweeView) getView().findViewById(R.id.course_imageview);
            Utils.showUrlBlur(mCourseImageView, getArguments().getString(ARGS_COURSEIMAGE), 5, 5);
        }

        // A resume dialog appears only when a non-zero position was saved for this ID. Both
        // buttons start playback the same way and differ only in isSeek, which onPrepared uses to
        // jump to the saved time. Without a saved position, playback waits for the play button.
        if (!TextUtils.isEmpty(sId) && CMCourseWareState.GetInstance().GetPlayTime(sId) != 0) {
            DialogUtils.createAlertDialog(getActivity())
                .setMessage(R.string.player_hashistory)
                .setNegativeButton(getString(R.string.player_fresh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isSeek = false;

                        // The second argument is false only for URLs beginning with "file:/", so
                        // local files and remote URLs are set up differently.
                        detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                        detailPlayer.startPlayLogic();
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.player_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isSeek = true;

                        detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                        detailPlayer.startPlayLogic();
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
        }

        textTitle.setText(sTitle);
        setLeftBack();
        setLeftNaviImg(R.drawable.top_but_back_white_fg);
        initValidTime();
        // Registered here and unregistered in onDestroyView, so the two must stay paired.
        registerHeadsetPlugReceiver();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys now adjust the music stream that the slider mirrors.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The slider's range matches the music stream's range, so slider progress can be passed
        // directly to setStreamVolume.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        updateVolumeSeek(true);

        seekVolume.setOnSeekBarChangeListener(volumeSeekBarChangeListener);

        // Created only once, so a repeated onActivityCreated keeps the same browser.
        if (mBrowser == null) {
            mBrowser = new CMBrowser(this);
        }

        if (nMode == 0) {//本地数据
            // A "news" flag (any case) gives a plain TBrowserItem. Anything else, including null,
            // gives a TCoursewareItem, which is what report, initRateBar and the comment dialog
            // need.
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                mItem = new TBrowserItem();
            } else {
                mItem = new TCoursewareItem();
                ((TCoursewareItem) mItem).SetSetID(sCourseID);
            }
            mItem.SetID(sId);
            mItem.SetModel(1);
            mItem.SetFlag(sFlag);
            mItem.SetUrl(sUrl);
            mItem.SetType(sType);
            mItem.SetTitle(sTitle);
            // Only an item with an ID is refreshed through the browser; updateView runs either
            // way.
            if (mItem != null && !TextUtils.isEmpty(mItem.GetID())) {
                mBrowser.Refresh(mItem);
            }
            updateView();
        } else if (nMode == 1 && !TextUtils.isEmpty(sId)) {//服务器数据
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                // The server path builds mItem later in OnUpdateDataFinish, which then calls
                // updateView.
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
        } else {
            // Here mItem is still null, so updateView changes nothing.
            updateView();
        }
    }

    @Override
    public void onDestroyView() {
        // report runs first because it needs mItem and detailPlayer; after mItem is nulled it
        // would return early.
        report();//报告进度信息
        if (mItem != null) {
            // Cancelling and detaching the listeners stops late results from reaching a fragment
            // whose view is gone.
            mItem.Cancel();
            mItem.SetListener(null, null);
            mItem = null;
        }
        if (mBrowser != null) {
            mBrowser.Cancel();
            mBrowser.SetListener(null, null);
            mBrowser = null;
        }

        toastHandler = null;
        volumeHandler = null;
        if (timer != null)
            timer.cancel();

        // Must match the registration in onActivityCreated.
        getActivity().unregisterReceiver(headsetPlugReceiver);
        // The player is paused, its cache cleared and then released, in that order.
        detailPlayer.onVideoPause();
        detailPlayer.clearCurrentCache();
        detailPlayer.release();

        // Detaches the shared report singleton from reportListener, which it was given in report.
        CMReportData.GetInstance().SetListener(null);
        super.onDestroyView();
    }

    /**
     * The cover rotation is created lazily. currPlayTime keeps the point in the 15-second cycle
     * where it last stopped.
     */
    ObjectAnimator animator = null;
    long currPlayTime = 0;

    /**
     * The seek controls and the rotation are always switched together. textTime's selected state
     * follows the same flag.
     */
    private void setEnable(boolean enable) {
        btnBackward.setEnabled(enable);
        btnFastward.setEnabled(enable);
        seekBar.setEnabled(enable);
        textTime.setSelected(enable);
        if (enable) {
            startRotationAnim();
        } else {
            stopRotationAnim();
        }
    }

    /**
     * One turn takes 15000 ms and repeats forever at constant speed. Restarting at currPlayTime
     * resumes the angle: stopping at 7500 ms and starting again continues from 180 degrees.
     */
    private void startRotationAnim() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(imageAudio, "rotation", 0, 360);
            animator.setDuration(15000);
            animator.setRepeatCount(ValueAnimator.INFINITE); //无限循环
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setCurrentPlayTime(currPlayTime);
        animator.start();
    }

    private void stopRotationAnim() {
        if (animator != null) {
            // The elapsed play time is saved before cancel so startRotationAnim can continue from
            // the same angle.
            currPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    /**
     * type 0 is a loading toast that stays visible. Types 1 and 2 are skip toasts that hide after
     * 1500 ms.
     */
    private void showToast(int type) {// 0:loading, 1:backward, 2:fastward
        textToast.setVisibility(View.VISIBLE);
        String toast = "";
        if (type == 0) {
            toast = getString(R.string.audio_toast_loading);
        } else if (type == 1) {
            toast = getString(R.string.audio_toast_backward, WARD_DURATION / 1000);
        } else {
            toast = getString(R.string.audio_toast_fastward, WARD_DURATION / 1000);
        }
        textToast.setText(toast);
        // Removing a pending hide first stops an earlier toast's timer from cutting this one
        // short.
        toastHandler.removeMessages(ViewHandler.VIEW_HIDE);
        toastHandler.sendEmptyMessage(type == 0 ? ViewHandler.VIEW_SHOW_ALWAYS : ViewHandler.VIEW_SHOW);
    }

    /**
     * Formats milliseconds as zero-padded mm:ss. 125000 ms gives 125 s, which is 2 min and 5 s, so
     * "02:05". Minutes are not capped at 59: 6000000 ms gives "100:00".
     */
    private static String mSecondToMinute(int mSec) {
        int totalSeconds = mSec / 1000;

        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String minuteStr = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
        String secondStr = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
        return minuteStr + ":" + secondStr;
    }

    /**
     * Requires mItem; with null it does nothing. It builds the comment pop-up, attaches the item
     * listener, and configures the toolbar menu, comment button, pop-up menu and rating bar from
     * the item's flag and comment setting.
     */
    private void updateView() {
        if (mItem != null) {
            popcomment();
            // The second argument passes this fragment as the item's other listener, so comment
            // and rating results can arrive in OnRequestFinish and OnRating.
            mItem.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataProgress(int progress) {

                }

                @Override
                public void OnUpdateDataFinish(int result) {
                    // Results can arrive after the view is destroyed, so nothing is touched then.
                    if (getView() == null) {
                        return;
                    }
                    cancelWait();

                    if (result != 0) {
                        showCallbackMsg(result, mItem != null ? mItem.Get_sResult_Data() : "");
                    } else {
                        if (mPopComment != null) {
                            mPopComment.dismiss();
                        }
                        // On success the item is refreshed and the count re-read before the button
                        // text is rebuilt. The button is shown only when the count is at least 1.
                        mItem.Refresh();
                        mEditComment.setText("");
                        int nCommentcount = mItem.GetCommentcount();
                        if (nCommentcount >= 1) {
                            buttonMore.setText(String.valueOf(nCommentcount) + getString(R.string.coursecomment));
                            buttonMore.setVisibility(View.VISIBLE);
                        }
                        mItem.SetCommentcount(nCommentcount);
                        if (mBrowser != null) {
                            mBrowser.Update(mItem);
                            mBrowser.Refresh(mItem);
                        }
                        toastShow(R.string.getrepalynull);
                    }
                }
            }, this);

            // Opened from training there is no menu and no comment button. Otherwise only the
            // "course" flag gets the menu, rating and comment entry.
            if (bFromTrain) {
                setMenu(0);
                buttonMore.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(mItem.GetFlag()) && mItem.GetFlag().equalsIgnoreCase("course")) {
                setMenu(R.menu.menu_more_white);
                setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // An open rating panel is closed before the pop-up menu opens, so the two
                        // never show together.
                        if (starOpened) {
                            translationIn(rateStarLayout);
                        }
                        // The offset is computed once and cached. With a 1080-pixel screen, a
                        // 400-pixel pop-up width and a 20-pixel right margin, xoff is 1080 - 400 -
                        // 20 = 660, which right-aligns the pop-up under the title bar.
                        if (xoff == 0) {
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            xoff = width - getResources().getDimensionPixelSize(R.dimen.pop_right_width_custom) - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
                        }
                        if (yoff == 0) {
                            yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
                        }
                        mPopMenu.openPopupWindow(titleLayout, xoff, yoff);//锚点
                        return true;
                    }
                });

                // The count is shown even when it is 0, unlike the update callbacks, which show it
                // only from 1 up.
                int nCountComment = mItem.GetCommentcount();
                buttonMore.setText(String.valueOf(nCountComment) + getString(R.string.coursecomment));
                buttonMore.setVisibility(View.VISIBLE);
                buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This cast is safe only because this branch runs for the "course" flag,
                        // which onActivityCreated maps to TCoursewareItem. Request code 1 is what
                        // onFragmentResult checks.
                        CMCommentFragment cMCommentFragment = CMCommentFragment.newInstance(sTitle, ((TCoursewareItem) mItem).GetSetID(), mItem.GetFlag(), mItem.GetID(), mItem.GetEnablecomment());
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(cMCommentFragment, 1, CMWareAudioFragment.this);
                    }
                });
                // Both are built only for course items. initPopMenu is also called again after a
                // successful rating.
                initPopMenu();
                initRateBar();
            }

            // Comments switched off hide the button whatever the branch above decided.
            if (!mItem.GetEnablecomment()) {
                buttonMore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            int mCommentCount = data.getIntExtra("commentCount", 0);
            if (mItem == null) {
                return;
            }
            mItem.SetCommentcount(mItem.GetCommentcount() + mCommentCount);
            mItem.Update();
            mItem.Refresh();
            buttonMore.setText(String.valueOf(mItem.GetCommentcount()) + getString(R.string.coursecomment));
            buttonMore.setVisibility(View.VISIBLE);
            if (mBrowser != null) {
                mBrowser.Update(mItem);
                mBrowser.Refresh(mItem);
            }
        }
    }

    private long mStartTime = 0;

    /**
     * Clears only the accumulated total; any open interval in mStartTime keeps running.
     */
    private void initValidTime() {
        validTime = 0;
    }

    /**
     * Marks the start of a counted interval. A second call without pauseValid between them
     * discards the earlier start.
     */
    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the open interval to validTime and closes it. Zero means no interval is open, so
     * repeated calls add nothing twice.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            validTime += (int) (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }

    /**
     * Receives the report result. Results 0 and 4 both refresh the parent course info, passing
     * false, when this fragment is embedded in CMCourseInfoFragment.
     */
    IMCommon.IMSimpleResultListener reportListener = new IMCommon.IMSimpleResultListener() {

        @Override
        public void OnRequestFinish(int result) {
            if (result == 0 || result == 4) {
                if (getParentFragment() instanceof CMCourseInfoFragment) {
                    ((CMCourseInfoFragment) getParentFragment()).updateCourseinfoData(false);
                }
            }
        }
    };

    /**
     * Set only on auto-completion to the full duration, so the progress in report never falls
     * below 100 after the track ends.
     */
    private int currentPosition = 0;

    /**
     * Only courseware items are reported. It closes the open interval and converts validTime to
     * whole seconds, returning when the duration is unknown or less than one second has been
     * counted. In that case validTime is kept, so the time still adds up for a later report.
     */
    private void report() {
        if (mItem == null || !(mItem instanceof TCoursewareItem)) {
            return;
        }

        pauseValid();
        int duration = validTime / 1000;
        if (detailPlayer.getDuration() == 0 || duration <= 0) {
            return;
        }

        // Progress is the larger of the live position and currentPosition, as a percentage of the
        // duration. A position of 90000 ms in a 300000 ms track gives 90000 * 100 / 300000 = 30.
        int nProgress = (detailPlayer.getCurrentPositionWhenPlaying() < currentPosition ? currentPosition : detailPlayer.getCurrentPositionWhenPlaying()) * 100 / detailPlayer.getDuration();

        if (duration < 0) {
            return;
        }
        // Resetting after the seconds are taken means each report carries only the time since the
        // last one. The sub-second remainder (400 ms of 65400 ms) is not carried over.
        initValidTime();
        // Restarting the clock only in state 2 keeps the one-minute timer from counting time while
        // playback is paused.
        if (detailPlayer.getCurrentState() == 2) {//仍在播放则继续计时
            resumeValid();
        }
        TReportCoursewareItem item = new TReportCoursewareItem();
        item.SetID(mItem.GetID());
        item.SetType("courseware");
        item.SetCourseID(((TCoursewareItem) mItem).GetSetID());
        item.SetTime(duration);
        item.SetProgress(nProgress);
        if (!TextUtils.isEmpty(sLevelID)) {
            item.SetLevelID(sLevelID);
        }
        // The listener is set on the singleton just before each report and cleared in
        // onDestroyView.
        CMReportData.GetInstance().SetListener(reportListener);
        CMReportData.GetInstance().Report(item);
    }

    @Override
    public void OnRequestFinish(int result) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        if (mPopComment != null) {
            mPopComment.dismiss();
        }
        if (result != 0) {
            if (mItem == null) {
                showCallbackMsg(result);
                return;
            }
            showCallbackMsg(result, mItem != null ? mItem.Get_sResult_Data() : "");
        } else {
            if (mItem == null) {
                return;
            }
            mEditComment.setText("");

            int nCommentcount = mItem.GetCommentcount() + 1;//评论数目自动+1
            if (nCommentcount >= 1) {
                buttonMore.setText(String.valueOf(nCommentcount) + getString(R.string.coursecomment));
                buttonMore.setVisibility(View.VISIBLE);
            }

            mItem.SetCommentcount(nCommentcount);
            mItem.Update();
            mItem.Refresh();
            if (mBrowser != null) {
                mBrowser.Update(mItem);
                mBrowser.Refresh(mItem);
            }
            toastShow(R.string.getrepalynull);
        }
    }

    private void registerHeadsetPlugReceiver() {
        // ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to switch to the speaker,
        // for example when a headset is unplugged. The volume action is matched by its string
        // name.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(headsetPlugReceiver, filter);
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
                    .equalsIgnoreCase(action)) {
                // 监听到拔出耳机时暂停音频的播放
                if (getView() == null || detailPlayer == null) {
                    return;
                }
                // Only state 2 is acted on, and the pause goes through the play button so the UI
                // stays in step.
                if (detailPlayer.getCurrentState() == 2) {
                    btnPlay.performClick();
                }
            } else if (action.equalsIgnoreCase("android.media.VOLUME_CHANGED_ACTION")) {
                // Hardware volume changes move the slider without touching the icon and flash the
                // volume panel for 3000 ms.
                updateVolumeSeek(false);
                volumeHandler.removeMessages(ViewHandler.VIEW_HIDE);
                volumeHandler.sendEmptyMessage(ViewHandler.VIEW_SHOW);
            }
        }
    };


    /**
     * Reads the current music volume into the slider. The icon is updated only when asked: at
     * startup here, and from the slider listener when it is dragged.
     */
    private void updateVolumeSeek(boolean updateImage) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekVolume.setProgress(volume);
        seekVolume.onSizeChanged();

        if (updateImage)
            updateVolumeImage(volume);
    }

    private void updateVolumeImage(int volume) {
        // Chooses the icon by thresholds of the slider maximum. With a maximum of 15, the half
        // point is 15 / 2 = 7: 0 uses the muted icon, 1 to 6 small, 7 to 14 medium, and 15 big.
        int resId = volume == 0 ? R.drawable.but_audio_volume_close
                : volume < seekVolume.getMax() / 2 ? R.drawable.but_audio_volume_small
                : volume < seekVolume.getMax() ? R.drawable.but_audio_volume_medium : R.drawable.but_audio_volume_big;
        btnVolume.setImageResource(resId);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar is in percent. 40 on a 300000 ms track seeks to 40 * 300000 / 100 = 120000
            // ms. Seeking happens only on release, not while dragging.
            int mediaPlayerTime = seekBar.getProgress()
                    * detailPlayer.getDuration() / 100;
            detailPlayer.seekTo(mediaPlayerTime);//播放器进度
            // Controls and the play button stay disabled until onSeekComplete re-enables them.
            setEnable(false);
            btnPlay.setEnabled(false);

        }
    };

    private SeekBar.OnSeekBarChangeListener volumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The icon and panel follow the slider while it moves; the stream volume itself
            // changes only on release.
            updateVolumeImage(progress);
            volumeHandler.removeMessages(ViewHandler.VIEW_HIDE);
            volumeHandler.sendEmptyMessage(ViewHandler.VIEW_SHOW);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the finger is down the panel is shown without a hide timer.
            volumeHandler.removeMessages(ViewHandler.VIEW_HIDE);
            volumeHandler.sendEmptyMessage(ViewHandler.VIEW_SHOW_ALWAYS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Flag 0 applies the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnVolume:
                    // Toggles the volume panel. Any pending hide is removed first so a stale timer
                    // cannot override the toggle.
                    if (layoutVolume.getVisibility() == View.VISIBLE) {
                        volumeHandler.removeMessages(ViewHandler.VIEW_HIDE);
                        volumeHandler.sendEmptyMessage(ViewHandler.VIEW_HIDE);
                    } else {
                        volumeHandler.removeMessages(ViewHandler.VIEW_HIDE);
                        volumeHandler.sendEmptyMessage(ViewHandler.VIEW_SHOW);
                    }
                    break;
                case R.id.btnPlay:
                    // Before preparation, a tap sets the source up and starts it, locking the
                    // button and showing the persistent loading toast until onPrepared or
                    // onPlayError.
                    if (!isPrepared) {
                        btnPlay.setSelected(true);//未准备好就点击播放，停止变播放
                        btnPlay.setEnabled(false);
                        setEnable(false);
                        detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                        detailPlayer.startPlayLogic();
                        showToast(0);
                    } else {
                        // In state 2 the tap pauses. Any other prepared state resumes, and
                        // scrubbing is then enabled only under the played-or-no-ID rule.
                        if (detailPlayer.getCurrentState() == 2) {//正在播放状态
                            detailPlayer.onVideoPause();
                            btnPlay.setSelected(false);
                            setEnable(false);
                        } else {
                            detailPlayer.onVideoResume();
                            btnPlay.setSelected(true);
                            if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                                setEnable(true);
                            } else {
                                setEnable(false);
                            }
                        }
                    }
                    break;
                case R.id.btnBackward:
                    // Backward skip is clamped at 0: at 3000 ms, 3000 - 5000 = -2000 becomes 0.
                    int backwardTime = detailPlayer.getCurrentPositionWhenPlaying() - WARD_DURATION;
                    if (backwardTime < 0) {
                        backwardTime = 0;
                    }
                    detailPlayer.seekTo(backwardTime);
                    setEnable(false);
                    btnPlay.setEnabled(false);
                    showToast(1);
                    break;
                case R.id.btnFastward:
                    int fastwardTime = detailPlayer.getCurrentPositionWhenPlaying() + WARD_DURATION;
                    // Forward skip is clamped at the duration: at 298000 ms of 300000, 303000
                    // becomes 300000.
                    if (fastwardTime > detailPlayer.getDuration()) {
                        fastwardTime = detailPlayer.getDuration();
                    }
                    detailPlayer.seekTo(fastwardTime);
                    setEnable(false);
                    btnPlay.setEnabled(false);
                    showToast(2);
                    break;
            }
        }
    };

    /**
     * Shows or hides one view on the main thread by message. VIEW_SHOW schedules a VIEW_HIDE after
     * timeout, VIEW_SHOW_ALWAYS does not, and a caller that wants to cancel a hide removes pending
     * VIEW_HIDE messages. The view is held weakly so a queued message does not keep it alive.
     */
    public static class ViewHandler extends Handler {
        private WeakReference<View> view = null;
        private int timeout = 3000;// 3 seconds

        public ViewHandler(View view) {
            this.view = new WeakReference<View>(view);
        }

        public ViewHandler(View view, int timeout) {
            this.view = new WeakReference<View>(view);
            this.timeout = timeout;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_HIDE:
                    view.get().setVisibility(View.INVISIBLE);
                    break;

                case VIEW_SHOW:
                    view.get().setVisibility(View.VISIBLE);
                    // Each VIEW_SHOW queues another hide, so callers remove pending hides first to
                    // restart the timer.
                    sendEmptyMessageDelayed(VIEW_HIDE, timeout);
                    break;

                case VIEW_SHOW_ALWAYS:
                    view.get().setVisibility(View.VISIBLE);
                    break;
            }
        }

        public final static int VIEW_HIDE = 2;
        public final static int VIEW_SHOW = 1;
        public final static int VIEW_SHOW_ALWAYS = 3;
    }

    @SuppressLint("InflateParams")
    private void popcomment() {
        // Built each time updateView runs, replacing the previous pop-up and its text field.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.bot_ui_reply, null);
        // -1 and -2 are the layout values for full width and content height.
        mPopComment = new PopupWindow((View) view, -1, -2);
        mPopComment.setOutsideTouchable(true);
        mPopComment.setFocusable(true);
        // A transparent background is set, together with outside-touchable and focusable, so the
        // pop-up can take keyboard focus and close on outside touches.
        mPopComment.setBackgroundDrawable(new ColorDrawable(0));
        mPopComment.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
        mEditComment = (EditText) rCommit.findViewById(R.id.edit);
        mEditComment.setHint(getString(R.string.addcomment));
        btnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
        // The send button is disabled while the field is empty. Whitespace-only text still enables
        // it; the click handler rejects that after trimming.
        btnCommit.setEnabled(false);
        mEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnCommit.setEnabled(false);
                } else {
                    btnCommit.setEnabled(true);
                }
            }
        });
        btnCommit.setOnClickListener(mCommentListener);
    }

    private View.OnClickListener mCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The keyboard is hidden before validation, so it closes even when the text is
            // rejected.
            CMGlobal.HideIME(getActivity(), mEditComment);

            // Length checks use the trimmed text: empty is rejected, and so is anything over
            // COMMENT_MAX (500) characters.
            if (mEditComment.getText().toString().trim().length() == 0) {
                CMWareAudioFragment.this.toastShow(R.string.content_isempty);
                return;
            } else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
                CMWareAudioFragment.this.toastShow(getString(R.string.content_over,COMMENT_MAX));
                return;
            }

            if (mItem == null) {
                return;
            }
            // The untrimmed text is sent. The waiting dialog appears only when the item accepts
            // the request, and cancelling it cancels the item's request.
            if (mItem.SendComment(mEditComment.getText().toString(), false)) {
                startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mItem.Cancel();
                    }
                });
            }
        }
    };

    private PopupWindow mPopComment = null;
    private LinearLayout rCommit = null;
    private EditText mEditComment = null;
    private Button btnCommit = null;
    private RecyclerView mPopListView = null;
    private RecyclerView.Adapter mPopAdapter = null;
    /**
     * Pop-up menu offsets, computed on first use in the menu click handler and then reused.
     */
    int xoff = 0, yoff = 0;

    @SuppressLint("InflateParams")
    private void initPopMenu() {
        // The pop-up container is created once. The item list and adapter are rebuilt on every
        // call, so a rating result can change the star row's title.
        if (mPopMenu == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_right, null);
            mPopListView = (RecyclerView) contentView.findViewById(R.id.listview);
            mPopListView.getLayoutParams().width = getResources().getDimensionPixelOffset(
                    R.dimen.pop_right_width_custom);
            mPopMenu = new PopUtils(getActivity(),
                    contentView, null);
        }

        List<PopAdapterRight.PopItem> itemList = new ArrayList<PopAdapterRight.PopItem>();

        // While the user has not rated (value 0), the star row has only its title resource. After
        // rating, it also shows the common star value after the label.
        Float starFloat = Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar());
        PopAdapterRight.PopItem item2 = new PopAdapterRight.PopItem();
        item2.titleId = R.string.rate_star;

        if (starFloat != 0) {
            item2.title = getResources().getString(R.string.course_common_star) + "  " + ((TCoursewareItem) mItem).GetCommonStar();
        }

        item2.iconId = R.drawable.pop_ic_star_left;
        itemList.add(item2);

        if (mItem.GetEnablecomment()) {
            PopAdapterRight.PopItem item = new PopAdapterRight.PopItem();
            item.titleId = R.string.coursecomment;
            item.iconId = R.drawable.pop_ic_comment_left2;
            itemList.add(item);
        }
        // A share row is added only when the "hasInvi" property parses as true; any other text
        // gives false.
        if (Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"))) {
            PopAdapterRight.PopItem item4 = new PopAdapterRight.PopItem();
            item4.titleId = R.string.share;
            item4.iconId = R.drawable.pop_ic_share_left_fg;
            itemList.add(item4);
        }

        mPopAdapter = new PopAdapterRight(getActivity(), itemList,
                mPopListView, new XRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                PopAdapterRight.PopItem item = (PopAdapterRight.PopItem) ((PopAdapterRight) mPopListView.getAdapter())
                        .getItem(position);
                CMGlobal.getInstance();

                // Rows are told apart by their title resource, not by position, because rows are
                // added conditionally.
                switch (item.titleId) {
                    case R.string.coursecomment:
                        CMGlobal.HideIME(getActivity(), mEditComment);
                        if (mPopComment.isShowing()) {
                            mPopComment.dismiss();
                        } else {
                            mPopComment.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                        }
                        break;
                    case R.string.like:
                        item.isSelected = true;
                        if (mItem.GetIsRated()) {
                            toastShow(R.string.duplicaterating);
                        } else {
                            mItem.RatingCourseinfo();
                        }
                        break;
                    case R.string.rate_star:
                        // Once the user has rated, tapping the star row returns at once, before
                        // notifyDataSetChanged and dismiss, so the menu stays open.
                        if (Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) != 0) {//已经评价
                            return;
                        }
                        if (starOpened) {
                            translationIn(rateStarLayout);
                        } else {
                            translationOut(rateStarLayout);
                        }
                        break;
                    case R.string.share:
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectmode", 4);
                        bundle.putInt("model", mItem.GetModel());
                        bundle.putString("flag", mItem.GetFlag());
                        bundle.putString("title", mItem.GetTitle());
                        bundle.putString("desc", mItem.GetDesc());
                        bundle.putString("image", mItem.GetThumbs());
                        bundle.putString("sid", mItem.GetID());
                        CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, bundle);
                        ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
                        break;
                }

                // Every other row ends by refreshing the list and closing the menu.
                mPopAdapter.notifyDataSetChanged();
                mPopMenu.dismiss();
            }
        });
        mPopListView.setAdapter(mPopAdapter);
    }

    /**
     * starOpened says whether the rating panel is shown; the two translation methods set it and
     * the menu code reads it.
     */
    boolean starOpened = false;
    boolean starOperation = false;
    /**
     * Animation length in milliseconds for both rating-panel transitions.
     */
    int duration = 600;

    /**
     * Grows the rating panel from an offset point back to its laid-out place, scaling 0 to 1 while
     * translating to 0. It does nothing once the fragment has no activity.
     */
    private void translationOut(final View view) {
        if (getActivity() == null) {
            return;
        }

        // The start offset is half the screen width minus twice the fromx dimension: with mWidth
        // 1080 and fromx 100 that is 540 - 200 = 340. It is shifted up by fromy.
        float startX = (CMGlobal.mWidth / 2) - (getResources().getDimensionPixelOffset(R.dimen.star_translation_fromx)) * 2;
        float startY = -1 * (getResources().getDimensionPixelOffset(R.dimen.star_translation_fromy));
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);//先设置可见，然后再加动画
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(
                "translationX", startX, 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
                "translationY", startY, 0);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleX, scaleY, translationX, translationY);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        // The flag flips when the animation starts, not when it ends.
        starOpened = true;
    }

    /**
     * The reverse of translationOut: it shrinks the panel toward the same point. It hides the
     * panel only when the animation ends, so it can be watched shrinking.
     */
    private void translationIn(final View view) {
        starOperation = true;
        if (getActivity() == null) {
            return;
        }
        float endX = (CMGlobal.mWidth / 2) - (getResources().getDimensionPixelOffset(R.dimen.star_translation_fromx)) * 2;
        float endY = -1 * (getResources().getDimensionPixelOffset(R.dimen.star_translation_fromy));
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);//先设置可见，然后再加动画
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(
                "translationX", 0, endX);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
                "translationY", 0, endY);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleX, scaleY, translationX, translationY);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE takes the panel out of layout after it has shrunk to 0.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        starOpened = false;
    }

    private View rateStarLayout, rateStarClose;

    /**
     * Only courseware items have a personal star value. A zero value leaves the bar editable, with
     * a confirm dialog; any other value locks the bar as an indicator.
     */
    private void initRateBar() {
        if (mItem == null || !(mItem instanceof TCoursewareItem)) {
            return;
        }

        //评分条关闭按钮事件
        rateStarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationIn(rateStarLayout);
            }
        });
        // The old listener is removed before the stored rating is applied, so setting it in code
        // cannot open the confirm dialog.
        ratMyStar.setOnRatingBarChangeListener(null);
        ratMyStar.setRating(Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()));
        //当前星级是0，允许评分
        if (Utils.conversionFloat(((TCoursewareItem) mItem).GetMyStar()) == 0) {
            ratMyStar.setIsIndicator(false);
            ratMyStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Fractions are dropped: 2.5 becomes 2. A zero also comes from the cancel
                    // button's setRating(0), and it is ignored here, so cancelling does not reopen
                    // the dialog.
                    final int star = (int) rating;//1、2、3
                    if (star == 0) {
                        return;
                    }
                    starOperation = true;
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(String.format(getString(R.string.commit_star), star))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TCoursewareItem) mItem).CommitStar(String.valueOf(star));
                                    ratMyStar.setIsIndicator(true);
                                    CMWareAudioFragment.this.startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            mItem.Cancel();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel clears the stars and keeps the bar editable for
                                    // another try.
                                    ratMyStar.setRating(0);
                                    ratMyStar.setIsIndicator(false);
                                }
                            })
                            .create().show();
                }
            });
        } else {
            ratMyStar.setIsIndicator(true);
        }
    }

    @Override
    protected void setStatusBar() {
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            StatusBarUtil.setTranslucent(getActivity(), 0);
        } else {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.theme_light));
        }
    }

    @Override
    public void OnRating(int star, int result) {
        if (getView() == null) {
            return;
        }
        if (result == 0) {
            toastStr = getString(R.string.commit_star_success);
            initPopMenu();
            if (starOpened) {
                translationIn(rateStarLayout);
            }
        }
        cancelWait();
        showCallbackMsg(result);
    }

    @Override
    public void OnUpdateDataFinish(int result) {
        if (getView() == null) {
            return;
        }
        cancelWait();
        // Results 0 and 4 both count as success.
        if (result != 0 && result != 4) {
            // -17 opens a blocking dialog whose only button closes this screen, so no partial view
            // is shown.
            if (result == -17) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.nopowercourseware)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
                return;
            }
            showCallbackMsg(result);
        } else {
            // On success the first browser entry replaces mItem. With an empty browser nothing
            // changes.
            if (mBrowser.size() > 0) {
                mItem = (TBrowserItem) mBrowser.get(0);
                // A courseware item with no set ID of its own takes the course ID from the
                // arguments, which report and the comment dialog depend on.
                if (!TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem && TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID())) {
                    ((TCoursewareItem) mItem).SetSetID(sCourseID);
                }
                // sUrl is rebuilt from the fetched item's URL, so the play button and resume
                // dialog use it instead of the argument URL.
                sUrl = new CMGeneral().FormatUrlBySID(mItem.GetUrl());
                setTitle(mItem.GetTitle());
                updateView();
            }
        }
    }

    @Override
    public void OnUpdateDataProgress(int progress) {
    }
}
