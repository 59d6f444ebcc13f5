/*
 * Checks a manager's view of subordinates: the staff list for the current month, narrowed by
 * position and name, and one subordinate's exam records for the current year. It also checks that
 * a second person's exam records are refused with ENoPowerCourse. CourseCalls logs in and awaits
 * each request.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;

@RunWith(RobolectricTestRunner.class)
public class SubordinateTest {
    @Test
    public void aManagerSeesTheirSubordinatesFiles() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMSubordinateFilesList staff = new CMSubordinateFilesList();
        staff.SetListener(done);
        YearMonth month = YearMonth.now();
        // Dates come from the current month in yyyy-MM-dd form, so for a 30-day month the range
        // runs from day 01 to day 30; the exam range spans the whole current year.
        String first = month.atDay(1).toString(), last = month.atEndOfMonth().toString(), year = String.valueOf(month.getYear());
        staff.RequestList("", "day", "", first, last);
        assertEquals(0, done.await());
        // Unfiltered, the manager sees 2 subordinates, and with position pos1 and the name filter
        // 赵, zhaoliu comes first.
        assertEquals(2, staff.size());
        staff.RequestList("pos1", "day", "赵", first, last);
        assertEquals(0, done.await());
        assertEquals("zhaoliu", staff.get(0).GetID());
        CMSubordinateFilesDetailList exams = new CMSubordinateFilesDetailList();
        exams.SetListener(done);
        exams.RequestOfExamList("wangwu", year + "-01-01", year + "-12-31");
        assertEquals(0, done.await());
        // wangwu has 2 exam records this year, and the first is scored 85.
        assertEquals(2, exams.RequestTotalCount());
        assertEquals(85, Integer.parseInt(((TSubordinateFilesDetailOfExamItem) exams.get(0)).GetScore()));
        exams.RequestOfExamList("sunqi", year + "-01-01", year + "-12-31");
        assertEquals(IMCommon.TResult.ENoPowerCourse, done.await());
    }
}
