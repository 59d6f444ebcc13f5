/*
 * Takes survey s1 from the personal centre to submission. The test goes through its report list
 * and its model screen with the start button, then answers five question pages with Steps.answer.
 * Two alerts are confirmed, and the survey screen's result is handed back to the model screen,
 * which must then finish. The server's surveyrecords row for s1 must belong to zhangsan and carry
 * answers.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Job 18: a survey from [mysurvey] is filled in page by page and submitted. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {

    @Test
    public void surveyFilledInIsSubmitted() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment mine = Screens.tab(main, "mycenter");
        boolean[] tapped = {false};
        // tapItem returns false until a grid showing mysurvey exists; the flag short-circuits
        // later polls, so the item is tapped only once.
        TestServer.await(() -> tapped[0] || (tapped[0] = Steps.tapItem(mine.getView(), "mysurvey")));
        Fragment report = Screens.pushed(main);
        assertTrue(report instanceof CMSurveyReportFragment);
        TestServer.await(() -> Screens.list(report.getView()) != null);
        RecyclerView list = Screens.list(report.getView());
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        Screens.show(report.getActivity());
        View row = Screens.row(list, 0);
        assertTrue(Screens.texts(row).contains("2026年度员工满意度调查"));
        row.performClick();

        Fragment medel = Screens.pushed(report.getActivity());
        assertTrue(medel instanceof CMSurveyMedelFragment);
        View start = medel.getView().findViewById(R.id.button);
        TestServer.await(() -> start.getVisibility() == View.VISIBLE);
        Screens.show(medel.getActivity());
        // The expected text ends with the completecount of s1 as stored on the server, for example
        // 题，12人已完成 for a count of 12.
        String completed = "题，" + TestServer.get().find("surveys", "id", "s1").get("completecount") + "人已完成";
        assertTrue(Screens.texts(medel.getView()).stream().anyMatch(t -> t.endsWith(completed)));
        start.performClick();

        Fragment survey = Screens.pushed(medel.getActivity());
        assertTrue(survey instanceof CMSurveyFragment);
        View next = survey.getView().findViewById(R.id.butnext);
        // The loop walks five pages and taps next after each, the last included, which is what
        // brings up the alerts.
        for (int i = 0; i < 5; i++) {
            Fragment page = Steps.page(survey, R.id.contentViewPagerExercise);
            // Steps.answer reads row 1 as the first question, so the wait needs more than one row.
            TestServer.await(() -> Screens.list(page.getView()).getAdapter().getItemCount() > 1);
            Steps.answer(page, "希望增加更多线上课程");
            Screens.show(survey.getActivity());
            next.performClick();
        }
        // Two alerts are confirmed in turn before the survey screen closes.
        Steps.ok();
        Steps.ok();
        // The survey's result is given to the model screen under SURVEY_REQUEST, after which the
        // model screen must finish too.
        Steps.closeTo(medel.getActivity(), survey, CMSurveyMedelFragment.SURVEY_REQUEST);
        TestServer.await(medel.getActivity()::isFinishing);
        Server.Row done = TestServer.get().find("surveyrecords", "surveyid", "s1");
        assertEquals("zhangsan", done.get("user"));
        assertTrue(done.get("answers").length() > 0);
    }
}
