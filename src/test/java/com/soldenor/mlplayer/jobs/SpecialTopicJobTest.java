/*
 * Opens a special topic that has not been started and checks its details screen: the course names,
 * the back navigation icon, the task group, the ranking page and the news list. Pager pages are
 * reached through the FragmentPagerAdapter's getItem. Each step waits with TestServer.await for
 * the server's data before asserting.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewsListFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.TSpecialTopicTaskItem;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicDetailsFragment;
import com.soldenor.mlplayer.specialtopic.CMSpecialTopicFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 40: a special topic not yet joined opens with its tasks, its ranking and its news. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicJobTest {

    @Test
    public void aTopicShowsItsTasksRankingAndNews() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment topics = Screens.app(main, "specialtopic");
        assertTrue(topics instanceof CMSpecialTopicFragment);
        ViewPager pager = topics.getView().findViewById(R.id.contentViewPagerExam);
        // getItem(0) is the page of topics not yet started; its view exists only once the pager
        // has attached it, hence the wait.
        Fragment notStarted = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        TestServer.await(() -> notStarted.getView() != null);
        RecyclerView list = Screens.list(notStarted.getView());
        // At least two topics must arrive, and row 0 must be 数字化转型专题 before it is tapped.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 2);
        View topic = Screens.row(list, 0);
        Screens.show(topics.getActivity());
        assertTrue(Screens.texts(topic).contains("数字化转型专题"));
        topic.performClick();

        Fragment details = Screens.pushed(topics.getActivity());
        assertTrue(details instanceof CMSpecialTopicDetailsFragment);
        // Lists.shown collects the details screen's texts; both course titles must appear before
        // anything else is checked.
        TestServer.await(() -> Lists.shown(details.getView()).containsAll(List.of("公文写作规范", "人工智能赋能企业培训")));
        Screens.show(details.getActivity());
        // A navigation icon on the toolbar shows the details screen offers a way back.
        assertNotNull(((Toolbar) details.getView().findViewById(R.id.toolbar)).getNavigationIcon());
        ExpandableListView tasks = details.getView().findViewById(R.id.expandableListView);
        // The first task group holds three children; index 2 is the third, titled 专题必修课2.
        assertEquals(3, tasks.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("专题必修课2", ((TSpecialTopicTaskItem) tasks.getExpandableListAdapter().getChild(0, 2)).GetTitle());

        ViewPager tabs = details.getView().findViewById(R.id.contentViewPager);
        // Page 1 of the details pager holds the ranking. More than one row must load, and the
        // user's name 张三 must appear among the screen's texts.
        tabs.setCurrentItem(1);
        RecyclerView rank = Screens.list(((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView());
        TestServer.await(() -> rank.getAdapter().getItemCount() > 1);
        Screens.show(details.getActivity());
        assertTrue(Screens.texts(details.getView()).contains("张三"));

        // msglayout opens the topic's news list, which must show the seeded report title.
        details.getView().findViewById(R.id.msglayout).performClick();
        Fragment news = Screens.pushed(details.getActivity());
        assertTrue(news instanceof CMNewsListFragment);
        TestServer.await(() -> Screens.texts(news.getView()).contains("行业数字化转型报告发布"));
        Screens.show(news.getActivity());
    }
}
