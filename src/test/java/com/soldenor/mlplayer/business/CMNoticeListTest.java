/*
 * Marks two of lisi's three notices as read and lists them again. no1 disappears, while no3,
 * though read, is still listed after no2.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMNoticeListTest {
    @Test
    public void aReadNoticeIsNotShownAgainUnlessItIsPermanent() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        CMNoticeList notices = CMNoticeList.GetInstance();
        notices.SetListener(done);
        notices.GetNoticeList();
        assertEquals(0, done.await());
        assertEquals(3, notices.size());
        notices.ReadNotice("no1");
        notices.ReadNotice("no3");
        // ReadNotice takes no listener here, so the test polls the server's noticereads table
        // until both reads have arrived, for up to 30 s.
        java.util.List<mlserver.Server.Row> reads = TestServer.get().table("noticereads");
        TestServer.await(() -> reads.size() >= 2);
        notices.GetNoticeList();
        assertEquals(0, done.await());
        assertEquals(2, notices.size());
        assertEquals("no2", notices.get(0).GetID());
        assertEquals("no3", notices.get(1).GetID());
    }
}
