/*
 * Downloads one courseware of course k102 through the CMCourseDownload singleton. It then compares
 * the saved file byte for byte with the server's copy under stubs/server/data/files.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CMCourseDownloadTest {
    @Test
    public void appendedCoursewareIsFetchedAndOpenedLocally() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMCourseInfo info = new CMCourseInfo();
        info.SetListener(done, null);
        info.RequestCourseAndClass("k102", "");
        assertEquals(0, done.await());
        TCoursewareItem html = info.get(0);
        assertEquals("text/html", html.GetType());
        CMCourseDownload download = CMCourseDownload.GetInstance();
        assertFalse(download.IsDonwloaded(html));
        // Marks only item 0, the html courseware, for download. Item 1 stays unmarked, which the
        // later IsDonwloaded check on it confirms.
        info.SetCoursewareFlag(0, 1);
        int index = download.Append(info);
        assertTrue(index >= 0);
        assertEquals(index, download.IndexOf("k102"));
        // The download runs in the background. TestServer.await keeps running the main looper, for
        // up to 30 s, until item 0 of the appended course is complete.
        TestServer.await(() -> download.isComplete(index, 0));
        assertTrue(download.IsDonwloaded(html));
        assertFalse(download.IsDonwloaded(info.get(1)));
        assertEquals("lesson.html", download.GetEntryFilePath(html.GetID()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/lesson.html")),
                Files.readAllBytes(Paths.get(download.GetLocalFilePath(html.GetID()))));
        assertEquals(3, download.Status(index));
        // Removes the appended course from the singleton again once the checks are done.
        download.Delete(index);
    }
}
