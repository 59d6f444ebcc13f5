/*
 * Checks, as lisi, the ticket limits of a vote. A second ticket on the same option, a third ticket
 * in the day, and a vote the user may not take part in are each refused with their own result. The
 * two accepted tickets then show up in the records and the counts.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {
    @Test
    public void aVoteKeepsItsTicketLimits() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        CMVoteList votes = new CMVoteList();
        votes.SetListener(done);
        votes.RequestVoteList();
        assertEquals(0, done.await());
        assertEquals(3, votes.size());
        CmVoteContentList options = new CmVoteContentList();
        options.SetListener(done, done);
        // Filtering vote v2 by option number 003 must give exactly one option, with the title
        // below.
        options.RequestVoteListWithOptionNum("v2", "003");
        assertEquals(0, done.await());
        assertEquals(1, options.size());
        assertEquals("当众讲话的艺术", options.get(0).GetTitle());

        options.GetUserVote("v2", "v2o1");
        assertEquals(0, done.await());
        options.GetUserVote("v2", "v2o1");
        assertEquals(IMCommon.TResult.ERR_NOMORETICKETVOTE, done.await());
        options.GetUserVote("v2", "v2o2");
        assertEquals(0, done.await());
        options.GetUserVote("v2", "v2o3");
        assertEquals(IMCommon.TResult.ERR_TODAYFINISHVOTE, done.await());
        options.GetUserVote("v3", "v3o1");
        assertEquals(IMCommon.TResult.ERR_NOPOWERVOTE, done.await());

        CMVoteRecordList records = new CMVoteRecordList();
        records.SetListener(done);
        records.RequestList("v2");
        assertEquals(0, done.await());
        // Only the two accepted tickets are recorded; the three refused ones leave no record.
        assertEquals(2, records.size());
        // Listing v2 without the filter gives all six options, and the first one's count is 1.
        options.RequestVoteList("v2");
        assertEquals(0, done.await());
        assertEquals(6, options.size());
        assertEquals(1, options.get(0).GetOptionNum());
        votes.RequestVoteDetail("v2");
        assertEquals(0, done.await());
        assertEquals(1, votes.get(0).GetUserDay());
    }
}
