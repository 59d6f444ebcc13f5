/*
 * Checks the survey lists and one survey's page-by-page answering, submission and repeat refusal.
 * All requests share the listener w, whose await returns the code of the latest request.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
    /**
     * One CourseCalls per test instance serves as both listeners of every list and survey.
     */
    private final CourseCalls w = new CourseCalls();

    @Test
    public void surveyListsPageAndFilterByFlag() throws Exception {
        CourseCalls.login("zhangsan");
        CMSurveyList undone = new CMSurveyList(w);
        undone.GetList(false);
        assertEquals(0, w.await());
        // Undone surveys come 20 per page; after loading more the list is complete, and its size
        // equals the undone count.
        assertEquals(20, undone.size());
        assertFalse(undone.IsEnd());
        undone.RequestMore();
        assertEquals(0, w.await());
        assertTrue(undone.IsEnd());
        assertEquals(undone.size(), undone.GetUnDoCount());
        CMSurveyList evaluations = new CMSurveyList(w);
        evaluations.GetProjectSurveyList("p1", false, "evaluation");
        assertEquals(0, w.await());
        assertEquals(2, evaluations.size());
    }

    @Test
    public void submittedSurveyIsCountedOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CMSurvey survey = new CMSurvey(w, w);
        survey.GetSurvey("s2", "survey");
        assertEquals(0, w.await());
        // s2 has 5 pages, answered in turn with option 1, options 0 and 2, option 0, scores for
        // three options, and text.
        assertEquals(5, survey.GetItemCount());
        assertFalse(survey.GetCurIsAchieve());
        survey.SetAnswer(1, true);
        survey.Next();
        survey.SetAnswer(0, true);
        survey.SetAnswer(2, true);
        survey.Next();
        survey.SetAnswer(0, true);
        survey.Next();
        survey.SetOptionScore(0, "8");
        survey.SetOptionScore(1, "9");
        // The scoring page stays incomplete until all three options are scored.
        assertFalse(survey.GetCurIsAchieve());
        survey.SetOptionScore(2, "7");
        survey.Next();
        survey.SetAnswer("希望多开设线上课程");
        assertTrue(survey.isLast());
        // Three steps back from the last page land on the second page, where option 2 is still
        // checked, so answers are kept across navigation.
        survey.Prev();
        survey.Prev();
        survey.Prev();
        TSurveyOption option = new TSurveyOption();
        survey.GetItemOption(2, option);
        assertTrue(option.GetCheck());
        survey.CommitAnswer("survey");
        assertEquals(0, w.await());
        CMSurveyList one = new CMSurveyList(w);
        one.GetSurveyById("s2", "survey");
        assertEquals(0, w.await());
        // After the submission s2 is complete with a completion count of 34, and submitting again
        // gives EAlreadyDone.
        assertTrue(one.get(0).GetIscomplete());
        assertEquals(34, one.get(0).GetCompletecount());
        survey.CommitAnswer("survey");
        assertEquals(IMCommon.TResult.EAlreadyDone, w.await());
        // s23 cannot be opened yet and gives ETimeNotStart.
        survey.GetSurvey("s23", "survey");
        assertEquals(IMCommon.TResult.ETimeNotStart, w.await());
    }
}
