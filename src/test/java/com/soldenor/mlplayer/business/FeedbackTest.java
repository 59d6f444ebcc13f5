/*
 * Sends feedback and finds it at the top of the feedback list. A suggestion of only whitespace is
 * refused, and after the session is removed on the server the next call reports EKicked.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void feedbackSentIsStoredAndNeedsASession() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMFeedback feedback = new CMFeedback(done);
        feedback.CommitFeedback("希望增加夜间模式", "");
        assertEquals(0, done.await());
        CMFeedbackList list = new CMFeedbackList();
        list.SetListener(done);
        list.RequestFeedbackList();
        assertEquals(0, done.await());
        assertEquals("希望增加夜间模式", list.get(0).GetSuggestion());
        // A suggestion made only of a space counts as empty and gives EParams.
        feedback.CommitFeedback(" ", "");
        assertEquals(IMCommon.TResult.EParams, done.await());
        // Dropping the current session id from the server's session map makes the next call fail
        // with EKicked, not EParams.
        TestServer.get().sessions.remove(CMSettings.GetInstance().GetSID());
        feedback.CommitFeedback("再试一次", "");
        assertEquals(IMCommon.TResult.EKicked, done.await());
    }
}
