/*
 * Opens two kinds of courseware from the course search. The HTML one must load the lesson page
 * with an sid parameter in the X5 WebView. The Flash one needs a player package installed in the
 * shadow package manager before the search. It must then open its own activity, show its title and
 * close on the toolbar's back arrow.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMFlashUI;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.wdxuexi.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: an HTML courseware found by search opens in CMNewWmlFragment, its X5 WebView loading the signed URL; a Flash courseware opens in CMFlashUI on its file. */
@RunWith(RobolectricTestRunner.class)
public class HtmlJobTest {

    @Test
    public void htmlCoursewareLoads() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        // openWare searches courseware, type 1, by this key and opens the first result.
        Fragment page = CourseScreens.openWare(main, "客户投诉处理（图文课件2）");
        assertTrue(page instanceof CMNewWmlFragment);
        WebView web = VideoJobTest.find(page.getView(), WebView.class);
        Screens.show(page.getActivity());
        assertTrue(web.getUrl().contains("/files/lesson.html?sid="));
    }

    @Test
    public void flashCoursewareOpensInCMFlashUI() throws Exception {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.adobe.flashplayer";   // a device with the Flash player
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
        CMMainUI main = Screens.home("zhangsan");
        Fragment search = CourseScreens.search(main, 1, "动画课件");
        Screens.row(CourseScreens.results(search), 0).performClick();
        // This courseware starts a separate activity rather than pushing a fragment, so it is
        // taken with Screens.next.
        CMFlashUI flash = Screens.next(search.getActivity(), CMFlashUI.class);
        WebView web = flash.findViewById(R.id.webview);
        assertTrue(web.getUrl().contains("/files/lesson.swf?sid="));
        Screens.show(flash);
        assertTrue(((TextView) flash.findViewById(R.id.titletext)).getText().toString().contains("动画课件"));
        Toolbar bar = flash.findViewById(R.id.toolbar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();   // the back arrow
        // Pressing the back arrow must finish the activity.
        assertTrue(flash.isFinishing());
    }
}
