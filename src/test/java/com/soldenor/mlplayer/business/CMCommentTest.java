/*
 * Checks the comment business object against the test server, with every result code read back
 * through one CourseCalls helper that is passed in as every listener. The first test sends a
 * comment, lists it, likes it twice, replies to it, and then sends a blank comment. The second
 * test checks that removing a loaded comment does not shift the next page. After each request the
 * test must call done.await() before it reads any state, because the result is delivered through
 * the listeners.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMCommentTest {
    /**
     * Rule that TestServer builds for the "comments" data this class writes to.
     */
    @Rule
    public final TestRule kept = TestServer.kept("comments");

    @Test
    public void aSentCommentIsListedAndALikeCountsOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMComment comments = new CMComment();
        // The same object serves as all three listeners, so every kind of callback is read from
        // one done.await().
        comments.setListener(done, done, done);
        // SendComment returns true when the request is accepted; the server's verdict arrives
        // later as the 0 from await.
        assertTrue(comments.SendComment("course", "k104", "", "结构化表达很实用", false));
        assertEquals(0, done.await());
        comments.RequestCommentList("course", "k104", "");
        assertEquals(0, done.await());
        // Only the one comment just sent is expected at k104, so the total is 1.
        assertEquals(1, comments.RequesetTotalDataCount());
        TCommentItem mine = comments.get(0);
        assertEquals("结构化表达很实用", mine.GetComment());
        // The author's full name comes from the account that logged in above, zhangsan.
        assertEquals("张三", mine.GetFullName());

        comments.CommentLike("course", "k104", "", mine.GetID());
        assertEquals(0, done.await());
        assertEquals(1, mine.Getpv());
        assertTrue(mine.GetIsLiked());
        // Liking the same comment again is refused with EDuplicaterating rather than counted
        // twice.
        comments.CommentLike("course", "k104", "", mine.GetID());
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());

        // Replies take the same helper for both of their listeners.
        CMRepalycomment replies = new CMRepalycomment(done, done);
        replies.ReplyComment("course", "k104", "", mine.GetID(), "同感");
        assertEquals(0, done.await());
        replies.RequestRepalyCommentList("course", mine.GetID());
        assertEquals(0, done.await());
        assertEquals(1, replies.GetTotalCount());
        assertEquals("同感", replies.get(0).GetComment());
        // A comment of only spaces is rejected with EParams; the boolean return is not checked
        // here.
        comments.SendComment("course", "k104", "", "  ", false);
        assertEquals(IMCommon.TResult.EParams, done.await());
    }

    @Test
    public void aRemovedCommentStaysOutWhenTheNextPageLoads() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMComment comments = new CMComment();
        comments.setListener(done, done, done);
        // Sends 21 comments so that the list fills more than one page of 20.
        for (int i = 1; i <= 21; i++) {
            comments.SendComment("course", "k104", "", "第" + i + "条", false);
            assertEquals(0, done.await());
        }
        comments.RequestCommentList("course", "k104", "");
        assertEquals(0, done.await());
        // The list is newest first, so the first page holds 第21条 down to 第2条.
        assertEquals(20, comments.size());
        // Removing 第21条 leaves 19 rows. If the next page were fetched from an offset of 19, 第2条
        // would come back twice and the size would be 21. The asserts below expect only 第1条 to be
        // added.
        comments.Remove(0);
        comments.RequestMore();
        assertEquals(0, done.await());
        assertEquals(20, comments.size());
        assertEquals("第20条", comments.get(0).GetComment());
        assertEquals("第1条", comments.get(19).GetComment());
    }
}
