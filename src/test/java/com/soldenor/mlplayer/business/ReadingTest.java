/*
 * Follows one reading-note flow on activity rd1 through CourseCalls. It loads the records and the
 * sign-in calendar, publishes a note with a picture, likes and comments on it, and then checks the
 * mission list. One CourseCalls serves as every listener, and its await returns each request's
 * code.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Test
    public void aReadingNoteIsListedCommentedAndLikedOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMReadingHomeContent home = new CMReadingHomeContent();
        home.SetListener(done);
        home.RequestReadingRecordsList("rd1");
        assertEquals(0, done.await());
        CMReadingCalendarList signs = new CMReadingCalendarList();
        signs.SetListener(done);
        // The month and the expected first sign date both come from the current clock, so the
        // first calendar entry must be today's.
        signs.RequestList("rd1", new SimpleDateFormat("yyyy-MM").format(new Date()));
        assertEquals(0, done.await());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), signs.get(0).GetSignDate());

        CMAddExperience add = new CMAddExperience();
        add.SetListener(done);
        // The form is cleared first, so the note carries only the picture added here.
        add.ClearFormData();
        add.AddPic(QATest.picture());
        add.PublishPost("rd1", "b2", "结论先行以后，周报短了一半。");
        assertEquals(0, done.await());
        CMBookExperienceList notes = new CMBookExperienceList();
        notes.SetListener(done);
        notes.RequestList("rd1", "b2", "");
        assertEquals(0, done.await());
        // The note just published is first in the book's list, and its picture item holds an http
        // URL after upload.
        TBookExperienceListItem note = notes.get(0);
        assertEquals("结论先行以后，周报短了一半。", note.GetContent());
        assertEquals("《金字塔原理》", note.GetBookName());
        assertTrue(((TPathItem) note.GetItem(0)).GetPath().startsWith("http://"));

        note.SetListener(done, done);
        // The first like counts 1, and a second like by the same user gives EAlreadyDone.
        note.Like();
        assertEquals(0, done.await());
        assertEquals(1, note.GetLikeNum());
        note.Like();
        assertEquals(IMCommon.TResult.EAlreadyDone, done.await());
        CMReadingCommentList comments = new CMReadingCommentList();
        comments.SetListener(done, done);
        // A comment on the note is listed first and marked as the viewer's own; a comment of only
        // a blank is refused with EParams.
        comments.EditCommentContent(note.GetID(), "很有启发", "");
        assertEquals(0, done.await());
        comments.RequestList(note.GetID(), "");
        assertEquals(0, done.await());
        assertEquals("很有启发", comments.get(0).GetContent());
        assertTrue(comments.get(0).GetIsHimSelf());
        comments.EditCommentContent(note.GetID(), " ", "");
        assertEquals(IMCommon.TResult.EParams, done.await());

        CMReadingMissionList tasks = new CMReadingMissionList();
        tasks.SetListener(done);
        tasks.RequestList("rd1");
        assertEquals(0, done.await());
        // The second mission is note writing, completed at least once after the publish above.
        assertEquals("撰写读书心得", tasks.get(1).GetName());
        assertTrue(tasks.get(1).GetCompletedTimes() >= 1);
    }
}
