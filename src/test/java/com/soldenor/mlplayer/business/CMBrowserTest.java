/*
 * Exercises the browsing lists against the in-process server seeded from stubs/server/data. Each
 * test logs in through CourseCalls and hands one CourseCalls object to the list as its listener.
 * It then starts a request, takes the result code from done.await() and only then checks the
 * list's contents. The same done object is reused for successive requests, so each await answers
 * the call just made.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMBrowserTest {
    @Test
    public void newsPageTwentyAtATime() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMBrowser news = new CMBrowser(done);
        news.Request("news", "all");
        // The first page of news holds 20 items, and IsEnd stays false because more rows remain on
        // the server.
        assertEquals(0, done.await());
        assertEquals(20, news.size());
        assertFalse(news.IsEnd());
        // RequestMore returns true when it has started a further page. Afterwards the list holds
        // 24 items: the first page's 20 plus 4 more. The list then reports its end.
        assertTrue(news.RequestMore());
        assertEquals(0, done.await());
        assertEquals(24, news.size());
        assertTrue(news.IsEnd());
        assertTrue(news.get(23) instanceof TBrowserItem);
        assertEquals("news", news.get(23).GetFlag());
    }

    @Test
    public void coursesOfACategoryInOrderAndCoursewareById() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMBrowser courses = new CMBrowser(done);
        courses.RequestOrderBy("course", "c3", "view");
        assertEquals(0, done.await());
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < courses.size(); i++) {
            TClassItem c = (TClassItem) courses.get(i);
            ids.add(c.GetID());
            // Checks the "view" order as GetVC never increasing from one item to the next; the
            // first item has no predecessor, hence the i == 0 case.
            assertTrue(i == 0 || ((TBrowserItem) courses.get(i - 1)).GetVC() >= c.GetVC());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("k113", "k114", "k115", "k116", "k117", "k118")), ids);
        // The same CMBrowser is reused for a single courseware looked up by id, which replaces the
        // course list with that one item.
        courses.RequestCoursewareById("w1012");
        assertEquals(0, done.await());
        TCoursewareItem ware = (TCoursewareItem) courses.get(0);
        assertEquals("text/html", ware.GetType());
        assertEquals("k101", ware.GetSetID());
        assertTrue(ware.GetUrl().endsWith("/mlplayer/files/lesson.html"));
        // An unknown courseware id answers ENOResource rather than success.
        courses.RequestCoursewareById("w999");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }

    @Test
    public void aShakeHandsOutACourse() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMShake shake = new CMShake(done);
        shake.Request();
        assertEquals(0, done.await());
        assertEquals(1, shake.size());
        assertEquals(0, ((TClassItem) shake.get(0)).GetModel());
    }

    @Test
    public void withoutSessionTheServerRefuses() throws Exception {
        CourseCalls.login("zhangsan");
        // Clearing the session id after login makes the next request go out without one. The
        // server answers that with EKicked, and the list stays empty.
        CMSettings.GetInstance().LogoutWithClearSid();
        CourseCalls done = new CourseCalls();
        CMBrowser courses = new CMBrowser(done);
        courses.RequestOrderBy("course", "all", "new");
        assertEquals(IMCommon.TResult.EKicked, done.await());
        assertEquals(0, courses.size());
    }
}
