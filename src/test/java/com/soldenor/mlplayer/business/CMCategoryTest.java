/*
 * Checks the CMCategory singleton and the CMAdvert list. After a login, UpdateCategoryList fills
 * CMCategory with the tabs the server sends, and their items nest further categories and
 * recommended courses. The second test shows GetCacheData still answering once the server can't be
 * reached. Both are singletons, so the listener is set on them before each request.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMCategoryTest {
    /**
     * Searches the singleton's top-level items by type and returns null when none matches; callers
     * turn that null into an assertion failure.
     */
    private static CMCategoryItem find(String type) {
        for (int i = 0; i < CMCategory.GetInstance().size(); i++) {
            if (CMCategory.GetInstance().get(i).GetType().equals(type)) return CMCategory.GetInstance().get(i);
        }
        return null;
    }

    @Test
    public void tabsAppMenuAndAdvertComeFromTheServer() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMCategory.GetInstance().SetListener(done);
        CMCategory.GetInstance().UpdateCategoryList();
        assertEquals(0, done.await());
        for (String tab : new String[]{"course", "discover", "news", "app", "mycenter", "course_category", "news_category"}) {
            assertTrue(tab, find(tab) != null);
        }
        List<String> menu = new ArrayList<>();
        CMCategoryItem app = find("app");
        for (int i = 0; i < app.GetItemCount(); i++) menu.add(((CMCategoryItem) app.GetItem(i)).GetType());
        assertTrue(menu.containsAll(java.util.Arrays.asList("collect", "download", "courseshake", "live", "specialtopic", "pushmsg", "coursewetools")));

        // The first course category holds a subcategory at position 0 and two recommended courses.
        CMCategoryItem first = (CMCategoryItem) find("course_category").GetItem(0);
        assertTrue(first.GetItem(0) instanceof CMCategoryItem);
        assertEquals(2, first.RecommendedCourseCount());
        assertTrue(first.GetRecommendedCourse(0) instanceof TClassItem);

        CMAdvert.GetInstance().SetListener(done);
        CMAdvert.GetInstance().GetAdvertList();
        assertEquals(0, done.await());
        assertTrue(CMAdvert.GetInstance().get(0).GetImage().endsWith("/files/cover.png"));
    }

    @Test
    public void withoutTheServerTheCachedTabsStillLoad() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMCategory category = CMCategory.GetInstance();
        category.SetListener(done);
        category.UpdateCategoryList();
        assertEquals(0, done.await());
        // Points the settings at port 9 on the loopback address, which the test expects to be
        // unreachable, so the next update fails with ENetDisconnect. The cache loaded afterwards
        // answers ESuccessCache. It must still hold the tabs saved by the first, successful
        // update, with "course" first.
        CMSettings.GetInstance().Upgrade("serverurl=http://127.0.0.1:9/mlplayer/api.do");
        category.UpdateCategoryList();
        assertEquals(IMCommon.TResult.ENetDisconnect, done.await());
        category.GetCacheData();
        assertEquals(IMCommon.TResult.ESuccessCache, done.await());
        assertEquals("course", category.get(0).GetType());
        assertFalse(find("app") == null);
    }
}
