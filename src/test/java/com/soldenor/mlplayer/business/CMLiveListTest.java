/*
 * Fetches the live sessions, then the replays and title of session lv2, with one CourseCalls
 * object as listener of both lists. The counts of 5 and 2 follow the seeded data.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMLiveListTest {
    @Test
    public void livesAndTheReplaysOfOne() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMLiveList lives = new CMLiveList();
        lives.SetListener(done);
        lives.GetList();
        assertEquals(0, done.await());
        assertEquals(5, lives.size());
        CMLivePlaybackList replays = new CMLivePlaybackList();
        replays.SetListener(done);
        replays.RequestList("lv2");
        assertEquals(0, done.await());
        assertEquals(2, replays.size());
        assertEquals("Java并发编程公开课", replays.GetLiveTitle());
        // An unknown live id answers ENOResource.
        replays.RequestList("lv404");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }
}
