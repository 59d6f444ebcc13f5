/*
 * Opens the news tab as zhangsan, expects the browser-course fragment and, after idling the main
 * looper, reads the first page of its pager. The first row's first text must be a title found in
 * the news table. Tapping the row must push a CMNewWmlFragment that shows the same title.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMBrowserCourseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: news tab lists the company news; an article opens in CMNewWmlFragment. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Test
    public void newsListOpensAnArticle() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment news = Screens.tab(main, "news");
        assertEquals(CMBrowserCourseFragment.class, news.getClass());
        ViewPager pages = news.getView().findViewById(R.id.contentViewPagerCourse);
        // Idling the main looper runs pending posted work before getItem(0) is called and that
        // page's view is used.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment all = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        RecyclerView list = Screens.list(all.getView().findViewById(R.id.list));
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        View row = Screens.row(list, 0);
        Screens.show(main);
        String title = Screens.texts(row).get(0);
        // find looks the title up in the news table, so the row's first text must be a real
        // article title.
        assertEquals(title, TestServer.get().find("news", "title", title).get("title"));
        row.performClick();

        Fragment article = Screens.pushed(main);
        assertEquals(CMNewWmlFragment.class, article.getClass());
        Screens.show(article.getActivity());
        assertTrue(Screens.texts(article.getView()).contains(title));
    }
}
