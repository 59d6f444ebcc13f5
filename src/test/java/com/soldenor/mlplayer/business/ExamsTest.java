/*
 * Checks exam and exercise lists with paging and filters, taking an exam with answers kept per
 * question and committed from the device store, and exams refused by time, attempts or unknown id.
 * It also covers the wrong-answer list of an exercise. Every object reports to one CourseCalls,
 * whose await consumes one callback at a time. Answers set on one question stay when moving to
 * another, and they survive into a fresh CMExam through SaveStatus and LoadFromDB.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamsTest {
    private final CourseCalls w = new CourseCalls();

    @Test
    public void examListsPageAndFilter() throws Exception {
        CourseCalls.login("zhangsan");
        CMExamList all = new CMExamList();
        all.SetListener(w);
        all.GetList(true);
        assertEquals(0, w.await());
        // The first page holds 20 of 22 exams, and RequestMore adds the remaining 2.
        assertEquals(20, all.size());
        assertFalse(all.IsEnd());
        all.RequestMore();
        assertEquals(0, w.await());
        assertEquals(22, all.size());
        assertTrue(all.IsEnd());
        CMExamList outdated = new CMExamList();
        outdated.SetListener(w);
        // This flag combination returns only e5, the exam whose time is over.
        outdated.GetExamList(false, true);
        assertEquals(0, w.await());
        assertEquals(1, outdated.size());
        assertEquals("e5", outdated.get(0).GetID());
        CMExerciseList found = new CMExerciseList();
        found.SetListener(w);
        found.GetListWithKey("excel");
        assertEquals(0, w.await());
        assertEquals(2, found.size());
    }

    @Test
    public void answersKeptAcrossQuestionsAreScoredIntoListAndRank() throws Exception {
        CourseCalls.login("zhangsan");
        CMExam exam = new CMExam();
        exam.SetListener(w, w);
        exam.StartExam("e2");
        assertEquals(0, w.await());
        // e2 has five questions, indexed 0 to 4.
        assertEquals(5, exam.size());
        exam.SetCurIndex(0);
        // SetAnswer(index, true) checks option index of the current question; option 3 alone here
        // and options 0 and 2 on question 1, read back as "AC" below.
        exam.SetAnswer(3, true);
        exam.SetCurIndex(1);
        exam.SetAnswer(0, true);
        exam.SetAnswer(2, true);
        exam.SetCurIndex(4);
        // Question 4 takes a text answer instead of option indices.
        exam.SetAnswer("已完成");
        exam.SetCurIndex(0);
        TOption d = new TOption();
        // Reading option 3 of question 0 after moving away confirms that the answer stayed
        // checked.
        exam.GetItemOption(3, d);
        assertTrue(d.GetCheck());
        TQuestionItem q = new TQuestionItem();
        exam.GetQuestionItem(1, q);
        assertEquals("AC", q.GetAnswer());
        // Three questions answered (0, 1 and 4), while 2 and 3 were left empty.
        assertEquals(3, exam.GetDoneCount());
        assertTrue(exam.SaveStatus());
        // as after a failed commit: the answers left on the device are committed again
        CMExam again = new CMExam();
        again.SetListener(w, w);
        again.setExamId("e2");
        assertTrue(again.LoadFromDB());
        again.Commit();
        assertEquals(0, w.await());
        CMExamList one = new CMExamList();
        one.SetListener(w);
        one.GetExamById("e2");
        assertEquals(0, w.await());
        // The list reports the score as the string "60", and the rank reports it as the int 60.
        assertEquals("60", one.get(0).GetTestscores());
        assertTrue(one.get(0).GetIsCompleted());
        CMExamRankList rank = new CMExamRankList();
        rank.SetListener(w);
        rank.RequestExamRankByID("e2");
        assertEquals(0, w.await());
        assertEquals("1", rank.GetStatus());
        assertEquals(1, rank.GetRank());
        assertEquals(60, rank.get(0).GetScore());
        // Starting e2 again after it was completed fails with EOutNum.
        exam.StartExam("e2");
        assertEquals(IMCommon.TResult.EOutNum, w.await());
    }

    @Test
    public void examsOutsideTheirTimeAreRefused() throws Exception {
        CourseCalls.login("zhangsan");
        CMExam exam = new CMExam();
        exam.SetListener(w, w);
        // e4 has not started, e5 has ended and e0 does not exist, each giving its own code.
        exam.StartExam("e4");
        assertEquals(IMCommon.TResult.ETimeNotStart, w.await());
        exam.StartExam("e5");
        assertEquals(IMCommon.TResult.ETimeEnd, w.await());
        CMExamList none = new CMExamList();
        none.SetListener(w);
        none.GetExamById("e0");
        assertEquals(IMCommon.TResult.ENOResource, w.await());
    }

    @Test
    public void wrongAnswerEntersWrongListAndLeavesWhenAnsweredRight() throws Exception {
        CourseCalls.login("zhangsan");
        CMExercise ex = new CMExercise();
        ex.SetListener(w, w);
        ex.GetExerciseQuestion("x5");
        assertEquals(0, w.await());
        ex.SetCurIndex(0);
        // Option 0 on question 0 is wrong, so the question is marked wrong, while option 1 on
        // question 1 is right.
        ex.SetAnswer(0, true);
        assertFalse(ex.isOptionAnswerRight());
        ex.SetWrong(true);
        ex.SetCurIndex(1);
        ex.SetAnswer(1, true);
        assertTrue(ex.isOptionAnswerRight());
        ex.setRight();
        // Saving stores the counts per exercise: one wrong and one right for x5.
        ex.SaveExerciseStatus();
        assertEquals(1, ex.GetWrongCountExcise("x5"));
        assertEquals(1, ex.GetRightCountExcise("x5"));
        CMExercise wrong = new CMExercise();
        wrong.SetListener(w, w);
        // Only questions still marked wrong are loaded, here the single question 0.
        wrong.GetWrongQuestion("x5");
        assertEquals(0, w.await());
        assertEquals(1, wrong.size());
        wrong.SetAnswer(1, true);
        assertTrue(wrong.isOptionAnswerRight());
        wrong.SetWrong(false);
        // Answering right, clearing the wrong mark and saving takes the question out of the wrong
        // list, so the count drops to 0.
        wrong.SaveWrongStatus();
        assertEquals(0, ex.GetWrongCountExcise("x5"));
        CMExerciseList list = new CMExerciseList();
        list.SetListener(w);
        list.GetExerciseById("x5");
        assertEquals(0, w.await());
        // Refresh reloads the item's counts: two questions completed.
        list.Refresh(list.get(0));
        assertEquals(2, list.get(0).GetCompleteCount());
    }
}
