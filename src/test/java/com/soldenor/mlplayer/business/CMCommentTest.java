/*
 * Takes one comment on course k104 through sending, listing, liking twice, a reply and a blank
 * send. A single CourseCalls object is the listener for all three callbacks of CMComment and both
 * of CMRepalycomment, so each await answers the call just made.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMCommentTest {
    @Test
    public void aSentCommentIsListedAndALikeCountsOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMComment comments = new CMComment();
        comments.setListener(done, done, done);
        assertTrue(comments.SendComment("course", "k104", "", "结构化表达很实用", false));
        assertEquals(0, done.await());
        comments.RequestCommentList("course", "k104", "");
        assertEquals(0, done.await());
        // The count of 1 relies on k104 having no other comment on the server, which every test of
        // a run shares.
        assertEquals(1, comments.RequesetTotalDataCount());
        TCommentItem mine = comments.get(0);
        assertEquals("结构化表达很实用", mine.GetComment());
        assertEquals("张三", mine.GetFullName());

        comments.CommentLike("course", "k104", "", mine.GetID());
        assertEquals(0, done.await());
        // The like updates the item already held, raising its count to 1 and marking it liked. A
        // second like by the same user is refused with EDuplicaterating.
        assertEquals(1, mine.Getpv());
        assertTrue(mine.GetIsLiked());
        comments.CommentLike("course", "k104", "", mine.GetID());
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());

        CMRepalycomment replies = new CMRepalycomment(done, done);
        replies.ReplyComment("course", "k104", "", mine.GetID(), "同感");
        assertEquals(0, done.await());
        replies.RequestRepalyCommentList("course", mine.GetID());
        assertEquals(0, done.await());
        assertEquals(1, replies.GetTotalCount());
        assertEquals("同感", replies.get(0).GetComment());
        // A comment of only spaces is refused with EParams; the boolean SendComment returns is not
        // checked here.
        comments.SendComment("course", "k104", "", "  ", false);
        assertEquals(IMCommon.TResult.EParams, done.await());
    }
}
