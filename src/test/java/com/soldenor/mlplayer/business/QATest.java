/*
 * Exercises questions and answers against the test server across two users, switching the session
 * with CourseCalls.login between asking, answering and judging. Each request reports to the shared
 * CourseCalls, whose await returns the code checked next. The second test follows one question
 * through an answer, a like and the choice of a best answer. It also checks the refusal returned
 * when each of these is repeated.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QATest {
    /**
     * Writes a four-byte temp file and returns its path, used as an upload by this class and by
     * ReadingTest.
     */
    static String picture() throws Exception {
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        return f.getPath();
    }

    @Test
    public void questionsPageAndFilterByCategory() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMQAList list = new CMQAList();
        list.SetListener(done, done);
        list.GetNew();
        assertEquals(0, done.await());
        // New questions come 20 per page, and loading more ends the list with more than 20.
        assertEquals(20, list.size());
        assertFalse(list.IsEnd());
        list.RequestMore();
        assertEquals(0, done.await());
        assertTrue(list.size() > 20 && list.IsEnd());
        // Filtering by category qc3 replaces the list with its 5 questions, all under the same
        // category title.
        list.GetAllQAByCategoryId("qc3");
        assertEquals(0, done.await());
        assertEquals(5, list.size());
        for (int i = 0; i < list.size(); i++) assertEquals("技术交流", list.get(i).GetQcategorytitle());
    }

    @Test
    public void anAskedQuestionIsMineIsAnsweredAndGetsOneBestAnswer() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        CMQAList list = new CMQAList();
        list.SetListener(done, done);
        // The question is asked with a picture, so its listed picture URL must then be an http
        // link.
        list.AskQuestion("qc5", 0, 0, "怎样给PPT加页码？", picture(), "");
        assertEquals(0, done.await());
        list.GetMyQuestion();
        assertEquals(0, done.await());
        // The question just asked comes first in GetMyQuestion.
        TQAItem q = list.get(0);
        assertEquals("怎样给PPT加页码？", q.GetQuestion());
        assertTrue(q.GetPic_url().startsWith("http://"));

        CourseCalls.login("zhangsan");
        // A bare item with only the question id set is enough to post an answer as the second
        // user.
        TQAItem item = new TQAItem();
        item.SetID(q.GetID());
        item.SetListener(done, done, done);
        item.AnswerQuestion(q.GetID(), 0, "插入-页眉和页脚，勾选幻灯片编号", "");
        assertEquals(0, done.await());
        list.GetMyAnswer();
        assertEquals(0, done.await());
        // The answered question heads that user's answer list.
        assertEquals(q.GetID(), list.get(0).GetID());

        CourseCalls.login("lisi");
        CMQuestionDetail detail = new CMQuestionDetail(done, done, done);
        detail.GetDetail(q.GetID());
        assertEquals(0, done.await());
        // Back as the asker, the detail holds the single answer and no best answer yet.
        assertEquals(1, detail.size());
        assertFalse(detail.HasAnswerFlag());
        detail.LikeAnswer(q.GetID(), detail.get(0).GetID());
        assertEquals(0, done.await());
        // A like raises the answer's PV to 1, and liking again gives EDuplicaterating.
        assertEquals(1, detail.get(0).GetPV());
        detail.LikeAnswer(q.GetID(), detail.get(0).GetID());
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());
        detail.SetBestAnswer(q.GetID(), detail.get(0).GetID());
        assertEquals(0, done.await());
        detail.GetDetail(q.GetID());
        assertEquals(0, done.await());
        TAnswerItem best = new TAnswerItem();
        // GetHasFlagAnswerItem here returns true and fills the given item with the best answer,
        // posted by the second user.
        assertTrue(detail.HasAnswerFlag() && detail.GetHasFlagAnswerItem(best));
        assertEquals("张三", best.GetAnswerer_fullname());
        detail.SetBestAnswer(q.GetID(), best.GetID());
        // Choosing a best answer a second time gives EAlreadyDone, and an empty question id gives
        // EParams.
        assertEquals(IMCommon.TResult.EAlreadyDone, done.await());
        detail.GetDetail("");
        assertEquals(IMCommon.TResult.EParams, done.await());
    }
}
