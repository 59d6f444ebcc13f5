package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWareAudioFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: an audio courseware found by search plays in CMNewWareAudioFragment under its title when the user taps play. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest {

    @Test
    public void audioCoursewarePlays() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment player = CourseScreens.openWare(main, "SMART原则与目标分解（音频精讲2）");
        assertTrue(player instanceof CMNewWareAudioFragment);
        GSYVideoView view = VideoJobTest.find(player.getView(), GSYVideoView.class);
        player.getView().findViewById(R.id.btnPlay).performClick();
        TestServer.await(() -> view.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        Screens.show(player.getActivity());
        assertTrue(Screens.texts(player.getView()).contains("SMART原则与目标分解（音频精讲2）"));
    }
}
