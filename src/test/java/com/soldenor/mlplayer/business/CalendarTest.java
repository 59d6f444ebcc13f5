package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final CourseCalls done = new CourseCalls();

    @Test
    public void aDayListsThatDaysActivities() throws Exception {
        CourseCalls.login("zhangsan");
        CMAgendaList day = new CMAgendaList();
        day.SetListener(done);
        day.RequestActivitytList("2026-12-18");
        assertEquals(0, done.await());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < day.size(); i++) {
            TAgendaActivityItem a = day.get(i);
            assertTrue(a.GetBeginDate().compareTo("2026-12-18 23:59") <= 0 && a.GetEndDate().compareTo("2026-12-18") >= 0);
            titles.append(a.GetTitle()).append(',');
        }
        assertTrue(titles.toString().contains("Java并发编程公开课,"));
        CMCalendarActivityList month = new CMCalendarActivityList();
        month.SetListener(done);
        month.RequestList("2027-01-01", "2027-01-31");
        assertEquals(0, done.await());
        assertEquals(15, month.size());
        for (int i = 0; i < month.size(); i++) assertTrue(month.get(i).GetEndDate().compareTo("2027-01-01") >= 0);
    }

    @Test
    public void developmentPlanAndCareerMap() throws Exception {
        CourseCalls.login("zhangsan");
        CMIDPTreeList idp = new CMIDPTreeList();
        idp.SetListener(done);
        idp.RequestIDPTree("2026");
        assertEquals(0, done.await());
        assertEquals(4, idp.size());
        assertEquals("工程师", idp.GetPost());
        assertEquals("12", ((CMCatItem) idp.get(3)).GetID());
        idp.RequestIDPTreeByPost("pos2", "pos3");
        assertEquals(0, done.await());
        assertEquals("p2", ((TActivityItem) idp.get(0)).GetID());
        CMPromotionMap map = new CMPromotionMap();
        map.SetListener(done);
        map.RequestMap("", "");
        assertEquals(0, done.await());
        assertEquals("pos2", map.get(0).GetID());
        map.RequestMap("pos2", "up");
        assertEquals(0, done.await());
        assertEquals(1, ((TNodeItem) map.get(1)).GetCrossPost());
        map.RequestMap("pos404", "up");
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }
}
