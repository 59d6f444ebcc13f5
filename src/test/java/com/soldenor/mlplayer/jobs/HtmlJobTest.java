package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.Screens;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: an HTML courseware found by search opens in CMNewWmlFragment, its X5 WebView loading the signed URL. */
@RunWith(RobolectricTestRunner.class)
public class HtmlJobTest {

    @Test
    public void htmlCoursewareLoads() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment page = CourseScreens.openWare(main, "客户投诉处理（图文课件2）");
        assertTrue(page instanceof CMNewWmlFragment);
        WebView web = VideoJobTest.find(page.getView(), WebView.class);
        Screens.show(page.getActivity());
        assertTrue(web.getUrl().contains("/files/lesson.html?sid="));
    }
}
