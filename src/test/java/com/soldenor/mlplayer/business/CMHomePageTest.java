/*
 * Requests the home page blocks and checks their shape. The first block is a banner with four
 * entries. The last two are the course list block, holding course items, and the news list block,
 * holding news items.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMHomePageTest {
    @Test
    public void blocksAreCategoriesHoldingCoursesAndNews() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMHomePage home = new CMHomePage();
        home.SetListener(done);
        home.Request();
        assertEquals(0, done.await());
        CMCatItem banner = (CMCatItem) home.get(0);
        assertEquals("banner", banner.GetFlag());
        assertEquals(4, banner.GetItemCount());
        // The course and news blocks are read from the end of the list, so the number of blocks
        // between them and the banner doesn't matter.
        CMCatItem courses = (CMCatItem) home.get(home.size() - 2), news = (CMCatItem) home.get(home.size() - 1);
        assertEquals("courselist", courses.GetID());
        assertTrue(courses.GetItem(0) instanceof TClassItem);
        assertEquals("newslist", news.GetID());
        assertTrue(news.GetItem(0) instanceof TBrowserItem);
        assertEquals("news", news.GetItem(0).GetFlag());
    }
}
