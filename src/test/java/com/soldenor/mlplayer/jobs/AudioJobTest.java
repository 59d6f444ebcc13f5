package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWareAudioFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/**
 * Job 10: an audio courseware found by search plays in CMNewWareAudioFragment under its title when the user taps play;
 * left after a while, its study time and progress are on the server, and reopened it offers to continue from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest {
    /**
     * The job writes a study report, so the reports table is named for the rule.
     */
    @Rule
    public final TestRule kept = TestServer.kept("reports");

    @Test
    public void audioCoursewarePlaysAndResumes() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment player = open(main);
        player.getView().findViewById(R.id.btnPlay).performClick();
        GSYVideoView view = VideoJobTest.find(player.getView(), GSYVideoView.class);
        // Playback has to be running before the timed wait below; otherwise the 6.5 seconds would
        // pass with nothing playing.
        TestServer.await(() -> view.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        Screens.show(player.getActivity());
        VideoJobTest.playFor(6500);
        // The report row left on the server is what the reopened player is checked against.
        Server.Row report = VideoJobTest.leave(player, "w1062");
        // Reopened through the same search, so the offer to continue matches the stored report.
        VideoJobTest.resume(open(main), report);
    }

    /**
     * Called twice by the job, so both visits check the audio fragment and its title.
     */
    private static Fragment open(CMMainUI main) throws Exception {
        Fragment player = CourseScreens.openWare(main, "番茄工作法实践（音频精讲2）");
        assertTrue(player instanceof CMNewWareAudioFragment);
        assertTrue(Screens.texts(player.getView()).contains("番茄工作法实践（音频精讲2）"));
        return player;
    }
}
