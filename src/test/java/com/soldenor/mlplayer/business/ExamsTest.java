package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamsTest {
    /** Keeps the last result of each listener kind; update()/request() wait for the next one. */
    static final class Wait implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
        private Integer update, request;

        @Override public void OnUpdateDataProgress(int p) { }
        @Override public void OnUpdateDataFinish(int r) { update = r; }
        @Override public void OnRequestFinish(int r) { request = r; }

        int update() throws InterruptedException {
            TestServer.await(() -> update != null);
            int r = update;
            update = null;
            return r;
        }

        int request() throws InterruptedException {
            TestServer.await(() -> request != null);
            int r = request;
            request = null;
            return r;
        }
    }

    static void login(String user) throws Exception {
        assertEquals(0, TestServer.login(user, "123456"));
    }

    private final Wait w = new Wait();

    @Test
    public void examListsPageAndFilter() throws Exception {
        login("zhangsan");
        CMExamList all = new CMExamList();
        all.SetListener(w);
        all.GetList(true);
        assertEquals(0, w.update());
        assertEquals(20, all.size());
        assertFalse(all.IsEnd());
        all.RequestMore();
        assertEquals(0, w.update());
        assertEquals(22, all.size());
        assertTrue(all.IsEnd());
        CMExamList outdated = new CMExamList();
        outdated.SetListener(w);
        outdated.GetExamList(false, true);
        assertEquals(0, w.update());
        assertEquals(1, outdated.size());
        assertEquals("e5", outdated.get(0).GetID());
        CMExerciseList found = new CMExerciseList();
        found.SetListener(w);
        found.GetListWithKey("excel");
        assertEquals(0, w.update());
        assertEquals(2, found.size());
    }

    @Test
    public void answersKeptAcrossQuestionsAreScoredIntoListAndRank() throws Exception {
        login("zhangsan");
        CMExam exam = new CMExam();
        exam.SetListener(w, w);
        exam.StartExam("e2");
        assertEquals(0, w.update());
        assertEquals(5, exam.size());
        exam.SetCurIndex(0);
        exam.SetAnswer(3, true);
        exam.SetCurIndex(1);
        exam.SetAnswer(0, true);
        exam.SetAnswer(2, true);
        exam.SetCurIndex(4);
        exam.SetAnswer("已完成");
        exam.SetCurIndex(0);
        TOption d = new TOption();
        exam.GetItemOption(3, d);
        assertTrue(d.GetCheck());
        TQuestionItem q = new TQuestionItem();
        exam.GetQuestionItem(1, q);
        assertEquals("AC", q.GetAnswer());
        assertEquals(3, exam.GetDoneCount());
        assertTrue(exam.SaveStatus());
        // as after a failed commit: the answers left on the device are committed again
        CMExam again = new CMExam();
        again.SetListener(w, w);
        again.setExamId("e2");
        assertTrue(again.LoadFromDB());
        again.Commit();
        assertEquals(0, w.request());
        CMExamList one = new CMExamList();
        one.SetListener(w);
        one.GetExamById("e2");
        assertEquals(0, w.update());
        assertEquals("60", one.get(0).GetTestscores());
        assertTrue(one.get(0).GetIsCompleted());
        CMExamRankList rank = new CMExamRankList();
        rank.SetListener(w);
        rank.RequestExamRankByID("e2");
        assertEquals(0, w.update());
        assertEquals("1", rank.GetStatus());
        assertEquals(1, rank.GetRank());
        assertEquals(60, rank.get(0).GetScore());
        exam.StartExam("e2");
        assertEquals(IMCommon.TResult.EOutNum, w.update());
    }

    @Test
    public void examsOutsideTheirTimeAreRefused() throws Exception {
        login("zhangsan");
        CMExam exam = new CMExam();
        exam.SetListener(w, w);
        exam.StartExam("e4");
        assertEquals(IMCommon.TResult.ETimeNotStart, w.update());
        exam.StartExam("e5");
        assertEquals(IMCommon.TResult.ETimeEnd, w.update());
        CMExamList none = new CMExamList();
        none.SetListener(w);
        none.GetExamById("e0");
        assertEquals(IMCommon.TResult.ENOResource, w.update());
    }

    @Test
    public void wrongAnswerEntersWrongListAndLeavesWhenAnsweredRight() throws Exception {
        login("zhangsan");
        CMExercise ex = new CMExercise();
        ex.SetListener(w, w);
        ex.GetExerciseQuestion("x5");
        assertEquals(0, w.update());
        ex.SetCurIndex(0);
        ex.SetAnswer(0, true);
        assertFalse(ex.isOptionAnswerRight());
        ex.SetWrong(true);
        ex.SetCurIndex(1);
        ex.SetAnswer(1, true);
        assertTrue(ex.isOptionAnswerRight());
        ex.setRight();
        ex.SaveExerciseStatus();
        assertEquals(1, ex.GetWrongCountExcise("x5"));
        assertEquals(1, ex.GetRightCountExcise("x5"));
        CMExercise wrong = new CMExercise();
        wrong.SetListener(w, w);
        wrong.GetWrongQuestion("x5");
        assertEquals(0, w.update());
        assertEquals(1, wrong.size());
        wrong.SetAnswer(1, true);
        assertTrue(wrong.isOptionAnswerRight());
        wrong.SetWrong(false);
        wrong.SaveWrongStatus();
        assertEquals(0, ex.GetWrongCountExcise("x5"));
        CMExerciseList list = new CMExerciseList();
        list.SetListener(w);
        list.GetExerciseById("x5");
        assertEquals(0, w.update());
        list.Refresh(list.get(0));
        assertEquals(2, list.get(0).GetCompleteCount());
    }
}
