/*
 * Reads a course's details and courseware through CMCourseInfo and checks that reported progress
 * comes back from the server. The second test reports w1031 of course k103 as finished, then
 * expects a course progress of 50 with only the first item learned. It ends by storing and reading
 * a play position locally through CMCourseWareState.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CMCourseInfoTest {
    @Test
    public void aCourseListsItsCoursewareWithTypeAndUrl() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMCourseInfo info = new CMCourseInfo();
        info.SetListener(done, null);
        // RequestCourseAndClass returns true once the request has started. The result arrives
        // later through the listener, so GetClassItem is read only after await.
        assertTrue(info.RequestCourseAndClass("k102", ""));
        assertEquals(0, done.await());
        TClassItem course = new TClassItem();
        assertTrue(info.GetClassItem(course));
        assertEquals("高效商务邮件", course.GetTitle());
        assertEquals(4, info.size());
        Set<String> types = new HashSet<>();
        for (int i = 0; i < info.size(); i++) {
            types.add(info.get(i).GetType());
            // The server was started on a port chosen at run time (port 0 in TestServer.get), so
            // only the URL prefix can be checked.
            assertTrue(info.get(i).GetUrl().startsWith("http://127.0.0.1:"));
            assertEquals(1, info.get(i).GetModel());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("video/mp4", "application/pdf", "text/html", "audio/mp3")), types);
        // An unknown course id answers ENOResource, and an empty one answers EParams.
        info.RequestCourseAndClass("k999", "");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
        info.RequestCourseAndClass("", "");
        assertEquals(IMCommon.TResult.EParams, done.await());
    }

    @Test
    public void reportedProgressAndResumePositionAreReadBack() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        TReportCoursewareItem report = new TReportCoursewareItem();
        report.SetID("w1031");
        report.SetType("courseware");
        report.SetCourseID("k103");
        report.SetTime(60);
        report.SetProgress(100);
        CMReportData.GetInstance().SetListener(done);
        assertTrue(CMReportData.GetInstance().Report(report));
        assertEquals(0, done.await());

        CMCourseInfo info = new CMCourseInfo();
        info.SetListener(done, null);
        info.RequestCourseAndClass("k103", "");
        assertEquals(0, done.await());
        TClassItem course = new TClassItem();
        info.GetClassItem(course);
        // One report of 100 percent on w1031 moved the course's progress to 50, and only item 0
        // counts as learned.
        assertEquals(50, course.GetStudyprogress());
        assertTrue(info.get(0).GetIsLearned());
        assertFalse(info.get(1).GetIsLearned());

        // Play time and the played flag are kept per courseware id. w1031 was reported to the
        // server but never marked played here, so its local flag stays false.
        CMCourseWareState.GetInstance().UpdatePlayTime(42000, "w1032");
        CMCourseWareState.GetInstance().UpdatePlayed(true, "w1032");
        assertEquals(42000, CMCourseWareState.GetInstance().GetPlayTime("w1032"));
        assertTrue(CMCourseWareState.GetInstance().GetIsPlayed("w1032"));
        assertFalse(CMCourseWareState.GetInstance().GetIsPlayed("w1031"));
    }
}
