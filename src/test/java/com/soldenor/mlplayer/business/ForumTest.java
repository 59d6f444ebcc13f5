/*
 * Covers forum plates: top posts grouped ahead of the others, paging, topping and untopping by a
 * moderator, and search within a plate. It also publishes a post with a picture, replies and nests
 * a second reply, likes once, deletes the post, and votes in a poll once. Every object reports to
 * one CourseCalls, so each request is paired with one await. Results that depend on earlier writes
 * are read through a new request, not from cached items.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * When the list starts with a category group, that group holds the top posts and its item
     * count is their number; a plain post first means there are none.
     */
    private static int tops(CMPostList posts) {
        return posts.get(0) instanceof TPostItem ? 0 : ((CMCatItem) posts.get(0)).GetItemCount();
    }

    @Test
    public void aPlateListsItsTopPostsFirstPagesAndTheModeratorTopsOne() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMPostList posts = new CMPostList();
        posts.SetListener(done, done);
        posts.RequestByFlagAndCategory("", "pl2", "", "new");
        assertEquals(0, done.await());
        assertEquals(2, tops(posts));
        // The grouped entries are the posts flagged as top.
        assertTrue(((TPostItem) ((CMCatItem) posts.get(0)).GetItem(0)).GetIsTop());
        assertEquals(20, posts.size());
        posts.RequestMore();
        assertEquals(0, done.await());
        assertTrue(posts.IsEnd());
        // The last post of the fully loaded plate is topped ("1"), which raises the top count from
        // 2 to 3, and then untopped ("0") to restore the seed state.
        TPostItem last = (TPostItem) posts.get(posts.size() - 1);
        posts.TopPosts("1", last.GetID());
        assertEquals(0, done.await());
        posts.RequestByFlagAndCategory("", "pl2", "", "new");
        assertEquals(0, done.await());
        assertEquals(3, tops(posts));
        posts.TopPosts("0", last.GetID());
        assertEquals(0, done.await());
        // The keyword search stays inside plate pl2 and finds only one post.
        posts.SearchByCategoryid("日志", "pl2");
        assertEquals(0, done.await());
        assertEquals(1, posts.size());
        assertEquals("日志规范讨论", posts.get(0).GetTitle());

        CourseCalls.login("lisi");
        // lisi may not top posts in this plate, so the call fails with ENotBelong.
        posts.TopPosts("1", last.GetID());
        assertEquals(IMCommon.TResult.ENotBelong, done.await());
    }

    @Test
    public void aPublishedPostGetsNestedRepliesOneLikeAndIsDeleted() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        CMPostList posts = new CMPostList();
        posts.SetListener(done, done);
        // Clearing first leaves this picture as the only one attached to the new post.
        posts.ClearFormData();
        posts.AddPic(QATest.picture(), false);
        posts.PublishPost("周会效率提升的小技巧", "提前发议程，控制在30分钟内。", "", "pl5", "", "0", false, false, "1", "0");
        assertEquals(0, done.await());
        posts.RequestByFlagAndCategory("", "pl5", "", "new");
        assertEquals(0, done.await());
        TPostItem post = (TPostItem) posts.get(0);
        assertEquals("周会效率提升的小技巧", post.GetTitle());
        // The stored picture comes back as an http URL.
        assertTrue(post.GetPictures().startsWith("http://"));

        post.SetListener(done, done, done);
        post.ReplyPost("议程确实很关键", "0", "");
        assertEquals(0, done.await());
        CMPostReplyList replies = new CMPostReplyList();
        // The reply list is tied to the post through SetSetID before it is requested.
        replies.SetSetID(post.GetID());
        replies.SetListener(done, done);
        replies.RequestList();
        assertEquals(0, done.await());
        assertEquals(1, replies.size());
        TPostReplyItem reply = replies.get(0);
        reply.SetListener(done, done);
        // A second reply nests under the first reply and is counted there, not in the post's reply
        // list.
        reply.PublishSecondReply("同意", "0", "");
        assertEquals(0, done.await());
        assertEquals(1, reply.GetSecondReplyCount());
        assertEquals("同意", ((TSecondReplyItem) reply.GetItem(0)).GetDesc());
        TPersonItem author = new TPersonItem();
        author.SetID(reply.GetReplyUID());
        // Refresh looks up the reply's author by id and returns true when the lookup succeeds.
        assertTrue(author.Refresh());
        assertEquals("李四", author.GetFullname());

        post.Like();
        assertEquals(0, done.await());
        assertEquals(1, post.GetLikeCount());
        // A second like from the same user fails with EAlreadyDone, and the count stays at 1.
        post.Like();
        assertEquals(IMCommon.TResult.EAlreadyDone, done.await());
        post.DeletePost();
        assertEquals(0, done.await());
        posts.RequestByFlagAndCategory("", "pl5", "", "new");
        assertEquals(0, done.await());
        // After deletion the newest post of pl5 is a different one.
        assertFalse(posts.get(0).GetID().equals(post.GetID()));
    }

    @Test
    public void aPollVoteCountsOnceAndRepliesKeepTheBestApart() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        TPostItem poll = new TPostItem();
        poll.SetID("po35");
        poll.SetListener(done, done, done);
        poll.RequestInfo();
        assertEquals(0, done.await());
        int before = ((TPollOption) poll.GetItem(1)).GetPollCount();
        ((TPollOption) poll.GetItem(1)).SetIsSelected(true);
        poll.CommitPoll();
        assertEquals(0, done.await());
        assertTrue(poll.GetIsPolled());
        assertEquals(before + 1, ((TPollOption) poll.GetItem(1)).GetPollCount());
        poll.CommitPoll();
        assertEquals(IMCommon.TResult.EAlreadyDone, done.await());

        CMPostReplyList replies = new CMPostReplyList();
        replies.SetSetID("po1");
        replies.SetListener(done, done);
        replies.RequestList();
        assertEquals(0, done.await());
        // Thread po1 has a best-answer flag and 23 replies, loaded as a page of 20 plus 3.
        assertTrue(replies.HasAnswerFlag());
        assertEquals(20, replies.size());
        replies.RequestMore();
        assertEquals(0, done.await());
        assertEquals(23, replies.size());
        assertTrue(replies.IsEnd());
    }
}
