/*
 * Checks project lists, applying to projects, task progress and rankings against the test server.
 * CourseCalls does the login and serves as every listener, and each request is followed by
 * done.await, which returns its result code. The second test submits a survey task and then checks
 * that the rank, score, progress and finished-task list all moved.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {
    /**
     * Rule over the project, survey and survey-record tables, which applying and submitting
     * change.
     */
    @Rule
    public final TestRule kept = TestServer.kept("projects", "surveys", "surveyrecords");

    /**
     * Linear search by id over the loaded items; it returns null when the id is not loaded.
     */
    private static TProjectItem find(CMProjectList l, String id) {
        for (int i = 0; i < l.size(); i++) if (l.get(i).GetID().equals(id)) return l.get(i);
        return null;
    }

    @Test
    public void attendedProjectsPageAndApplyingHoldsItsWindow() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMProjectList mine = new CMProjectList();
        mine.SetListener(done);
        mine.RequestAttendedList();
        assertEquals(0, done.await());
        // Attended projects come 20 per page: the first page is full and not the end, and the
        // second adds the last 2 for 22.
        assertEquals(20, mine.size());
        assertFalse(mine.IsEnd());
        mine.RequestMore();
        assertEquals(0, done.await());
        assertEquals(22, mine.size());
        assertTrue(mine.IsEnd());

        CMProjectList open = new CMProjectList();
        open.SetListener(done);
        open.RequestNoAttendList(true);
        assertEquals(0, done.await());
        // p23 is taken from the list of projects not yet attended.
        TProjectItem p = find(open, "p23");
        p.SetListener(done, done);
        p.Apply();
        assertEquals(0, done.await());
        // A successful application shows apply state "0", and applying again is refused with
        // EDuplicaterating.
        assertEquals("0", p.GetApplyState());
        p.Apply();
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());
        // Each of these projects refuses the application with its own raw result code, given as a
        // string and parsed before comparing.
        String[][] refused = {{"p24", "-30"}, {"p25", "-31"}, {"p26", "-34"}};
        for (String[] r : refused) {
            TProjectItem x = find(open, r[0]);
            x.SetListener(done, done);
            x.Apply();
            assertEquals(Integer.parseInt(r[1]), done.await());
        }
        CMProjectList applied = new CMProjectList();
        applied.SetListener(done);
        // The false variant of the list also holds p23 with state "0".
        applied.RequestNoAttendList(false);
        assertEquals(0, done.await());
        assertEquals("0", find(applied, "p23").GetApplyState());
        // Cancelling clears the apply state to an empty string, and an unknown project id then
        // ends with ENOResource.
        p.CancelApply();
        assertEquals(0, done.await());
        assertEquals("", p.GetApplyState());
        mine.RequestProjectDetail("p404");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }

    @Test
    public void finishingATaskMovesTheStatisticsAndRank() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMProjectTaskList tasks = new CMProjectTaskList();
        tasks.SetListener(done);
        tasks.GetProjectTaskListByStatus("p1", "all", "0");
        assertEquals(0, done.await());
        // Project p1 has 7 tasks, and the third from the end is survey s4, the one finished below.
        assertEquals(7, tasks.size());
        TProjectTaskItem survey = tasks.get(tasks.size() - 3);
        assertEquals("survey", survey.GetFlag());
        assertEquals("s4", survey.GetActivityId());
        CMProjectStasticList rank = new CMProjectStasticList();
        rank.SetListener(done);
        rank.GetList("p1", "person");
        assertEquals(0, done.await());
        // Before the survey this user ranks 3 in the person ranking of p1.
        assertEquals("3", rank.GetMyRank());

        // Answers three pages with option 0, scores all three options of the fourth page at 8,
        // then writes text on the last page before submitting.
        CMSurvey form = new CMSurvey(done, done);
        form.GetSurvey("s4", "survey");
        assertEquals(0, done.await());
        form.SetAnswer(0, true);
        form.Next();
        form.SetAnswer(0, true);
        form.Next();
        form.SetAnswer(0, true);
        form.Next();
        for (int i = 0; i < 3; i++) form.SetOptionScore(i, "8");
        form.Next();
        form.SetAnswer("多开设线上课程");
        form.CommitAnswer("survey");
        assertEquals(0, done.await());
        // The sixth child row of p1 on the server records the user in its done column.
        Server.Row t = TestServer.get().find("projects", "id", "p1").kids.get(5);
        assertTrue(t.get("done").contains("zhangsan"));
        rank.GetList("p1", "person");
        assertEquals(0, done.await());
        // Finishing the task moves the user to rank 2 with a score of 20 and a project progress of
        // 25%.
        assertEquals("2", rank.GetMyRank());
        assertEquals("20", rank.GetMyScore());
        CMProjectStasticInfo info = new CMProjectStasticInfo();
        info.SetListener(done);
        info.GetList("p1");
        assertEquals(0, done.await());
        assertEquals("25%", info.GetProgress());
        assertEquals("2", info.get(0).GetMine());
        // GetTaskList(1) loads the finished tasks, which must now include s4.
        CMTaskList finished = new CMTaskList();
        finished.SetListener(done);
        finished.GetTaskList(1);
        assertEquals(0, done.await());
        boolean listed = false;
        for (int i = 0; i < finished.size(); i++) listed |= finished.get(i).GetID().equals("s4");
        assertTrue(listed);
    }
}
