/*
 * Follows a co-reading from zhangsan's reading app into its details and picks the note-writing
 * task. It chooses the first book from the dialog that task opens and commits a note. The test
 * then waits for the note to appear in the server's readingexps table, linked to reading rd1 and
 * book b1, and for the add screen to finish.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.coreading.CMAddExperienceFragment;
import com.soldenor.mlplayer.coreading.CMReadDetailsFragment;
import com.soldenor.mlplayer.coreading.CMReadindFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mlserver.Server;

/** Job 42: a co-reading's note task picks a book and publishes the user's note on it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobTest {

    @Test
    public void aNoteIsWrittenOnABookOfTheReading() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Server server = TestServer.get();
        Fragment reading = Screens.app(main, "reading");
        assertTrue(reading instanceof CMReadindFragment);
        ViewPager pager = reading.getView().findViewById(R.id.contentViewPagerExam);
        // The first page's fragment is taken from the pager's adapter and its view is awaited,
        // because the club list lives in that page.
        Fragment all = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        TestServer.await(() -> all.getView() != null);
        RecyclerView list = Screens.list(all.getView());
        // At least three clubs must load, and the first is expected to be the winter reading.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 3);
        View club = Screens.row(list, 0);
        Screens.show(reading.getActivity());
        assertTrue(Screens.texts(club).contains("冬季共读：职场进阶书单"));
        club.performClick();

        Fragment details = Screens.pushed(reading.getActivity());
        assertTrue(details instanceof CMReadDetailsFragment);
        RecyclerView home = Screens.list(details.getView());
        TestServer.await(() -> home.getAdapter().getItemCount() >= 4);
        // The details list holds sections as rows. Row 2 carries a nested scrollList of tasks,
        // whose second row is the note task.
        RecyclerView tasks = Screens.row(home, 2).findViewById(R.id.scrollList);
        View noteTask = Screens.row(tasks, 1);
        Screens.show(details.getActivity());
        assertTrue(Screens.texts(noteTask).contains("撰写读书心得"));
        noteTask.findViewById(R.id.btn).performClick();

        // The task's button shows a dialog listing books, and the first row of that list is the
        // book tapped.
        Dialog books = ShadowDialog.getLatestDialog();
        View book = Screens.row(books.findViewById(R.id.scrollList), 0);
        assertTrue(Screens.texts(book).toString().contains("高效能人士的七个习惯"));
        book.performClick();

        Fragment add = Screens.pushed(details.getActivity());
        assertTrue(add instanceof CMAddExperienceFragment);
        String note = "主动积极，先从影响圈做起。";
        ((EditText) add.getView().findViewById(R.id.editDesc)).setText(note);
        Screens.show(add.getActivity());
        ((Toolbar) add.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_commit, 0);
        // The server row is polled for by the note's content, and its readingid and bookid tie it
        // back to the club and book chosen.
        TestServer.await(() -> server.find("readingexps", "content", note) != null);
        Server.Row saved = server.find("readingexps", "content", note);
        assertEquals("rd1", saved.get("readingid"));
        assertEquals("b1", saved.get("bookid"));
        TestServer.await(() -> add.getActivity().isFinishing());
    }
}
