package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.gsyvideo.GSYVideoManager;
import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewVideoUIFragment;
import com.soldenor.mlplayer.CMVideoUIFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mlserver.Server;

/**
 * Job 9: a video courseware found by search plays in CMNewVideoUIFragment's embedded CMVideoUIFragment; left after a
 * while, its study time and progress are on the server, and reopened it offers to continue from there.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    @Rule
    public final TestRule kept = TestServer.kept("reports");

    @Test
    public void videoCoursewarePlaysAndResumes() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment player = play(main);
        // 6500 ms of play, so that leave can require a reported study time of at least 6.
        playFor(6500);
        Server.Row report = leave(player, "w1041");
        // A second opening of the same courseware must offer to resume from the reported position.
        resume(play(main), report);
    }

    /** Opens the video by search and waits for it to play: its screen. */
    private static Fragment play(CMMainUI main) throws Exception {
        Fragment player = CourseScreens.openWare(main, "结构化表达（视频讲解1）");
        assertTrue(player instanceof CMNewVideoUIFragment);
        // The embedded player fragment is not there as soon as the screen opens, so it is awaited
        // before it is read.
        TestServer.await(() -> player.getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout) != null);
        Fragment video = player.getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout);
        assertTrue(video instanceof CMVideoUIFragment);
        GSYVideoView view = find(video.getView(), GSYVideoView.class);
        TestServer.await(() -> view.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        Screens.show(player.getActivity());
        assertTrue(Screens.texts(player.getView()).contains("结构化表达（视频讲解1）"));
        return player;
    }

    /** Lets the player play for that long on the wall clock, by which the screens count study time. */
    static void playFor(long ms) throws Exception {
        long until = System.currentTimeMillis() + ms;
        TestServer.await(() -> System.currentTimeMillis() >= until);
    }

    /** Waits for the reopened screen's offer to continue, takes it, and sees the player at the position the server keeps or past it. */
    static void resume(Fragment player, Server.Row report) throws Exception {
        String offer = player.getString(R.string.player_hashistory);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
        Steps.ok();
        // The server keeps the position in seconds and the player reports milliseconds: 12 becomes
        // 12000.
        long at = Integer.parseInt(report.get("position")) * 1000L;
        // One second of play after resuming, so the player may be at the kept position or past it.
        playFor(1000);
        Screens.show(player.getActivity());
        // at > 0 keeps the check from passing on a report whose position never moved.
        assertTrue(at > 0 && GSYVideoManager.instance().getMediaPlayer().getCurrentPosition() >= at);
        close(player);
    }

    /** Back, and the finished screen closes as the system closes it (its report timer stops with it). */
    private static void close(Fragment player) {
        Activity a = player.getActivity();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // onBackPressed only marks the activity finishing. The test drives pause, stop and destroy
        // itself so that the screen's teardown runs as it would on a device.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
    }

    /** The screen left: the server's record of the user's study of the courseware. */
    static Server.Row leave(Fragment player, String ware) throws Exception {
        close(player);
        Server server = TestServer.get();
        // The report reaches the server only after the screen closes, so it is polled for.
        TestServer.await(() -> server.find("reports", "id", ware) != null);
        Server.Row report = server.find("reports", "id", ware);
        System.out.println("[server] " + report.a);
        // A time of 6 or more matches the 6500 ms played. Progress must be above 0.
        assertTrue(Integer.parseInt(report.get("time")) >= 6 && Integer.parseInt(report.get("progress")) > 0);
        return report;
    }

    /**
     * Depth-first search of the view tree, the root included. Gives the first view of that type,
     * or null if there is none.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
