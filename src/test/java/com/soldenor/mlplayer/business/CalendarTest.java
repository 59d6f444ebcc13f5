/*
 * Exercises the calendar and career-planning lists against the seeded server: a single day's
 * agenda, a month of activities, the yearly development plan and the promotion map. Expected
 * values are not hard-coded where they depend on the day the test runs. Instead the test reads the
 * server's own rows and recounts them with the same overlap rule, so the assertions follow the
 * seed data. One recording listener is shared by every request, and each await consumes exactly
 * one callback, so requests and awaits must stay paired.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mlserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Shared by every request in a test; since CourseCalls.await resets its stored result, each
     * await sees only the callback that follows it.
     */
    private final CourseCalls done = new CourseCalls();

    @Test
    public void aDayListsThatDaysActivities() throws Exception {
        CourseCalls.login("zhangsan");
        CMAgendaList day = new CMAgendaList();
        day.SetListener(done);
        Server server = TestServer.get();
        String live = "";
        // Takes the date of the named task in project p1 from the server rows: the first 10
        // characters of a "yyyy-MM-dd HH:mm" begindate are its "yyyy-MM-dd" day.
        for (Server.Row t : server.find("projects", "id", "p1").kids) if (t.get("title").equals("Java并发编程公开课")) live = t.get("begindate").substring(0, 10);
        day.RequestActivitytList(live);
        assertEquals(0, done.await());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < day.size(); i++) {
            TAgendaActivityItem a = day.get(i);
            // Overlap check by string comparison, which works because the dates are fixed-width
            // and ordered: the activity begins no later than 23:59 of that day and ends no earlier
            // than its start.
            assertTrue(a.GetBeginDate().compareTo(live + " 23:59") <= 0 && a.GetEndDate().compareTo(live) >= 0);
            titles.append(a.GetTitle()).append(',');
        }
        assertTrue(titles.toString().contains("Java并发编程公开课,"));
        CMCalendarActivityList month = new CMCalendarActivityList();
        month.SetListener(done);
        // The first 7 characters ("yyyy-MM") give the month, and first/last become its first and
        // last day.
        YearMonth itsMonth = YearMonth.parse(live.substring(0, 7));
        String first = itsMonth.atDay(1).toString(), last = itsMonth.atEndOfMonth().toString();
        month.RequestList(first, last);
        assertEquals(0, done.await());
        int tasks = 0;
        // Recounts, from the raw rows, the tasks of projects whose members string contains
        // zhangsan and that overlap the month by the same rule as above; the list must hold
        // exactly that many.
        for (Server.Row p : server.table("projects"))
            for (Server.Row t : p.kids)
                if (t.tag.equals("task") && p.get("members").contains("zhangsan") && t.get("begindate").compareTo(last + " 23:59") <= 0 && t.get("enddate").compareTo(first) >= 0) tasks++;
        assertEquals(tasks, month.size());
        for (int i = 0; i < month.size(); i++) assertTrue(month.get(i).GetEndDate().compareTo(first) >= 0);
    }

    @Test
    public void developmentPlanAndCareerMap() throws Exception {
        CourseCalls.login("zhangsan");
        CMIDPTreeList idp = new CMIDPTreeList();
        idp.SetListener(done);
        Server server = TestServer.get();
        String year = String.valueOf(LocalDate.now().getYear());
        idp.RequestIDPTree(year);
        assertEquals(0, done.await());
        List<Integer> months = new ArrayList<>();
        // Collects the numeric ids of this year's plan rows and sorts them ascending, the order
        // the tree list is expected to have.
        for (Server.Row m : server.table("idp")) if (m.get("year").equals(year)) months.add(Integer.parseInt(m.get("id")));
        Collections.sort(months);
        assertEquals(months.size(), idp.size());
        assertEquals("工程师", idp.GetPost());
        for (int i = 0; i < months.size(); i++) assertEquals(String.valueOf(months.get(i)), ((CMCatItem) idp.get(i)).GetID());
        // Asking by post replaces the list's content, so index 0 is now an activity item rather
        // than a month category.
        idp.RequestIDPTreeByPost("pos2", "pos3");
        assertEquals(0, done.await());
        assertEquals("p2", ((TActivityItem) idp.get(0)).GetID());
        CMPromotionMap map = new CMPromotionMap();
        map.SetListener(done);
        // Empty post and direction request the starting map, whose first node is pos2.
        map.RequestMap("", "");
        assertEquals(0, done.await());
        assertEquals("pos2", map.get(0).GetID());
        map.RequestMap("pos2", "up");
        assertEquals(0, done.await());
        assertEquals(1, ((TNodeItem) map.get(1)).GetCrossPost());
        // An unknown post id is reported through the same listener as ENOResource, not as an empty
        // map.
        map.RequestMap("pos404", "up");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }
}
