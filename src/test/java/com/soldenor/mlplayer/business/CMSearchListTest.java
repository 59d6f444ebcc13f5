/*
 * Searches news and courses by keyword on the server and checks the search keys kept on the
 * device.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMSearchListTest {
    @Test
    public void searchFiltersByKeywordAndKeepsTheKeys() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMSearchList search = new CMSearchList();
        search.SetListener(done);
        search.Search("news", "通知");
        assertEquals(0, done.await());
        // Two news items match the keyword, and every returned title is checked to contain it.
        assertEquals(2, search.GetTotalDataCount());
        for (int i = 0; i < search.size(); i++) assertTrue(search.get(i).GetTitle().contains("通知"));
        search.Search("course", "java", "view");
        assertEquals(0, done.await());
        assertEquals(1, search.size());
        assertTrue(search.get(0) instanceof TClassItem);

        // Starting from an empty history, saving a key twice keeps one entry, so three saves give
        // two keys after LoadKey, with 通知 at index 0.
        search.ClearKey();
        search.SaveKey("通知");
        search.SaveKey("java");
        search.SaveKey("通知");
        search.LoadKey();
        assertEquals(2, search.GetKeyCount());
        assertEquals("通知", search.GetKeyItem(0));
    }
}
