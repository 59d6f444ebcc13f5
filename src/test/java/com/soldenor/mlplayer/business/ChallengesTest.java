/*
 * Walks a challenge from the level list through a level result, an exam-based commit and the
 * ranking, and checks that an expired challenge is refused. Levels, result, exam and rank all
 * report to one recording listener, so each request is followed by one await. The result object is
 * obtained once and read again after the exam commit, so the later assertions see the values set
 * by CommitChallenge.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    private final CourseCalls w = new CourseCalls();

    @Test
    public void passedLevelUnlocksTheNextAndCountsInTheRank() throws Exception {
        CourseCalls.login("lisi");
        CMChallengeLevelList levels = new CMChallengeLevelList();
        levels.SetListener(w, null);
        levels.RequestList("c1");
        assertEquals(0, w.await());
        assertEquals(4, levels.size());
        assertEquals(0, levels.GetFinishedLevelCount());
        CMChallengeLevelResult result = CMChallengeLevelResult.GetInstance();
        result.SetListener(null, w);
        // A mark of 0 is refused with EParams before anything is committed.
        result.CheckChallengeResult("l2", 0);
        assertEquals(IMCommon.TResult.EParams, w.await());
        result.CommitChallengeCourse("k125");
        assertEquals(0, w.await());
        assertEquals(1, result.GetResult());
        CMExam exam = new CMExam();
        exam.SetListener(w, w);
        exam.StartExam("e90");
        assertEquals(0, w.await());
        // One row of option indices per question; the third question gets three options. These are
        // the answers for which the test expects a mark of 100.
        int[][] answers = {{1}, {1}, {0, 1, 2}, {1}};
        for (int i = 0; i < answers.length; i++) {
            // SetCurIndex picks the question that the following SetAnswer calls write to.
            exam.SetCurIndex(i);
            for (int a : answers[i]) exam.SetAnswer(a, true);
        }
        exam.CommitChallenge("l2");
        assertEquals(0, w.await());
        assertEquals(1, result.GetResult());
        assertEquals(100, result.GetMark());
        levels.RequestList("c1");
        assertEquals(0, w.await());
        // Both passes count: the finished-level count goes from 0 to 2 after the course commit and
        // the exam commit.
        assertEquals(2, levels.GetFinishedLevelCount());
        CMChallengeRank rank = new CMChallengeRank();
        rank.SetListener(w);
        rank.RequestList("c1");
        assertEquals(0, w.await());
        // The rank arrives one page at a time: 20 entries, with more still left on the server.
        assertEquals(20, rank.size());
        assertFalse(rank.IsEnd());
        assertTrue(rank.GetMyRank() > 0);
    }

    @Test
    public void challengeOutsideItsTimeIsRefused() throws Exception {
        CourseCalls.login("lisi");
        CMChallengeList list = new CMChallengeList();
        list.SetListener(w);
        // c3 lies outside its time window, so the request fails with ETimeEnd.
        list.GetChallengeById("c3");
        assertEquals(IMCommon.TResult.ETimeEnd, w.await());
    }
}
