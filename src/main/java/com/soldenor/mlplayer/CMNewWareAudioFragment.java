/*
 * Plays one audio courseware item and shows its comments, reporting listening time and progress as
 * it goes. The item is either built from the fragment arguments (mode 0) or fetched through
 * mBrowser (mode 1), and then updateView fills in the header and the comment area. The player's
 * callbacks drive the play and seek buttons, the rotating cover animation and the timing fields:
 * resumeValid starts the clock and pauseValid adds the elapsed time to validTime. report turns
 * that time into a report every minute, when playback finishes and when the view is destroyed. A
 * broadcast receiver and a vertical seek bar keep playback and the music stream volume in step
 * with the device.
 */
package com.soldenor.mlplayer;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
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
import com.soldenor.mlplayer.ui.ClearEditText;
import com.soldenor.mlplayer.ui.VerticalSeekBar;
import com.soldenor.mlplayer.ui.videocontroller.EmptyControlLayout;
import com.soldenor.mlplayer.ui.videocontroller.SampleVideoCallback;
import com.soldenor.mlplayer.utils.AndroidkeyboardHeight;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CMNewWareAudioFragment extends CMCoursewareBaseFragment implements IMCommon.IMRatingListener {

    /**
     * Step for the backward and forward buttons, in milliseconds; showToast divides it by 1000, so
     * the toasts show 5.
     */
    public static final int WARD_DURATION = 5000;
    /**
     * Longest comment accepted after trimming; a 501-character trimmed text is rejected with a
     * toast and never sent.
     */
    private static final int COMMENT_MAX = 500;
    /**
     * Delay before the first periodic report and the period between reports, both in milliseconds,
     * so a report is made once a minute while the timer is alive.
     */
    private static final int REPORT_TIMING = 60000;

    /**
     * Lower bound for the app bar offset checks; nothing here changes it from 0.
     */
    private int nMinDistanceLimit = 0;
    /**
     * Offset in pixels beyond which the collapsed top bar is shown; it is set in onActivityCreated
     * from the screen width.
     */
    private int nMaxDistanceLimit = 0;
    /**
     * Set by the "continue" button of the resume dialog and read and cleared by onPrepared, so a
     * stored position is jumped to at most once per prepare.
     */
    private boolean isSeek = false;

    private TextView textTitle = null;
    private TextView textTime = null;

    //底部控制栏
    private SeekBar seekBar = null;
    private ImageButton btnPlay = null;
    private ImageButton btnBackward = null;
    private ImageButton btnFastward = null;
    private TextView textToast = null;
    private TextView textTimeTotal = null;
    private TextView textName = null;

    private ImageView imageAudio = null;
    /**
     * Receives the SHOW, FOCUS and HIDE messages for the loading and seek toast; it is nulled in
     * onDestroyView.
     */
    private ViewHandler toastHandler = null;

    //音量控制
    private ImageButton btnVolume = null;
    private ViewGroup layoutVolume = null;
    private VerticalSeekBar seekVolume = null;
    /**
     * Receives the same kinds of messages for the volume panel, from the volume button, the volume
     * seek bar and the volume broadcast.
     */
    private ViewHandler volumeHandler = null;
    private AudioManager audioManager = null;

    private EmptyControlLayout detailPlayer;
    /**
     * True between onPrepared and completion; while false, the play button starts a new setUp and
     * startPlayLogic instead of pausing or resuming.
     */
    private boolean isPrepared = false;

    /**
     * Set to the full duration when playback completes, so report can still compute 100 percent if
     * the player's current position then reads lower.
     */
    private int currentPosition;
    /**
     * Listening time in milliseconds added up by pauseValid and cleared by initValidTime after
     * each report.
     */
    private int validTime = 0;

    private ViewGroup topLayout;
    private TextView topTime;
    private TextView topTitle;
    private ImageButton topImageBtn;
    private TextView commentCount;


    /**
     * Repeats report on the Timer's background thread; onPrepared replaces it and onDestroyView
     * cancels it.
     */
    Timer timer = null;

    /**
     * Packs every argument under the keys that onCreate reads back, so a key changed here must be
     * changed there too.
     */
    public static CMNewWareAudioFragment newInstance(String sID, int nMode, String sFlag, String sCourseID, String sType, String sUrl, String sTitle, String sLevelID, boolean bFromTrain) {
        Bundle args = new Bundle();
        args.putString("ID", sID);
        args.putString("FLAG", sFlag);
        args.putString("COURSE_ID", sCourseID);
        args.putString("TYPE", sType);
        args.putString("URL", sUrl);
        args.putString("TITLE", sTitle);
        args.putString("LEVELID", sLevelID);
        args.putInt("MODE", nMode);
        args.putBoolean("ARGS_FROM_TRAIN", bFromTrain);

        CMNewWareAudioFragment fragment = new CMNewWareAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into the base class fields; getArguments() must not be null, which
     * holds when the fragment is created through newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(getActivity(), false);
        sTitle = getArguments().getString("TITLE", "");
        sUrl = getArguments().getString("URL", "");
        sId = getArguments().getString("ID", "");
        sFlag = getArguments().getString("FLAG", "");
        sLevelID = getArguments().getString("LEVELID", "");
        sCourseID = getArguments().getString("COURSE_ID", "");
        sType = getArguments().getString("TYPE", "");
        bFromTrain = getArguments().getBoolean("ARGS_FROM_TRAIN");
        nMode = getArguments().getInt("MODE");
        CMGlobal.getScreenSize();
    }

    /**
     * Binds the views, hides the comment bar and reply area until data arrives, and wires the
     * player callbacks and button listeners; the seek controls start disabled.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_ware_audio_new, container, false);
        topLayout = view.findViewById(R.id.topLayout);
        appBar = view.findViewById(R.id.appBar);
        textName = view.findViewById(R.id.name);
        textTitle = view.findViewById(R.id.title);
        textTime = view.findViewById(R.id.textTime);
        textTimeTotal = view.findViewById(R.id.textTimeTotal);

        seekBar = view.findViewById(R.id.seek);
        btnPlay = view.findViewById(R.id.btnPlay);
        btnBackward = view.findViewById(R.id.btnBackward);
        btnFastward = view.findViewById(R.id.btnFastward);
        textToast = view.findViewById(R.id.textToast);
        imageAudio = view.findViewById(R.id.imageAudio);
        commentCount = view.findViewById(R.id.commentCount);
        // 1500 is handed to the handler together with the toast view.
        toastHandler = new ViewHandler(textToast, 1500);

        btnVolume = view.findViewById(R.id.btnVolume);
        layoutVolume = view.findViewById(R.id.layoutVolume);
        seekVolume = view.findViewById(R.id.seekVolume);

        ViewGroup.MarginLayoutParams mViewParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.coursewareCommentReplyLayout).getLayoutParams();

        // Pushes the comment reply layout below the status bar, because the status bar is made
        // translucent in setStatusBar.
        mViewParams.topMargin = StatusBarUtil.getStatusBarHeight(getActivity());
        bottomLayout = view.findViewById(R.id.bottomContentLayout);
        // Shown again by updateView only when the item allows comments.
        bottomLayout.setVisibility(View.GONE);

        list = view.findViewById(R.id.list);
        list.setRefreshEnable(false);
        list.removeItemDecoration();
        //动态设置xrecyclerview的emptyview高度为wrap
        list.getEmptyView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        list.changeTopEmptyView(0, 30, 0, 0);

        topImageBtn = view.findViewById(R.id.topImageBtn);
        topTime = view.findViewById(R.id.topTime);
        topTitle = view.findViewById(R.id.topTitle);

        replyLayout = view.findViewById(R.id.replyLayout);
        replyLayout.setVisibility(View.INVISIBLE);

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        volumeHandler = new ViewHandler(layoutVolume, 1500);
        // Skipping and seeking stay off until a prepare or seek callback decides that the item may
        // be skipped through.
        setEnable(false);

        detailPlayer = view.findViewById(R.id.detailPlayer);
        // Mirrors the player's position onto the bottom seek bar, the two time labels and the
        // "current/total" text in the collapsed top bar.
        detailPlayer.setProgressAndTimeCallback(new EmptyControlLayout.ProgressAndTimeCallback() {

            @Override
            public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
                if (seekBar == null || textTime == null || textTimeTotal == null) return;
                // A zero progress or secondary progress leaves the bar where it is; only
                // resetProgressAndTime sets it back to 0.
                if (progress != 0) seekBar.setProgress(progress);
                if (secProgress != 0) seekBar.setSecondaryProgress(secProgress);
                textTime.setText(CommonUtil.stringForTime(currentTime));
                textTimeTotal.setText(CommonUtil.stringForTime(totalTime));
                topTime.setText(new StringBuilder().append(CommonUtil.stringForTime(currentTime)).append("/").append(CommonUtil.stringForTime(totalTime)).toString());
            }

            @Override
            public void resetProgressAndTime() {
                if (seekBar == null || textTime == null || textTimeTotal == null) return;
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                textTime.setText(CommonUtil.stringForTime(0));
                textTimeTotal.setText(CommonUtil.stringForTime(0));
                topTime.setText(new StringBuilder().append(CommonUtil.stringForTime(0)).append("/").append(CommonUtil.stringForTime(0)).toString());
            }

            @Override
            public void onSeekComplete() {
                // Seeking can be unlocked only when there is no id or the item is already marked
                // as played; either way the play buttons that a seek disabled are enabled again.
                if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                    setEnable(true);
                } else {
                    setEnable(false);
                }
                btnPlay.setEnabled(true);
                topImageBtn.setEnabled(true);
            }

            @Override
            public void onComplete() {
                // Back to the unprepared state, so the next click on play sets up and starts the
                // source again.
                isPrepared = false;
                setEnable(false);
                btnPlay.setEnabled(true);
                btnPlay.setSelected(false);

                topImageBtn.setEnabled(true);
                topImageBtn.setSelected(false);

            }
        });

        detailPlayer.setStandardVideoAllCallBack(new SampleVideoCallback() {

            // Runs once the source is ready: it marks the fragment prepared, starts the listening
            // clock, hides the loading toast, restarts the one-minute report timer, applies the
            // seek lock and, if asked for, jumps to the saved position.
            @Override
            public void onPrepared(String url, Object... objects) {
                isPrepared = true;
                btnPlay.setSelected(true);
                btnPlay.setEnabled(true);

                topImageBtn.setEnabled(true);
                topImageBtn.setSelected(true);

                // Listening time is counted from here, not from the click that started loading.
                resumeValid();
                toastHandler.sendEmptyMessage(SEND_HANDLER_TO_HIDE);
                TimerTask reportTask = new TimerTask() {
                    @Override
                    public void run() {
                        report();
                    }
                };
                // Cancels any earlier timer so that a second prepare never leaves two timers
                // reporting.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The first run comes a full REPORT_TIMING after prepare, not straight away.
                timer.schedule(reportTask, REPORT_TIMING, REPORT_TIMING);
                //从保存的地方获取时间进行跳转
                if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                    setEnable(true);
                } else {
                    setEnable(false);
                }
                int time = 0;
                if (!TextUtils.isEmpty(sId)) {
                    time = CMCourseWareState.GetInstance().GetPlayTime(sId);
                }
                // Jumps only when the resume dialog chose "continue" and a position was stored; a
                // stored 0 starts from the beginning.
                if (isSeek && time != 0) {
                    detailPlayer.seekTo(time);
                }
                isSeek = false;
                startRotationAnim();
            }

            // Natural end of playback: it stops the clock, sends a final report, then resets the
            // stored position to 0 and marks the item played, which unlocks seeking next time and
            // keeps the resume dialog from appearing.
            @Override
            public void onAutoComplete(String url, Object... objects) {
                btnPlay.setSelected(false);
                setEnable(false);
                btnPlay.setEnabled(true);

                topImageBtn.setEnabled(true);
                topImageBtn.setSelected(false);

                // Must be set before report so that the final progress is computed from the full
                // duration.
                currentPosition = detailPlayer.getDuration();
                isPrepared = false;
                pauseValid();
                // Runs before the stored state is reset; pauseValid has already stopped the clock,
                // so the report covers the time up to the end.
                report();
                if (!TextUtils.isEmpty(sId)) {
                    CMCourseWareState.GetInstance().UpdatePlayTime(0, sId);
                    CMCourseWareState.GetInstance().UpdatePlayed(true, sId);
                }
                stopRotationAnim();
            }

            // Shows a network error, resets the player and stops the cover rotation; isPrepared is
            // left as it is.
            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                toastShow(R.string.networkerr);
                detailPlayer.onVideoReset();
                toastHandler.sendEmptyMessage(SEND_HANDLER_TO_HIDE);
                stopRotationAnim();
            }
        });

        detailPlayer.setOnInfoListener(new GSYVideoView.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Info code 2 restarts the clock and the rotation; code 5 stops both and saves the
                // position.
                switch (what) {
                    case 2: {
                        resumeValid();
                        startRotationAnim();
                        break;
                    }

                    case 5: {
                        pauseValid();
                        // 保存当前播放位置
                        if (!TextUtils.isEmpty(sId)) {
                            int currentPosition = detailPlayer.getCurrentPositionWhenPlaying();
                            // Only a position strictly between 0 and the duration is saved, so a
                            // reading of 0 or of the end never overwrites a useful resume point.
                            if (currentPosition < detailPlayer.getDuration() && currentPosition > 0) {
                                CMCourseWareState.GetInstance().UpdatePlayTime(currentPosition, sId);
                            }
                        }
                        stopRotationAnim();
                        break;
                    }
                }
            }
        });
        detailPlayer.setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a full or transient loss of focus acts; a gain or a duckable loss changes
                // nothing.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // pause while audio focus is lost
                        if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                            // Pauses through the play button's own click handler, so the button
                            // states, the seek lock and the info callbacks stay in step with a
                            // user pause.
                            btnPlay.performClick();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                }
            }
        });
        btnVolume.setOnClickListener(onClickListener);
        btnPlay.setOnClickListener(onClickListener);
        topImageBtn.setOnClickListener(onClickListener);
        btnFastward.setOnClickListener(onClickListener);
        btnBackward.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Finishes the layout, offers to resume a stored position, sets up timing, the headset and
     * volume handling and the input listener, then loads the item according to nMode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar sits under the translucent status bar, so it is padded by the status bar
        // height.
        mToolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

        ViewGroup.MarginLayoutParams mViewParams = (ViewGroup.MarginLayoutParams) imageAudio.getLayoutParams();
        // Places the cover image below the status bar plus the 56-dimension toolbar height.
        mViewParams.topMargin = StatusBarUtil.getStatusBarHeight(getActivity()) + getResources().getDimensionPixelOffset(R.dimen.dimen56);
        if (CMGlobal.mWidth == 0) {
            CMGlobal.getScreenSize();
        }
        //收缩的距离
        int dis = CMGlobal.mWidth * 475 / 1080 == 0 ? 350 : CMGlobal.mWidth * 475 / 1080 - 100;

        // The limit comes from width * 475 / 1080, minus 100, converted with dip2px; with a width
        // of 1080 that is 475 - 100 = 375 before conversion, and 350 is used only when the integer
        // product rounds down to 0.
        nMaxDistanceLimit = CommonUtil.dip2px(getContext(), dis);
        // Tracks whether the app bar is fully expanded, which the comment button uses, and shows
        // the compact top bar only once the scroll passes nMaxDistanceLimit.
        appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    appbarIsExpand = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    appbarIsExpand = false;
                }
                // The offset goes through the same dip2px conversion as the limit before they are
                // compared.
                int moveDis = CommonUtil.dip2px(getContext(), Math.abs(verticalOffset));
                // The first two branches both hide the top bar, so it is visible only when moveDis
                // is greater than nMaxDistanceLimit.
                if (moveDis <= nMinDistanceLimit) {
                    topLayout.setVisibility(View.GONE);

                } else if (moveDis > nMinDistanceLimit && moveDis <= nMaxDistanceLimit) {
                    topLayout.setVisibility(View.GONE);

                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        // Gives the clock a start value; pauseValid adds time only while mStartTime is non-zero.
        mStartTime = System.currentTimeMillis();
        // Appears only when a non-zero position is stored for this id; it cannot be cancelled, so
        // playback always starts from one of the two buttons.
        if (!TextUtils.isEmpty(sId) && CMCourseWareState.GetInstance().GetPlayTime(sId) != 0) {
            DialogUtils.createAlertDialog(getActivity())
                    .setMessage(R.string.player_hashistory)
                    .setNegativeButton(getString(R.string.player_fresh), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isSeek = false;
                            // "Fresh" leaves isSeek false, so onPrepared plays from 0 even though
                            // a position is stored; the boolean passed to setUp is true for every
                            // URL not starting with file:/.
                            detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                            detailPlayer.startPlayLogic();
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.player_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Continue" sets isSeek so that onPrepared jumps to the stored position once
                    // the source is ready.
                    isSeek = true;
                    detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                    detailPlayer.startPlayLogic();
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }

        textTitle.setText(sTitle);
        topTitle.setText(sTitle);
        // Inside the main screen no back navigation is shown; anywhere else a back button is.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        // Listening time starts at zero for each created view.
        initValidTime();

        //注册耳机插拔广播
        registerHeadsetPlugReceiver();

        //音频功能
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys now adjust the music stream, the same stream the volume seek bar
        // controls.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Runs before the seek bar listener is attached, so the icon must be updated here
        // directly; later volume changes update it through onProgressChanged.
        updateVolumeSeek(true);
        seekVolume.setOnSeekBarChangeListener(volumeSeekBarChangeListener);
        AndroidkeyboardHeight.assistActivity(getActivity());
        ((BaseActivity) getActivity()).setOnInputMethodListener(this);
        // The browser is created only once; its callback handles the results of the Refresh and
        // Request calls made below.
        if (mBrowser == null) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {

                @Override
                public void OnUpdateDataFinish(int nResult) {
                    // Ignores results that arrive after the view is gone.
                    if (getView() == null) return;
                    cancelWait();
                    switch (nResult) {
                        // For results 0 and 4 the first entry becomes mItem, and a courseware item
                        // with no set id is given sCourseID.
                        case 0:
                        case 4: {
                            if (mBrowser.size() > 0) {
                                mItem = (TBrowserItem) mBrowser.get(0);
                                if (!TextUtils.isEmpty(sCourseID) && mItem instanceof TCoursewareItem) {
                                    if (TextUtils.isEmpty(((TCoursewareItem) mItem).GetSetID())) {
                                        ((TCoursewareItem) mItem).SetSetID(sCourseID);
                                    }
                                }
                                // Only blank fields are filled from the fetched item, so values
                                // passed in the arguments always win; an empty sUrl, for example,
                                // becomes the item's URL after FormatUrlBySID.
                                sId = TextUtils.isEmpty(sId) ? mItem.GetID() : sId;
                                sCourseID = TextUtils.isEmpty(sCourseID) ? ((mItem instanceof TCoursewareItem) ? ((TCoursewareItem) mItem).GetSetID() : sCourseID) : sCourseID;
                                sUrl = TextUtils.isEmpty(sUrl) ? new CMGeneral().FormatUrlBySID(mItem.GetUrl()) : sUrl;
                                sFlag = TextUtils.isEmpty(sFlag) ? mItem.GetFlag() : sFlag;
                                sTitle = TextUtils.isEmpty(sTitle) ? mItem.GetTitle() : sTitle;

                            }
                            break;
                        }
                        // For result -17 a dialog is shown that cannot be cancelled, and its OK
                        // button finishes the screen.
                        case -17: {
                            DialogUtils.createAlertDialog(getActivity())
                                    .setMessage(R.string.nopowercourseware)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false).create().show();
                            break;
                        }
                    }
                    // Called for every result, so the header and comment area are refreshed even
                    // when nothing was loaded.
                    updateView();
                }

                @Override
                public void OnUpdateDataProgress(int nProgress) {

                }
            });
        }
        // Only http URLs that lack "sid" are passed through FormatUrlBySID; local file URLs and
        // those already holding "sid" stay as they are.
        if (!TextUtils.isEmpty(sUrl) && sUrl.startsWith("http") && !sUrl.contains("sid")) {
            sUrl = new CMGeneral().FormatUrlBySID(sUrl);
        }
        // Mode 0 builds mItem locally from the arguments, a news item for the "news" flag and a
        // courseware item with its set id otherwise. Mode 1 with an id loads the item through
        // mBrowser and draws once the result arrives. Any other case draws right away.
        if (nMode == 0) {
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
            // Refreshes through the browser only when the item has an id.
            if (mItem != null && !TextUtils.isEmpty(mItem.GetID())) {
                mBrowser.Refresh(mItem);
            }
            updateView();
        } else if (nMode == 1 && !TextUtils.isEmpty(sId)) {
            if (!TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news")) {
                // The "news" flag picks the news request; any other flag requests courseware by
                // id.
                mBrowser.RequestNewsById(sId);
            } else {
                mBrowser.RequestCoursewareById(sId);
            }
        } else {
            updateView();
        }
    }

    /**
     * Stops the animation and keeps its play time, sends a last report while mItem still exists,
     * then cancels and detaches the item and browser requests, the timer, the receiver and the
     * player before calling super.
     */
    @Override
    public void onDestroyView() {
        if (animator != null) {
            // Saved so that startRotationAnim can continue from the same angle if the animator is
            // started again.
            currPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
        // Must run before mItem is nulled, because report returns at once without a courseware
        // item.
        report();
        if (mItem != null) {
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
        // Cancels the periodic reports so that none run after the player below is released.
        if (timer != null) {
            timer.cancel();
        }
        // Pairs with registerHeadsetPlugReceiver in onActivityCreated.
        getActivity().unregisterReceiver(headsetPlugReceiver);
        detailPlayer.onVideoPause();
        detailPlayer.clearCurrentCache();
        detailPlayer.release();
        CMReportData.GetInstance().SetListener(null);
        super.onDestroyView();
    }

    /**
     * Turns skipping and seeking on or off together and mirrors the state as the selected state of
     * the elapsed time label; the play buttons are handled separately by the callers.
     */
    private void setEnable(boolean b) {
        btnBackward.setEnabled(b);
        btnFastward.setEnabled(b);
        seekBar.setEnabled(b);
        textTime.setSelected(b);
    }


    /**
     * Rotates the top image button forever, one turn per 15000 ms; currPlayTime holds where it
     * stopped.
     */
    ObjectAnimator animator = null;
    long currPlayTime = 0;

    int xoff = 0;
    int yoff = 0;

    /**
     * The animator is built on the first call only; each later start resumes at the saved play
     * time.
     */
    private void startRotationAnim() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(topImageBtn, "rotation", 0f, 360f);
            animator.setDuration(15000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // Restores the stored time so the rotation continues from the angle where it stopped; with
        // a linear 15000 ms cycle, 3750 ms means a quarter turn.
        animator.setCurrentPlayTime(currPlayTime);
        animator.start();
    }

    /**
     * Keeps the current play time before cancelling, so the next start does not jump back to 0
     * degrees.
     */
    private void stopRotationAnim() {

        if (animator != null) {
            currPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    /**
     * Start of the current listening span in milliseconds; 0 means the clock is stopped.
     */
    private long mStartTime = 0;

    /**
     * Type 0 shows the loading text and sends FOCUS; type 1 shows the backward text and any other
     * type the forward text, both with WARD_DURATION / 1000 and sent as SHOW.
     */
    private void showToast(int nType) {
        textToast.setVisibility(View.VISIBLE);
        String sShow;
        if (nType == 0) {
            sShow = getString(R.string.audio_toast_loading);
        } else if (nType == 1) {
            sShow = getString(R.string.audio_toast_backward, WARD_DURATION / 1000);
        } else {
            sShow = getString(R.string.audio_toast_fastward, WARD_DURATION / 1000);
        }
        textToast.setText(sShow);
        // Clears any pending hide first, so an earlier message cannot hide the new text early.
        toastHandler.removeMessages(SEND_HANDLER_TO_HIDE);
        toastHandler.sendEmptyMessage(nType == 0 ? SEND_HANDLER_TO_FOCUS : SEND_HANDLER_TO_SHOW);
    }


    /**
     * Writes the same count to the header, as "(n)", and to the comment button in the bottom bar.
     */
    @Override
    public void updateCommentCount(int count) {
        commentCount.setText("(" + count + ")");
        ((TextView) bottomLayout.findViewById(R.id.commentBtnCount)).setText(String.valueOf(count));
    }

    /**
     * Built once, on the first updateView.
     */
    CommentAdapter mAdapter;

    /**
     * Draws the title, author and comment area from the current fields and wires the comment
     * controls; it can run more than once, both before and after the item is loaded.
     */
    private void updateView() {
        // For news the first id is sId and the second is empty; otherwise they are sCourseID and
        // sId. Comments are enabled only when mItem exists and allows them.
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(
                    sFlag,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news") ? sId : sCourseID,
                    !TextUtils.isEmpty(sFlag) && sFlag.equalsIgnoreCase("news") ? "" : sId,
                    mItem != null && mItem.GetEnablecomment(),
                    list,
                    new WeakReference<>(this));
        }
        textTitle.setText(sTitle);
        topTitle.setText(sTitle);
        textName.setText(mItem != null ? mItem.GetAuthor() : "");
        // The adapter is attached and the first load started only once, so later calls do not
        // reload the list.
        if (list.getAdapter() == null) {
            list.setAdapter(mAdapter);
            list.setmIXListViewListener(mAdapter);
            list.refreshData();
        }

        setMenu(0);

        // This listener receives the result of SendComment below.
        if (mItem != null) {
            mItem.SetListener(new IMCommon.IMUpdateDataListener() {
                @Override
                public void OnUpdateDataFinish(int nResult) {
                    if (getView() == null) return;
                    cancelWait();
                    // On success the item is refreshed and written back to the browser, the input
                    // is cleared, the reply row hidden, the count updated and the list reloaded.
                    if (nResult == 0) {
                        mItem.Refresh();
                        int nCommentCount = mItem.GetCommentcount();
                        mItem.SetCommentcount(nCommentCount);
                        if (mBrowser != null) {
                            mBrowser.Update(mItem);
                            mBrowser.Refresh(mItem);
                        }
                        ((EditText) bottomLayout.findViewById(R.id.edit)).setText("");
                        bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);

                        updateCommentCount(mItem.GetCommentcount());
                        toastShow(R.string.getrepalynull);
                        if (list != null) {
                            list.refreshData();
                        }
                    } else {
                        // Any other result is passed to showCallbackMsg with the item's result
                        // data.
                        showCallbackMsg(nResult, mItem != null ? mItem.Get_sResult_Data() : "");
                    }
                }

                @Override
                public void OnUpdateDataProgress(int i) {

                }

            }, this);
            // The whole comment bar is hidden for items that do not allow comments.
            bottomLayout.setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
            this.updateCommentCount(mItem.GetCommentcount());

            bottomLayout.findViewById(R.id.commentContentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again on each click, because the item can change after the listener
                    // is set.
                    if (!mItem.GetEnablecomment()) {
                        return;
                    }
                    showSoftInputFromWindow(getActivity(), (EditText) bottomLayout.findViewById(R.id.edit));

                }
            });
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).setOnMyKeyBoardHideListener(new ClearEditText.OnKeyBoardHideListener() {
                @Override
                public void onKeyHide(int keyCode, KeyEvent event) {
                    bottomLayout.findViewById(R.id.commitrepaly).setVisibility(View.GONE);
                }
            });
            // The comment button row follows the same rule as the bar itself.
            bottomLayout.findViewById(R.id.commentBtnLayout).setVisibility(mItem.GetEnablecomment() ? View.VISIBLE : View.GONE);
            bottomLayout.findViewById(R.id.commentStar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem == null) return;
                    rateStar(true);
                }

            });
            // Visible only when the property "hasInvi" reads as true; a missing or other value
            // parses as false.
            bottomLayout.findViewById(R.id.shareBtn).setVisibility(Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi")) ? View.VISIBLE : View.GONE);
            bottomLayout.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                }


            });
            bottomLayout.findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the app bar to the opposite of its last known fully expanded or
                    // collapsed state, with animation.
                    appBar.setExpanded(!appbarIsExpand, true);
                }
            });
            final Button replaycomit = getView().findViewById(R.id.replaycomit);
            // Kept disabled until the input holds at least one character.
            replaycomit.setEnabled(false);
            ((ClearEditText) bottomLayout.findViewById(R.id.edit)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any character, whitespace included, enables the button; the click handler
                    // then checks the trimmed length.
                    if (s.length() == 0) {
                        replaycomit.setEnabled(false);
                    } else {
                        replaycomit.setEnabled(true);
                    }
                }
            });
            replaycomit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing is sent without an item id.
                    if (mItem == null || TextUtils.isEmpty(mItem.GetID())) {
                        return;
                    }
                    CMGlobal.HideIME(getActivity(), (ClearEditText) bottomLayout.findViewById(R.id.edit));
                    // The trimmed text must have 1 to COMMENT_MAX characters: a text of only
                    // spaces is rejected as empty, and 501 characters as too long.
                    if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length() == 0) {
                        toastShow(R.string.content_isempty);
                        return;
                    } else if (((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString().trim().length()
                            > COMMENT_MAX) {
                        toastShow(getString(R.string.content_over, COMMENT_MAX));
                        return;
                    }

                    // The untrimmed text is sent; the wait dialog is shown only when SendComment
                    // returns true.
                    if (mItem.SendComment(((ClearEditText) bottomLayout.findViewById(R.id.edit)).getText().toString(), false)) {
                        startWait(getString(R.string.committing), new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface self) {
                                // Cancelling the wait dialog also cancels the item's pending
                                // request.
                                mItem.Cancel();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Makes the status bar translucent, which is why several views are offset by its height.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0, false);
    }

    /**
     * Clears the listening time that report has already sent.
     */
    private void initValidTime() {
        validTime = 0;
    }

    /**
     * Starts a new listening span; calling it again while the clock is running drops the span that
     * was open.
     */
    private void resumeValid() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the open span and stops the clock; with mStartTime at 0, repeated calls add nothing.
     */
    private void pauseValid() {
        if (mStartTime != 0) {
            validTime += (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }


    /**
     * Sends listening seconds and percent progress for courseware items only. Progress uses the
     * larger of the live position and currentPosition; for example 30000 ms of a 120000 ms track
     * gives 30000 * 100 / 120000 = 25.
     */
    private void report() {
        if (mItem == null || !(mItem instanceof TCoursewareItem)) return;
        pauseValid();
        // Whole seconds only: 125400 ms becomes 125.
        int nCostTime = validTime / 1000;
        int nProgress = 0;

        // With no duration or no whole second of listening it returns here; validTime is kept for
        // the next report, but the clock stays stopped until resumeValid runs.
        if (detailPlayer.getDuration() != 0 && nCostTime > 0) {
            // Uses currentPosition when it is larger, so that after completion the report says 100
            // percent.
            int currentPos = detailPlayer.getCurrentPositionWhenPlaying() < currentPosition ? currentPosition : detailPlayer.getCurrentPositionWhenPlaying();
            nProgress = currentPos * 100 / detailPlayer.getDuration();

        } else {
            return;
        }
        if (nCostTime < 0) return;
        // The sent time is cleared, and if the player is still in state 2 a new span starts now,
        // so no time is counted twice.
        initValidTime();
        // 仍在播放时继续计时
        if (detailPlayer.getCurrentState() == 2) {
            resumeValid();
        }
        TReportCoursewareItem reportData = new TReportCoursewareItem();
        reportData.SetID(mItem.GetID());
        reportData.SetType("courseware");
        reportData.SetCourseID(((TCoursewareItem) mItem).GetSetID());
        reportData.SetTime(nCostTime);
        reportData.SetProgress(nProgress);
        if (!TextUtils.isEmpty(sLevelID)) reportData.SetLevelID(sLevelID);

        // Clears any listener on the shared report object before reporting.
        CMReportData.GetInstance().SetListener(null);
        CMReportData.GetInstance().Report(reportData);
    }

    /**
     * One handler for the play, top image, skip and volume buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topImageBtn:
                case R.id.btnPlay: {
                    // Before prepare, a click sets up and starts the source and locks every
                    // control until onPrepared re-enables them; the loading toast is shown
                    // meanwhile.
                    if (!isPrepared) {
                        btnPlay.setSelected(true);
                        btnPlay.setEnabled(false);

                        topImageBtn.setSelected(true);
                        topImageBtn.setEnabled(false);

                        setEnable(false);
                        detailPlayer.setUp(sUrl, !sUrl.startsWith("file:/"), "");
                        detailPlayer.startPlayLogic();
                        showToast(0);
                    } else {
                        // 2: 正在播放
                        if (detailPlayer.getCurrentState() == 2) {
                            // In state 2 a click pauses and locks seeking; any other state
                            // resumes.
                            detailPlayer.onVideoPause();
                            btnPlay.setSelected(false);
                            topImageBtn.setSelected(false);
                            setEnable(false);
                        } else {
                            detailPlayer.onVideoResume();
                            btnPlay.setSelected(true);

                            topImageBtn.setSelected(true);
                            // Resuming unlocks seeking only for items with no id or already
                            // played, the same rule onPrepared uses.
                            if (TextUtils.isEmpty(sId) || CMCourseWareState.GetInstance().GetIsPlayed(sId)) {
                                setEnable(true);
                            } else {
                                setEnable(false);
                            }
                        }
                    }
                    break;
                }
                case R.id.btnBackward: {
                    // Clamped at 0: from 3000 ms a backward step gives -2000 and seeks to 0.
                    int time = detailPlayer.getCurrentPositionWhenPlaying() - WARD_DURATION;
                    if (time < 0) {
                        time = 0;
                    }
                    detailPlayer.seekTo(time);
                    setEnable(false);
                    btnPlay.setEnabled(false);

                    topImageBtn.setEnabled(false);
                    showToast(1);
                    break;
                }
                case R.id.btnFastward: {
                    int time = detailPlayer.getCurrentPositionWhenPlaying() + WARD_DURATION;
                    // Clamped at the end: at 118000 ms of a 120000 ms track the target 123000
                    // becomes 120000.
                    if (time > detailPlayer.getDuration()) {
                        time = detailPlayer.getDuration();
                    }
                    detailPlayer.seekTo(time);
                    setEnable(false);
                    btnPlay.setEnabled(false);

                    topImageBtn.setEnabled(false);
                    showToast(2);
                    break;
                }
                case R.id.btnVolume: {
                    // Toggles the volume panel; any pending hide is cleared before the new message
                    // is sent.
                    if (layoutVolume.getVisibility() == View.VISIBLE) {
                        volumeHandler.removeMessages(SEND_HANDLER_TO_HIDE);
                        volumeHandler.sendEmptyMessage(SEND_HANDLER_TO_HIDE);
                    } else {
                        volumeHandler.removeMessages(SEND_HANDLER_TO_HIDE);
                        volumeHandler.sendEmptyMessage(SEND_HANDLER_TO_SHOW);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The bar runs from 0 to 100 percent; a seek is made only when the user lets go, and the
     * controls stay locked until onSeekComplete.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts percent to milliseconds: progress 40 of a 200000 ms track gives 80000.
            int position = seekBar.getProgress() * detailPlayer.getDuration() / 100;
            detailPlayer.seekTo(position);
            setEnable(false);
            btnPlay.setEnabled(false);

            topImageBtn.setEnabled(false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

    };

    /**
     * Pauses on the noisy broadcast and keeps the volume panel in step with the volume broadcast.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The noisy broadcast pauses only while the view exists and the player is in state 2,
            // using the same click path as a user pause.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equalsIgnoreCase(action)) {
                if (getView() != null && detailPlayer != null &&
                        detailPlayer.getCurrentState() == 2) {
                    btnPlay.performClick();
                }
            } else if (action.equalsIgnoreCase("android.media.VOLUME_CHANGED_ACTION")) {
                // setProgress calls the volume listener, which updates the icon and shows the
                // panel, so the image flag can stay false here.
                updateVolumeSeek(false);
                volumeHandler.removeMessages(SEND_HANDLER_TO_HIDE);
                volumeHandler.sendEmptyMessage(SEND_HANDLER_TO_SHOW);
            }
        }
    };

    /**
     * Sets the music stream volume when dragging ends; while dragging it only updates the icon and
     * keeps the panel shown.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The flags value 0 changes the volume without asking the system to show its own
            // volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            volumeHandler.removeMessages(SEND_HANDLER_TO_HIDE);
            volumeHandler.sendEmptyMessage(SEND_HANDLER_TO_FOCUS);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateVolumeImage(progress);
            volumeHandler.removeMessages(SEND_HANDLER_TO_HIDE);
            volumeHandler.sendEmptyMessage(SEND_HANDLER_TO_SHOW);
        }

    };

    /**
     * Listens for the noisy audio broadcast and the volume change broadcast; onDestroyView
     * unregisters it.
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Reads the current music stream volume into the vertical seek bar and refreshes the bar's
     * drawing.
     */
    private void updateVolumeSeek(boolean needChangeImg) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekVolume.setProgress(volume);
        seekVolume.onSizeChanged();
        if (needChangeImg) updateVolumeImage(volume);
    }

    /**
     * With a maximum of 15 the icon is closed at 0, small for 1 to 6 (15 / 2 = 7), medium for 7 to
     * 14 and big at 15.
     */
    private void updateVolumeImage(int progress) {
        int imgRes = progress == 0 ? R.drawable.but_audio_volume_close :
                progress < seekVolume.getMax() / 2 ? R.drawable.but_audio_volume_small :
                        progress < seekVolume.getMax() ? R.drawable.but_audio_volume_medium : R.drawable.but_audio_volume_big;
        btnVolume.setImageResource(imgRes);
    }

    /**
     * Handles a rating result: success sets the success toast text, while failure resets the
     * item's own star to "0"; both then redraw the stars and show the result message.
     */
    @Override
    public void OnRating(int nType, int nResult) {
        if (getView() == null) return;
        cancelWait();
        if (nResult == 0) {
            // The text is stored in toastStr, and showCallbackMsg below runs for every result.
            toastStr = getString(R.string.commit_star_success);
        } else if (mItem != null) {
            ((TCoursewareItem) mItem).SetMyStar("0");
        }
        rateStar(false);
        showCallbackMsg(nResult);
    }

}
