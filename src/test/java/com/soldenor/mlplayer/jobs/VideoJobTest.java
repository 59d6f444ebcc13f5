package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gsyvideo.video.base.GSYVideoView;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewVideoUIFragment;
import com.soldenor.mlplayer.CMVideoUIFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a video courseware found by search plays in CMNewVideoUIFragment's embedded CMVideoUIFragment. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    @Test
    public void videoCoursewarePlays() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment player = CourseScreens.openWare(main, "SMART原则与目标分解（视频讲解3）");
        assertTrue(player instanceof CMNewVideoUIFragment);
        TestServer.await(() -> player.getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout) != null);
        Fragment video = player.getChildFragmentManager().findFragmentById(R.id.coursewareContentLayout);
        assertTrue(video instanceof CMVideoUIFragment);
        GSYVideoView view = find(video.getView(), GSYVideoView.class);
        TestServer.await(() -> view.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        Screens.show(player.getActivity());
        assertTrue(Screens.texts(player.getView()).contains("SMART原则与目标分解（视频讲解3）"));
    }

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
