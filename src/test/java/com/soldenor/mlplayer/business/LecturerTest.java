/*
 * Pages lecturers ordered by views, filters them by type, and likes one once. The second test sets
 * a morning slot in the user's own weekly schedule, is refused on another lecturer's schedule, and
 * favorites a material. Every list reports to one CourseCalls, and each request is followed by its
 * await.
 */
package com.soldenor.mlplayer.business;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

@RunWith(RobolectricTestRunner.class)
public class LecturerTest {
    private final CourseCalls done = new CourseCalls();

    @Test
    public void lecturersPageFilterAndALikeCountsOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CMLecturerList lecturers = new CMLecturerList();
        lecturers.setListener(done, done, done);
        lecturers.RequestByFlag("pv");
        assertEquals(0, done.await());
        // Pages of 20: 20 first and 24 after RequestMore, in non-increasing view count.
        assertEquals(20, lecturers.size());
        assertFalse(lecturers.IsEnd());
        lecturers.RequestMore();
        assertEquals(0, done.await());
        assertEquals(24, lecturers.size());
        assertTrue(lecturers.IsEnd());
        for (int i = 1; i < lecturers.size(); i++) assertTrue(lecturers.get(i - 1).GetPV() >= lecturers.get(i).GetPV());
        lecturers.RequestByFlagAndType("pv", "external");
        assertEquals(0, done.await());
        assertEquals(6, lecturers.size());
        TLecturerItem first = lecturers.get(0);
        assertEquals("校外讲师", first.GetCategory());
        int pv = first.GetPV();
        // The like updates the item already in the list: it is marked liked and its view count
        // rises by one; a second like gives EDuplicaterating.
        lecturers.LecturerLike(first.GetID());
        assertEquals(0, done.await());
        assertTrue(first.GetIsLike());
        assertEquals(pv + 1, first.GetPV());
        lecturers.LecturerLike(first.GetID());
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());
    }

    @Test
    public void ownScheduleAndMaterials() throws Exception {
        CourseCalls.login("zhangsan");
        CMLecturerScheduleList week = new CMLecturerScheduleList();
        week.SetListener(done, done);
        // The week runs from Sunday (today if it is Sunday) through Saturday, formatted as
        // yyyyMMdd, so index 1 of the seven days is Monday.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        String from = sunday.format(BASIC_ISO_DATE), to = sunday.plusDays(6).format(BASIC_ISO_DATE), monday = sunday.plusDays(1).format(BASIC_ISO_DATE);
        week.Request("l1", from, to);
        assertEquals(0, done.await());
        assertEquals(7, week.size());
        // After the toggle, Monday's morning slot reads back as 1.
        week.ToggleScheduleStatus("l1", monday, 0, 0);
        assertEquals(0, done.await());
        week.Request("l1", from, to);
        assertEquals(0, done.await());
        assertEquals(1, ((TLecturerScheduleItem) week.get(1)).GetMorning());
        // l2 is not the logged-in user's schedule, so the toggle fails with ENoPowerCourse.
        week.ToggleScheduleStatus("l2", monday, 0, 0);
        assertEquals(IMCommon.TResult.ENoPowerCourse, done.await());

        CMLecturerMaterialList materials = new CMLecturerMaterialList();
        materials.SetListener(done, done);
        // Category mc2 lists four materials, and the first is not yet favorited.
        materials.RequestMaterialListByCategory("mc2", "");
        assertEquals(0, done.await());
        assertEquals(4, materials.size());
        TMaterialItem m = materials.get(0);
        assertFalse(m.GetIsFavorited());
        materials.FavoriteMaterial(m.GetID(), 0);
        assertEquals(0, done.await());
        // Asking by category name instead of id, the first material now shows as favorited.
        materials.RequestMaterialListByCategory("", "管理案例集");
        assertEquals(0, done.await());
        assertTrue(materials.get(0).GetIsFavorited());
    }
}
