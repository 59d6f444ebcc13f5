/*
 * Holds two tests on the forum tab. The first switches the tab's pager to its theme page and
 * publishes a post through the menu and the create button. It then sends the result back to main
 * and checks the server row's author, the post's place in the list and its detail text. The second
 * searches the forum from the tab's search button and expects two known titles among the results,
 * matched by suffix.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.forum.CMForumHomeFragment;
import com.soldenor.mlplayer.forum.CMPostInfoFragment;
import com.soldenor.mlplayer.forum.CMPublishPostFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mlserver.Server;

/** Job 20: a topic published from the forum's theme page is listed there and opens in its detail. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobTest {

    @Test
    public void topicPublishedListedAndOpened() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment topic = Screens.tab(main, "topic");
        assertFalse(Screens.texts(topic.getView()).contains("返回"));   // the back button is a project's or special topic's forum's
        Fragment recommended = Steps.page(topic, R.id.contentViewPagerExam);
        RecyclerView first = Screens.list(recommended.getView().findViewById(R.id.list));
        TestServer.await(() -> first.getAdapter().getItemCount() > 2);   // the first page loads without a swipe
        ((ViewPager) topic.getView().findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
        Fragment theme = Steps.page(topic, R.id.contentViewPagerExam);
        assertTrue(theme instanceof CMForumHomeFragment);
        RecyclerView list = Screens.list(theme.getView().findViewById(R.id.list));
        TestServer.await(() -> list.getAdapter().getItemCount() > 2);
        Screens.show(main);
        // The menu button is pressed first, and the create button is then reached through it.
        theme.getView().findViewById(R.id.btnMenu).performClick();
        theme.getView().findViewById(R.id.creattheme).performClick();

        Fragment publish = Screens.pushed(main);
        assertTrue(publish instanceof CMPublishPostFragment);
        publish.getView().findViewById(R.id.btnCate).performClick();
        RecyclerView plates = publish.getView().findViewById(R.id.listCategory);
        TestServer.await(() -> plates.getAdapter().getItemCount() > 1);
        // Row 1 of the plate list is chosen, which is why at least two plates are awaited.
        Screens.row(plates, 1).performClick();
        ((EditText) publish.getView().findViewById(R.id.editTitle)).setText("周末读书会招募");
        ((EditText) publish.getView().findViewById(R.id.editDesc)).setText("本周六下午在三楼会议室，欢迎报名。");
        Screens.show(publish.getActivity());
        Steps.menu(publish, R.id.menu_commit_post);
        // The publish screen closes back to main under the forum's publish request code, and only
        // then is the post looked up on the server.
        Steps.closeTo(main, publish, CMForumHomeFragment.REQUEST_TO_PUBLISH);
        Server.Row post = TestServer.get().find("posts", "title", "周末读书会招募");
        assertEquals("zhangsan", post.get("authoruid"));

        // The theme list refreshes after the returned result, and the wait ends once the new title
        // appears in it.
        TestServer.await(() -> Screens.texts(list).contains("周末读书会招募"));
        Screens.show(main);
        int row = 0;
        while (!Screens.texts(Screens.row(list, row)).contains("周末读书会招募")) row++;
        Screens.row(list, row).performClick();
        Fragment info = Screens.pushed(main);
        assertTrue(info instanceof CMPostInfoFragment);
        TestServer.await(() -> Screens.texts(info.getView()).contains("本周六下午在三楼会议室，欢迎报名。"));
        Screens.show(info.getActivity());
    }

    @Test
    public void topicSearchListsThePostsTitles() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Screens.tab(main, "topic").getView().findViewById(R.id.topic_search).performClick();
        Fragment search = Screens.pushed(main);
        // CourseScreens.find types the key into the search field and returns the results list once
        // it has rows.
        List<String> shown = Lists.shown(CourseScreens.find(search, "经验"));
        Screens.show(search.getActivity());
        // endsWith lets a row put text before the title; the title doubles as the failure message.
        for (String title : List.of("微服务拆分的一些经验", "告警降噪经验")) assertTrue(title, shown.stream().anyMatch(t -> t.endsWith(title)));
    }
}
