/*
 * Plays one courseware video inside a player view, either full screen or embedded in a parent
 * course fragment, and reports the time spent watching. Two events start playback setup: the
 * courseware-detail request finishing and the player becoming prepared; whichever finishes second
 * calls setVideoPlayerConfig, which offers resume-from-history and locks seeking until the video
 * has been completed once. Watched time is counted in validTime between resumeValid and pauseValid
 * calls and sent by report every minute, on completion and on destroy. An optional idle check runs
 * two countdowns in sequence, first the watch period and then a visible "keep watching" prompt,
 * and pauses the video if the prompt is not tapped. A right-side popup menu, a speed panel and a
 * star-rating panel are overlays on the player.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gsyvideo.video.base.GSYVideoControlView;
import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.adapter.VideoSpeedAdapter;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseWareState;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMReportData;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TReportCoursewareItem;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.mlplayer.ui.videocontroller.CustomVideoLayout;
import com.soldenor.mlplayer.ui.videocontroller.SampleVideoCallback;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.mlplayer.utils.Utils;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMVideoUIFragment extends BaseFragment implements IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener {

    /**
     * Period in milliseconds of the repeating report task scheduled in onPrepared: 1000 * 60 =
     * 60000, so one report per minute while the fragment lives.
     */
    private final static int REPORT_TIMING = 1000 * 60;

    private PopupWindow mPopMenu = null;
    String courseStateID = null;

    /**
     * Detail item for the current courseware, taken from the first browser result; many casts
     * below assume it is a TCoursewareItem.
     */
    private TBrowserItem mItem = null;
    private CustomVideoLayout detailPlayer = null;
    /**
     * Popup menu offsets, computed on first click and then reused; 0 means not yet computed.
     */
    int xoff = 0, yoff = 0;
    boolean isFromTrain = false;

    /**
     * Wall-clock time when valid-time counting last resumed; 0 means counting is stopped, so
     * pauseValid adds nothing.
     */
    private long mStartTime = 0;
    Timer timer = null;
    /**
     * Highest position to report as progress; set to the full duration on completion so the next
     * report sends 100%, and reset to 0 after each report.
     */
    int maxPostion = 0;

    private static int STAY_INT_TIME = 3 * 1000;
    private static int STAY_OUT_TIME = 2 * 1000;

    /**
     * Full speed list used when the item allows speed changes or after the video has been
     * completed.
     */
    private Double[] speeds = new Double[] { 0.75, 1.0, 1.25, 1.5, 2.0 };

    /**
     * Default, restricted speed list; initSpeed or the speed button may point this at the same
     * array as speeds.
     */
    private Double[] currentSpeeds = new Double[] { 1.0, 1.25 };

    private Button mSpeedButton = null;

    private CountDownTimer playerTimer;
    private CountDownTimer pauseTimer;
    private LinearLayout keepUpLayout;

    /**
     * Idle-check settings: the check is active only when ishangup is 1 and both durations are
     * non-zero (see isHangUp).
     */
    private int ishangup;
    private int hangupdurationminute;
    private int hangupdurationsecond;
    private TextView keepUpTime;
    private View getBottomLayout;
    private ImageButton btnFullscreen;
    private View keepUpBottom;
    private boolean isRequestDetails = false;
    private boolean isPrepared = false;
    /**
     * Resume position in milliseconds; -1 means no detail result has set it yet, so
     * setVideoPlayerConfig falls back to the stored play time.
     */
    private int nHistoryRecord = -1;
    /**
     * True once the video has been played through; unlocks seeking and the full speed list.
     */
    private boolean bIsCompleted = false;
    CMBrowser mBrowser = null;

    private String sCourseID = "";

    private String mTitle = null;

    private String sLevelID = null;

    private int mode = 0;
    String sFileName = "";
    String sUrl = "";

    private ViewGroup speedListviewLayout;
    private ViewGroup videoStarLayout;

    /**
     * Packs the launch values into the fragment arguments; onCreate reads them back by the same
     * keys.
     */
    public static CMVideoUIFragment newInstance(String url, String tyep, String title, String courseStateID,
            boolean isFromTrain, String levelid, String filename) {

        CMVideoUIFragment f = new CMVideoUIFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("type", tyep);
        args.putString("title", title);
        args.putString("courseStateID", courseStateID);
        args.putBoolean("fromTrain", isFromTrain);
        args.putString("levelid", levelid);
        args.putString("filename", filename);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mTitle = getArguments().getString("title");
        isFromTrain = getArguments().getBoolean("fromTrain");

        sLevelID = getArguments().getString("levelid");
        courseStateID = getArguments().getString("courseStateID");
        mode = getArguments().getInt("mode");
        sCourseID = getArguments().getString("courseid");
        sFileName = getArguments().getString("filename");
        sUrl = getArguments().getString("url");

        // Appends the session ID to remote URLs that do not already contain "sid"; local paths and
        // empty URLs are left as they are.
        if (!TextUtils.isEmpty(sUrl) && sUrl.startsWith("http") && !sUrl.contains("sid")) {
            CMGeneral cmGeneral = new CMGeneral();
            sUrl = cmGeneral.FormatUrlBySID(sUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Builds the detail browser once per fragment, starts the detail request, and swaps in a
        // local file path if the file was downloaded; this must run before onActivityCreated,
        // which passes sUrl to the player.
        View view = inflater.inflate(R.layout.ui_player_gsy, container, false);

        if (mBrowser == null) {
            mBrowser = new CMBrowser(new IMCommon.IMUpdateDataListener() {
                public void OnUpdateDataFinish(int result) {
                    cancelWait();
                    // Results 0 and 4 are both treated as success; any other result still marks
                    // details as requested so playback setup is not blocked.
                    if (result == 0 || result == 4) {
                        if (mBrowser.size() > 0) {
                            mItem = (TBrowserItem) mBrowser.get(0);

                            // Hang-up and speed settings are read again here because
                            // onActivityCreated ran them before the item existed.
                            initHangup();
                            initSpeed();
                            if (detailPlayer != null) {
                                detailPlayer.setTitle(mItem.GetTitle());
                            }

                            if (mItem != null && mItem instanceof TCoursewareItem) {
                                TCoursewareItem cItem = (TCoursewareItem) mItem;
                                // Fills in the course (set) ID from the arguments only when the
                                // item came back without one.
                                if (TextUtils.isEmpty(cItem.GetSetID()) && !TextUtils.isEmpty(sCourseID)) {
                                    cItem.SetSetID(sCourseID);
                                }
                            }

                            if (mItem != null) {
                                mItem.SetListener(CMVideoUIFragment.this, CMVideoUIFragment.this);
                            }

                            updateView();

                            // History record from the server is in seconds;
                            // saveVideoProgressAndDrag converts it to milliseconds and stores the
                            // completed flag.
                            saveVideoProgressAndDrag(
                                    ((TCoursewareItem) mItem).GetHistoryRecord(),
                                    ((TCoursewareItem) mItem).GetCanDrag());

                        }
                    }

                    // Join point with onPrepared: both flags must be true before
                    // setVideoPlayerConfig, since it needs the player duration and the history
                    // record.
                    isRequestDetails = true;

                    if (isRequestDetails && isPrepared) {
                        setVideoPlayerConfig();
                    }
                }

                @Override
                public void OnUpdateDataProgress(int progress) {

                }
            });
        }

        mBrowser.RequestCoursewareById(courseStateID);

        // If the named file is already downloaded and has a non-empty local path, play it instead
        // of the remote URL.
        if (!TextUtils.isEmpty(sFileName)) {
            TCoursewareItem item = new TCoursewareItem();
            item.SetID(sFileName);
            item.Refresh();

            boolean bDonwloaded = CMCourseDownload.GetInstance().IsDonwloaded(item);
            if (bDonwloaded) {
                String sPath = CMCourseDownload.GetInstance().GetLocalFilePath(sFileName);
                if (sPath.length() > 0) {
                    sUrl = sPath;
                }
            }
        }
        return view;
    }

    private void initHangup() {

        // Source priority: global hang-up data if enabled there, else the item's own settings,
        // else the "hangupData" preferences, whose missing keys default to 0 (disabled).
        this.ishangup = CMGlobal.getInstance().mHangupData.ishangup;
        this.hangupdurationminute = CMGlobal.getInstance().mHangupData.hangupdurationminute;
        this.hangupdurationsecond = CMGlobal.getInstance().mHangupData.hangupdurationsecond;

        if (ishangup != 1) {
            if (mItem != null) {
                this.ishangup = mItem.GetIsHangup();
                this.hangupdurationminute = mItem.GetHangupDurationMinute();
                this.hangupdurationsecond = mItem.GetHangupDurationSecond();
            }
        }

        if (ishangup != 1) {
            SharedPreferences sp = getActivity().getSharedPreferences("hangupData", Context.MODE_PRIVATE);
            if (sp != null) {
                this.ishangup = sp.getInt("ishangup", 0);
                this.hangupdurationminute = sp.getInt("hangupdurationminute", 0);
                this.hangupdurationsecond = sp.getInt("hangupdurationsecond", 0);
            }
        }
    }

    private void initSpeed() {

        // 判断是否可以倍速播放
        if (mItem != null) {
            // Only a value of exactly 1 unlocks the full speed list; otherwise the two-entry list
            // stays.
            if (mItem.GetCanSpeed() == 1) {
                currentSpeeds = speeds;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view must exist before initView looks up the player, so this runs here rather than
        // in onCreate.
        initHangup();
        initSpeed();
        initView();

        initValidTime();

        detailPlayer.setNeedLockFull(true);
        detailPlayer.setNeedShowWifiTip(false);
        detailPlayer.setRotateWithSystem(false);
        // The player is given the URL chosen in onCreate and onCreateView; play starts 500 ms
        // later through a posted runnable.
        detailPlayer.setUp(sUrl, false, mTitle);

        detailPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                detailPlayer.startPlayLogic();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        detailPlayer.onVideoResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        detailPlayer.onVideoPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Sends the last report before mItem is cleared, because report returns early when mItem
        // is null.
        report();

        if (mItem != null) {
            mItem.Cancel();
            mItem.SetListener(null, null);
            mItem = null;
        }

        if (pauseTimer != null) {
            pauseTimer.cancel();
        }
        if (playerTimer != null) {
            playerTimer.cancel();
        }
        if (mBrowser != null) {
            mBrowser.Cancel();
            mBrowser = null;
        }

        mSpeedButton = null;

        if (timer != null) {
            timer.cancel();
        }

        timer = null;

        CMReportData.GetInstance().SetListener(null);

        // Timers and listeners are cancelled first so none of them touch the player after it is
        // released.
        detailPlayer.clearCurrentCache();

        detailPlayer.release();

        super.onDestroy();
    }

    private void updateView() {
        // The right-side menu is offered only when an item exists and the player was not opened
        // from a training flow; otherwise the right navigation is hidden.
        if (mItem != null && !isFromTrain) {
            initPopMenu();

            detailPlayer.setRightOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopMenu.isShowing()) {
                        mPopMenu.dismiss();
                    }
                    else {
                        // Offset places the popup at the right edge: screen width minus popup
                        // width minus right margin, e.g. 1080 - 400 - 20 = 660 px.
                        if (xoff == 0) {
                            CMGlobal.getScreenSize();
                            xoff = CMGlobal.mWidth - getResources()
                                    .getDimensionPixelSize(R.dimen.pop_right_width_custom)
                                    - getResources().getDimensionPixelSize(R.dimen.pop_right_margin_right);
                        }

                        if (yoff == 0) {
                            yoff = getResources().getDimensionPixelSize(R.dimen.pop_right_margin_top);
                        }

                        mPopMenu.showAsDropDown((ViewGroup) v.getParent(), xoff, yoff);
                        // Keeps the player controls visible for 36 seconds while the menu is open;
                        // the dismiss listener in initPopMenu restores the default.
                        detailPlayer.setDismissControlTime(36 * 1000);
                    }

                }
            });
        }
        else {
            detailPlayer.setRightNavNone();
        }

    }

    /**
     * Switches between full screen (isZoom true) and the small embedded window by toggling the
     * window fullscreen flag, the requested orientation and the bottom bar margin, then the
     * player's small mode.
     */
    public void setZoomWindowUI(final boolean isZoom) {
        int orientation = getResources().getConfiguration().orientation;
        if (isZoom) {
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);

            ((ViewGroup.MarginLayoutParams) getBottomLayout.getLayoutParams()).bottomMargin =
                orientation == Configuration.ORIENTATION_PORTRAIT ?
                    getResources().getDimensionPixelOffset(R.dimen.dimen30) : 0;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else {

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            btnFullscreen.setImageResource(R.drawable.video_enlarge2);
            ((ViewGroup.MarginLayoutParams) getBottomLayout.getLayoutParams()).bottomMargin = 0;
        }

        // Visibility changes are posted so they run after the orientation and layout changes
        // above; the speed button is hidden only in the small window.
        getView().post(new Runnable() {
            @Override
            public void run() {

                if (isZoom) {
                    detailPlayer.setIsSmall(false);

                    mSpeedButton.setVisibility(View.VISIBLE);
                    btnFullscreen.setVisibility(View.VISIBLE);
                }
                else {
                    detailPlayer.setIsSmall(true);

                    // 小窗模式也显示全屏按钮
                    mSpeedButton.setVisibility(View.GONE);
                    btnFullscreen.setVisibility(View.VISIBLE);

                }
            }
        });

        // Refreshing the item re-reads its details and re-attaches this fragment as its listener.
        if (mItem != null && mBrowser != null) {
            mBrowser.Refresh(mItem);
            mItem.SetListener(this, this);
        }
    }

    /**
     * Returns true when the idle check should be skipped: it is disabled (ishangup not 1) or
     * either duration is 0; e.g. 1, 5 minutes, 0 seconds gives true, so no timers run.
     */
    private boolean isHangUp() {

        if (this.ishangup != 1) {
            return true;
        }

        if (this.hangupdurationminute == 0 || this.hangupdurationsecond == 0) {
            return true;
        }

        return false;
    }

    /**
     * Shows the prompt's bottom strip only while the player's own bottom bar is visible, so the
     * two stay in step.
     */
    private void showBottom() {

        if (isHangUp()) {
            return;
        }

        if (detailPlayer != null) {
            View bottomLayout = detailPlayer.findViewById(R.id.bottomLayout);
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                keepUpBottom.setVisibility(View.VISIBLE);
            }
            else {
                keepUpBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds but does not start the watch countdown; restartPauseTimer starts it. Both existing
     * timers are cancelled first so only one chain is active.
     */
    private void initPauseTimer() {

        try {
            if (isHangUp()) {
                return;
            }

            if (pauseTimer != null) {
                pauseTimer.cancel();
            }

            if (playerTimer != null) {
                playerTimer.cancel();
            }

            // First stage lasts hangupdurationminute minutes, e.g. 5 * 60 * 1000 = 300000 ms; its
            // ticks do nothing.
            playerTimer = new CountDownTimer(this.hangupdurationminute * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (keepUpLayout == null) {
                        return;
                    }

                    keepUpLayout.setVisibility(View.VISIBLE);
                    showBottom();
                    // Second stage shows the prompt for hangupdurationseconds, ticking every 500
                    // ms to update the remaining-seconds label.
                    pauseTimer = new CountDownTimer(hangupdurationsecond * 1000, 500) {

                        @Override
                        public void onTick(long millisUntilFinished2) {
                            String s = getString(R.string.player_gsy_keep_text) + " (" +
                                (millisUntilFinished2 / 1000) + ")";

                            // Integer division shows 0 during the last second, so 1 is added
                            // there; e.g. 700 ms left gives 0 + 1 = "1".
                            if (millisUntilFinished2 < 1000) {
                                s = getString(R.string.player_gsy_keep_text) + " (" + (millisUntilFinished2 / 1000 + 1) + ")";
                            }

                            keepUpTime.setText(s);

                            showBottom();
                        }

                        @Override
                        public void onFinish() {

                            // Prompt was ignored: report watched time, pause the video, hide the
                            // prompt and stop both stages; pausePlayer also saves the position.
                            report();

                            if (detailPlayer != null) {
                                detailPlayer.onVideoPause();
                                keepUpLayout.setVisibility(View.GONE);
                            }

                            if (pauseTimer != null) {
                                pauseTimer.cancel();
                            }

                            if (playerTimer != null) {
                                playerTimer.cancel();
                            }

                            pausePlayer();
                        }
                    };

                    pauseTimer.start();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the running watch stage and starts a fresh full one; called when play starts, when
     * the prompt is tapped and after the resume dialog choice.
     */
    private void restartPauseTimer() {
        if (isHangUp()) {
            return;
        }

        if (playerTimer != null) {
            playerTimer.cancel();
        }

        initPauseTimer();
        playerTimer.start();
    }

    /**
     * Cancels only the watch stage; a prompt countdown already running is cancelled by the next
     * initPauseTimer.
     */
    private void cancelPauseTimer() {
        if (isHangUp()) {
            return;
        }
        if (playerTimer != null) {
            playerTimer.cancel();
        }
    }

    private void initView() {
        detailPlayer = getView().findViewById(R.id.detailPlayer);

        // Both overlay panels belong to the player view and are shown one at a time by the speed
        // button and the menu.
        speedListviewLayout = detailPlayer.getSpeedListviewLayout();
        videoStarLayout = detailPlayer.getVideoStarLayout();

        detailPlayer.setStandardVideoAllCallBack(new SampleVideoCallback() {

            @Override
            public void onPrepared(String url, Object... objects) {
                // 播放器监听到提示调用开始计算有效学习时间
                resumeValid();

                TimerTask task = new TimerTask() {

                    public void run() {
                        report();
                    }

                };

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // First report after one minute, then every minute; the task runs on the Timer's
                // own thread.
                timer.schedule(task, REPORT_TIMING, REPORT_TIMING);

                isPrepared = true;

                if (isRequestDetails && isPrepared) {
                    setVideoPlayerConfig();
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // 播放器监听到提示调用停止计算有效时间
                pauseValid();

                // Forces the next report to send 100% progress regardless of the current position.
                maxPostion = detailPlayer.getDuration();

                // 播放完成并上报,确保最后一次上报不遗漏
                report();

                if (!TextUtils.isEmpty(courseStateID)) {
                    // Completion clears the saved play time, marks the courseware played and
                    // unlocks seeking for later viewing.
                    CMCourseWareState.GetInstance().UpdatePlayTime(0, courseStateID);
                    // 解锁滑动条，设置完整可播放
                    detailPlayer.getSeekProgressBar().setEnabled(true);
                    detailPlayer.setEnableTouchSeek(true);
                    CMCourseWareState.GetInstance().UpdatePlayed(true, courseStateID);
                    nHistoryRecord = 0;
                    bIsCompleted = true;

                    if (speedListviewLayout != null) {
                        speedListviewLayout.setVisibility(View.GONE);
                    }
                    if (videoStarLayout != null) {
                        videoStarLayout.setVisibility(View.GONE);
                    }
                }

                cancelPauseTimer();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
            }
        });

        detailPlayer.setOnInfoListener(new GSYVideoView.OnInfoListener() {

            @Override
            public void onInfo(int what, int extra) {
                // Info code 5 saves progress and stops counting; code 2 resumes counting and
                // restarts the idle countdown.
                switch (what) {
                case 5:
                    pausePlayer();
                    break;

                case 2:
                    resumeValid();
                    restartPauseTimer();
                    break;
                }
            }
        });

        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside either parent course fragment, back returns to the small window;
                // standalone, the host is finished.
                if (getParentFragment() instanceof CMCourseInfoFragment ||
                        getParentFragment() instanceof CMNewVideoUIFragment ) {
                    onBackPressed();
                    cancelPauseTimer();
                }
                else {
                    finish();
                }
            }
        });

        getBottomLayout = detailPlayer.getBottomLayout();
        btnFullscreen = detailPlayer.getFullScreen();
        btnFullscreen.setImageResource(R.drawable.video_enlarge2);
        btnFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In portrait, the parent fragments handle entering full screen; standalone, the
                // activity is turned to landscape. In landscape the button acts like back.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (getParentFragment() instanceof CMCourseInfoFragment) {
                        ((CMCourseInfoFragment) getParentFragment()).enterCoursewareInfo();
                    }
                    else if (getParentFragment() instanceof CMNewVideoUIFragment) {
                        ((CMNewVideoUIFragment) getParentFragment()).enterCoursewareInfo();
                    }
                    else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                else {
                    onBackPressed();
                }

                // The fullscreen flag is set after the click's layout changes have been processed.
                getBottomLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        getActivity().getWindow().setAttributes(attrs);
                    }
                });

            }
        });

        mSpeedButton = detailPlayer.getSpeedBtn();

        if (mSpeedButton != null && speedListviewLayout != null) {
            mSpeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Once details are loaded, the player is prepared and the video is completed,
                    // a restricted list is swapped for the full one and the adapter rebuilt;
                    // otherwise the adapter is built only on first open.
                    if (isRequestDetails && isPrepared && !TextUtils.isEmpty(courseStateID) && bIsCompleted) {
                        if (currentSpeeds.length != speeds.length) {
                            currentSpeeds = speeds;
                            setInitSpeed();
                        }
                    }
                    else {
                        if (!isInitSpeed) {
                            setInitSpeed();
                        }
                    }

                    videoStarLayout.setVisibility(View.GONE);
                    speedListviewLayout.setVisibility(View.VISIBLE);
                    detailPlayer.hideAll();
                }
            });
        }
        // Full screen is used unless the fragment is embedded in one of the two parent course
        // fragments.
        setZoomWindowUI(!(getParentFragment() instanceof CMCourseInfoFragment) && !(getParentFragment() instanceof CMNewVideoUIFragment));

        keepUpLayout = getView().findViewById(R.id.keepUpLayout);
        keepUpBottom = getView().findViewById(R.id.keepUpBottom);
        keepUpTime = getView().findViewById(R.id.keepUpTime);
        keepUpTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the countdown text means the viewer is present: hide the prompt and
                // restart the full idle countdown.
                keepUpLayout.setVisibility(View.GONE);
                restartPauseTimer();
            }
        });
        keepUpLayout.setVisibility(View.GONE);
        keepUpBottom.setVisibility(View.GONE);
    }

    /**
     * Stops valid-time counting and stores the current position as the resume point, but only when
     * it lies strictly between 0 and the duration.
     */
    private void pausePlayer() {

        pauseValid();

        if (mItem != null && mItem instanceof TCoursewareItem)
        {
            if (!TextUtils.isEmpty(courseStateID)) {
                int nWhenPlay = detailPlayer.getCurrentPositionWhenPlaying();

                if (nWhenPlay < detailPlayer.getDuration() && nWhenPlay > 0) {
                    nHistoryRecord = nWhenPlay;
                    CMCourseWareState.GetInstance().UpdatePlayTime(nWhenPlay, courseStateID);
                }
            }
        }

        cancelPauseTimer();
    }

    /**
     * Set once the speed adapter has been built, so later speed button clicks reuse it.
     */
    boolean isInitSpeed = false;

    /**
     * Builds the speed list from currentSpeeds, wires the close actions and selects the default
     * speed.
     */
    public void setInitSpeed() {
        if (speedListviewLayout != null)
        {
            speedListviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedListviewLayout.setVisibility(View.GONE);
                }
            });

            final RecyclerView mSpeedListview = speedListviewLayout.findViewById(R.id.speedListview);
            speedListviewLayout.findViewById(R.id.speedClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedListviewLayout.setVisibility(View.GONE);
                }
            });

            isInitSpeed = true;

            mSpeedListview.setAdapter(new VideoSpeedAdapter(currentSpeeds, new XRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (detailPlayer != null) {
                        // Applying a speed also labels the button with it, e.g. 1.25 becomes
                        // "1.25x".
                        detailPlayer.setSpeed(currentSpeeds[position].floatValue(), false);
                    }
                    mSpeedButton.setText(currentSpeeds[position].floatValue() + "x");

                    if (mSpeedListview != null && mSpeedListview.getAdapter() != null) {
                        ((VideoSpeedAdapter) mSpeedListview.getAdapter()).setCurrentPosition(position);
                        mSpeedListview.getAdapter().notifyDataSetChanged();
                        speedListviewLayout.setVisibility(View.GONE);
                    }
                }
            }));

            // Default index picks 1.0 in either list: index 1 of the five-entry list, index 0 of
            // the two-entry list.
            int nSpeedPosition = currentSpeeds.length > 2 ? 1 : 0;
            if (detailPlayer != null) {
                detailPlayer.setSpeed(currentSpeeds[nSpeedPosition].floatValue(), false);
            }
            mSpeedButton.setText(currentSpeeds[nSpeedPosition].floatValue() + "x");
            if (mSpeedListview != null && mSpeedListview.getAdapter() != null) {
                ((VideoSpeedAdapter) mSpeedListview.getAdapter()).setCurrentPosition(nSpeedPosition);
                mSpeedListview.getAdapter().notifyDataSetChanged();
            }
        }
    }

    Button btL = null;

    PopAdapterRightAphla mPopAdapter = null;
    RecyclerView listView = null;

    TextView videoStarDesc = null;
    Button videoStarBtn = null;
    RatingBar videoStar = null;

    /**
     * Rating picked by the user, submitted as an integer after confirmation.
     */
    float starCount = 0;

    /**
     * Prepares the star panel: looks up its views once, refreshes the item, then shows either the
     * user's rating prompt or the read-only common rating.
     */
    public void initRateStar() {
        starCount = 0;
        if (videoStarLayout == null) {
            return;
        }

        videoStarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoStarLayout.setVisibility(View.GONE);
            }
        });

        if (mBrowser != null && mItem != null) {
            mBrowser.Refresh(mItem);
        }

        if (mItem != null) {
            mItem.SetListener(this, this);
        }

        if (videoStarDesc == null) {
            videoStarDesc = videoStarLayout.findViewById(R.id.videoStarDesc);
        }

        if (videoStar == null) {
            videoStar = videoStarLayout.findViewById(R.id.videoStar);
            videoStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    starCount = rating;

                    // Submit is enabled only after the user picks at least one star.
                    videoStarBtn.setEnabled(rating > 0);
                }
            });

            videoStarLayout.findViewById(R.id.videoStarClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoStarLayout.setVisibility(View.GONE);
                }
            });
        }

        if (videoStarBtn == null){
            videoStarBtn = videoStarLayout.findViewById(R.id.videoStarBtn);
            videoStarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem == null || TextUtils.isEmpty(mItem.GetID())) {
                        return;
                    }

                    // Confirmation shows the star count; confirming sends it, locks the bar and
                    // shows a wait indicator that OnRating dismisses.
                    DialogUtils.createAlertDialog(getActivity())
                            .setMessage(String.format(getString(R.string.commit_star),(int)starCount))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TCoursewareItem)mItem).CommitStar(String.valueOf((int)starCount));
                                    videoStar.setIsIndicator(true);
                                    startWait();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    videoStar.setIsIndicator(false);
                                }
                            }).create()
                            .show();
                }
            });
        }

        if (mItem == null) {
            return;
        }

        // A "my star" value of 0 means the user has not rated yet; otherwise the common average is
        // shown instead.
        videoStarDesc.setText(Utils.conversionFloat(((TCoursewareItem)mItem).GetMyStar()) == 0 ?
               getString(R.string.please_star_courseware) : getString(R.string.courseware_common_star,((TCoursewareItem)mItem).GetCommonStar()));

        videoStarBtn.setEnabled(false);

        videoStarBtn.setVisibility(Utils.conversionFloat(((TCoursewareItem)mItem).GetMyStar()) > 0 ? View.GONE: View.VISIBLE);

        // Already rated: half-star steps so the average such as 3.5 displays, read-only, submit
        // hidden. Not rated: whole-star steps, editable, starting at 0.
        if (Utils.conversionFloat(((TCoursewareItem)mItem).GetMyStar()) > 0) {
            videoStar.setStepSize(0.5f);
            videoStar.setRating(Utils.conversionFloat(((TCoursewareItem)mItem).GetCommonStar()));

            videoStar.setIsIndicator(true);
        }
        else {
            videoStar.setStepSize(1f);
            videoStar.setRating(0);

            videoStar.setIsIndicator(false);
        }
    }

    /**
     * Converts the server history from seconds to milliseconds (e.g. 90 gives 90000) and stores it
     * with the completed flag in the courseware state.
     */
    public void saveVideoProgressAndDrag(int nRecord, boolean bDrag) {
        nHistoryRecord = nRecord * 1000;
        bIsCompleted = bDrag;

        if (TextUtils.isEmpty(courseStateID)) {
            return;
        }

        if (nRecord > 0) {
            CMCourseWareState.GetInstance().UpdatePlayTime(nHistoryRecord, courseStateID);
        }
        else {
            CMCourseWareState.GetInstance().UpdatePlayTime(0, courseStateID);
        }

        CMCourseWareState.GetInstance().UpdatePlayed(bDrag, courseStateID);
    }

    public void setVideoPlayerConfig() {
        if (!TextUtils.isEmpty(courseStateID)) {

            // -1 means no detail result supplied a record, so the locally stored play time is
            // used.
            nHistoryRecord = nHistoryRecord == -1 ? CMCourseWareState.GetInstance().GetPlayTime(courseStateID) : nHistoryRecord;

            // Offers resume only for a position strictly inside the video; the dialog cannot be
            // dismissed without a choice, and both choices start the idle countdown.
            if (nHistoryRecord < detailPlayer.getDuration() && nHistoryRecord > 0) {
                DialogUtils.createAlertDialog(getActivity())
                        .setMessage(R.string.player_hashistory)
                        .setNegativeButton(getString(R.string.player_fresh), new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                detailPlayer.seekTo(0);
                                restartPauseTimer();
                            }
                        })
                        .setPositiveButton(getString(R.string.player_continue), new DialogInterface.OnClickListener() {
                          public void onClick(
                                  DialogInterface dialog,
                                  int whichButton) {
                              detailPlayer.seekTo(nHistoryRecord);
                              restartPauseTimer();
                          }
                      })
                      .setCancelable(false)
                      .show();
            }
        }
        // Completion already known stays true; otherwise the stored played flag decides.
        bIsCompleted = bIsCompleted ? true : CMCourseWareState.GetInstance().GetIsPlayed(courseStateID);

        // 是否锁定滑动条
        if (!TextUtils.isEmpty(courseStateID) && !bIsCompleted) {
            detailPlayer.setEnableTouchSeek(false);
            detailPlayer.getSeekProgressBar().setEnabled(false);
        }
        else {
            detailPlayer.getSeekProgressBar().setEnabled(true);
            detailPlayer.setEnableTouchSeek(true);
        }
    }

    /*********************** 需要沉浸式时的处理 *****************************/
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(getActivity(), 0);
    }

    /**
     * Creates the popup once, then rebuilds its item list on every call so the rating title
     * reflects the latest star data. Requires mItem to be a TCoursewareItem.
     */
    @SuppressLint("InflateParams")
    public void initPopMenu()
    {
        if (mPopMenu == null)
        {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_right_aphla, null);
            listView = v.findViewById(R.id.listview);
            listView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.pop_right_width_custom);
            mPopMenu = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopMenu.setOutsideTouchable(true);
            mPopMenu.setFocusable(true);
            // Transparent background together with outside-touchable lets a tap outside the popup
            // dismiss it.
            mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

            mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    detailPlayer.setDismissControlTime(GSYVideoControlView.DEFAULT_DISMISS_TIME);

                }
            });
        }

        List<PopAdapterRight.PopItem> list = new ArrayList<PopAdapterRight.PopItem>();
        Float rating = Utils.conversionFloat(((TCoursewareItem)mItem).GetMyStar());
        {
            PopAdapterRight.PopItem pi = new PopAdapterRight.PopItem();
            pi.titleId = R.string.rate_star;
            // After the user has rated, the item title shows the common rating instead of the
            // plain label.
            if(rating != 0) {
                pi.title = getResources().getString(R.string.course_common_star) + "  " + ((TCoursewareItem)mItem).GetCommonStar();
            }

            pi.iconId = R.drawable.pop_ic_star_white;

            list.add(pi);
        }

        if (mItem.GetEnablecomment())
        {
            PopAdapterRight.PopItem pi = new PopAdapterRight.PopItem();
            pi.titleId = R.string.coursecomment;
            pi.iconId = R.drawable.pop_ic_comment_video_left;
            list.add(pi);
        }

        // Sharing is offered only when the "hasInvi" property parses as true; Boolean.parseBoolean
        // gives false for null or any other text.
        boolean hasInvi = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
        if (hasInvi)
        {
            PopAdapterRight.PopItem pi = new PopAdapterRight.PopItem();
            pi.titleId = R.string.share;
            pi.iconId = R.drawable.pop_ic_share_video_left_fg;
            list.add(pi);
        }

        mPopAdapter = new PopAdapterRightAphla(getActivity(), list, listView, new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PopAdapterRight.PopItem pi = (PopAdapterRight.PopItem) ((PopAdapterRightAphla) listView.getAdapter()).getItem(position);
                // Dispatches on the item's title resource; every handled click refreshes the list
                // and closes the popup.
                switch (pi.titleId) {
                    case R.string.rate_star:
                        initRateStar();
                        videoStarLayout.setVisibility(View.VISIBLE);
                        speedListviewLayout.setVisibility(View.GONE);
                        detailPlayer.hideAll();
                        break;

                    case R.string.coursecomment:
                        // Comment entry returns to the small window with status 1 so the parent
                        // can show comments.
                        backNormalSmallWindow(1);
                        break;

                    case R.string.like:
                    case R.string.like_have:
                        pi.isSelected = true;
                        pi.titleId = R.string.like_have;

                        if (mItem.GetIsRated()) {
                            Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mItem.RatingCourseinfo();
                        break;
                    case R.string.share:
                        Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
                        break;
                }
                mPopAdapter.notifyDataSetChanged();
                mPopMenu.dismiss();
            }
        });
        listView.setAdapter(mPopAdapter);
        mPopAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnUpdateDataFinish(int nCount) {

    }

    @Override
    public void OnUpdateDataProgress(int nProgress) {

    }

    /**
     * After a successful report (result 0 or 4), the course info parent reloads its data to show
     * the new progress.
     */
    IMCommon.IMSimpleResultListener reportListener = new IMCommon.IMSimpleResultListener()
    {
        public void OnRequestFinish(int result)
        {
            if ((result == 0) || (result == 4)) {

                if (getParentFragment() instanceof CMCourseInfoFragment) {
                    ((CMCourseInfoFragment) getParentFragment()).updateCourseinfoData(false);
                }
                else if (getParentFragment() instanceof CMNewVideoUIFragment) {
                }

            }

        }
    };

    private int validTime = 0;

    /**
     * Sends watched seconds and progress for the current courseware, then resets the count. When
     * it returns early, the accumulated validTime is kept for the next report.
     */
    private void report() {
        if (mItem == null || !(mItem instanceof TCoursewareItem) || detailPlayer == null) {
            return;
        }

        pauseValid();

        // Milliseconds to whole seconds, e.g. 59999 ms reports 59 seconds.
        int reportSeconds = validTime / 1000;
        int nAllDuration = detailPlayer.getDuration();
        if (nAllDuration == 0) {
            return;
        }

        if (reportSeconds <= 0) {
            return;
        }

        // Count is reset before sending; if the player is in state 2 counting restarts
        // immediately.
        initValidTime();

        // 播放中的话重新开始计时
        if (detailPlayer != null && detailPlayer.getCurrentState() == 2) {
            resumeValid();
        }

        TReportCoursewareItem cItem = new TReportCoursewareItem();
        cItem.SetID(mItem.GetID());
        cItem.SetType("courseware");
        cItem.SetCourseID(((TCoursewareItem) mItem).GetSetID());
        cItem.SetTime(reportSeconds);

        // 学习进度
        if (nAllDuration > 0) {
            int nWhenPlay = detailPlayer.getCurrentPositionWhenPlaying();

            if (nWhenPlay < maxPostion) {
                nWhenPlay = maxPostion;
            }

            // Percentage uses int arithmetic: e.g. 45000 * 100 / 180000 = 25. Positions above
            // 21474836 ms overflow the product.
            int nPassedPercentage = nWhenPlay * 100 / nAllDuration;
            cItem.SetProgress(nPassedPercentage);
        }

        if (!TextUtils.isEmpty(sLevelID)) {
            cItem.SetLevelID(sLevelID);
        }

        // The listener is replaced on each report; onDestroy clears it.
        CMReportData.GetInstance().SetListener(reportListener);
        CMReportData.GetInstance().Report(cItem);

        maxPostion = 0;
    }

    // 有效学习时间计时
    // 初始化学习有效学习时间
    private void initValidTime() {
        // Watched time in milliseconds accumulates across pause/resume pairs until report resets
        // it.
        validTime = 0;
    }

    // 恢复有效时间计时
    private void resumeValid() {
        // Counting restarts from now; calling it again while running drops the time since the
        // previous start.
        mStartTime = System.currentTimeMillis();
    }

    // 停止计时
    private void pauseValid() {
        // Adds elapsed time only when counting is running, then stops it, so repeated calls do not
        // count twice; e.g. start at t, pause at t + 5000 adds 5000.
        if (mStartTime != 0) {
            validTime += (int) (System.currentTimeMillis() - mStartTime);
        }
        mStartTime = 0;
    }

    @Override
    public boolean onBackPressed() {
        // Embedded in a parent course fragment, back returns to the small window; otherwise the
        // host is finished.
        if (backNormalSmallWindow(0)) {
            return true;
        }
        finish();

        return super.onBackPressed();
    }

    /**
     * Returns true when a parent course fragment handles the return; status 0 comes from back and
     * 1 from the comment menu item.
     */
    public boolean backNormalSmallWindow(final int status) {
        if (getParentFragment() instanceof CMCourseInfoFragment) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Posted so the parent switch and small-window layout run after the portrait
            // orientation request.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    ((CMCourseInfoFragment)getParentFragment()).returnBackFromCourseware(status);
                    setZoomWindowUI(false);
                }
            });

            return true;
        }
        else if (getParentFragment() instanceof CMNewVideoUIFragment) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            getView().post(new Runnable() {
                @Override
                public void run() {
                    ((CMNewVideoUIFragment)getParentFragment()).returnBackFromCourseware(status);
                    setZoomWindowUI(false);
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the fullscreen icon and bottom margin in step with the new orientation, matching
        // setZoomWindowUI.
        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            btnFullscreen.setImageResource(R.drawable.video_enlarge2);
        }
        else {
            btnFullscreen.setImageResource(R.drawable.video_shrink2);
        }

        ((ViewGroup.MarginLayoutParams) getBottomLayout.getLayoutParams()).bottomMargin =
            orientation == Configuration.ORIENTATION_PORTRAIT ?
                getResources().getDimensionPixelOffset(R.dimen.dimen30) : 0;
    }

    @Override
    public void OnRating(int nCount, int nSum) {
        // nSum of 0 is treated as success: confirm, and rebuild the menu so it shows the common
        // rating. Otherwise the local star is reset to "0" so the panel becomes editable again.
        if (nSum == 0) {
            Toast.makeText(getActivity(), getString(R.string.commit_star_success), Toast.LENGTH_SHORT).show();

            initPopMenu();
        }
        else {
            if (mItem != null) {
                ((TCoursewareItem) mItem).SetMyStar("0");
            }
        }

        // Refreshes the star panel and closes the wait indicator opened by the submit dialog.
        initRateStar();
        cancelWait();
    }
}
