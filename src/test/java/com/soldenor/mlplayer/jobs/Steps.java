package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMAnswerSheetFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.wdxuexi.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps the question, survey, forum and chat jobs share: menus, dialogs, results, answering a question page. */
final class Steps {

    /** Taps the toolbar menu item of the screen. */
    static void menu(Fragment f, int id) {
        Toolbar bar = f.getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns false if the menu holds no such item, so a missing item
        // fails here rather than doing nothing.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    /** Waits for an alert, prints it and taps its positive button. */
    static void ok() throws Exception {
        // Both checks are needed: the latest dialog may be a closed one left from an earlier step.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("[alert] " + Screens.texts(d.getWindow().getDecorView()));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for it to close keeps a following ok() from confirming this same dialog a second
        // time.
        TestServer.await(() -> !d.isShowing());
    }

    /** Waits for the screen of child to close, and gives its result to parent under the request code it was started with. */
    static void closeTo(Activity parent, Fragment child, int requestCode) throws Exception {
        Activity a = child.getActivity();
        // The child must be finishing first, so its result code and intent are the final ones.
        TestServer.await(a::isFinishing);
        // The result is handed to parent through its shadow, under the request code the caller
        // gives.
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Taps the grid item (CMItem) of that type under v; false if none is shown yet. */
    static boolean tapItem(View v, String type) {
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            AbsListView g = (AbsListView) v;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                Object o = g.getAdapter().getItem(i);
                // The view passed is null and the id equals the position; "|| true" reports the
                // item as tapped even when no click listener handled it.
                if (o instanceof CMItem && type.equals(((CMItem) o).GetType())) return g.performItemClick(null, i, i) || true;
            }
        }
        if (v instanceof ViewGroup) {
            // Children are searched depth first, and the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapItem(((ViewGroup) v).getChildAt(i), type)) return true;
        }
        return false;
    }

    /** The page a pager screen shows (its child fragment with the menu). */
    static Fragment page(Fragment pager) throws Exception {
        Fragment[] shown = new Fragment[1];
        TestServer.await(() -> {
            // FragmentPagerAdapter turns the menu off on every page but the current one, so the
            // page with a visible menu and a view is the one shown.
            for (Fragment f : pager.getChildFragmentManager().getFragments()) if (f.isMenuVisible() && f.getView() != null) shown[0] = f;
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The page a pager screen shows (the FragmentPagerAdapter's fragment at the current item). */
    static Fragment page(Fragment screen, int pagerId) throws Exception {
        ViewPager pager = screen.getView().findViewById(pagerId);
        Fragment[] shown = new Fragment[1];
        TestServer.await(() -> {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>"; this
            // lookup holds only while item ids equal positions.
            shown[0] = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pager.getCurrentItem());
            return shown[0] != null && shown[0].getView() != null;
        });
        return shown[0];
    }

    /** Answers a question page as a user: the first option, every score row's top score, or a typed text. */
    static void answer(Fragment page, String text) {
        RecyclerView q = Screens.list(page.getView());
        // Row 1, not row 0, is the one probed for an answer field or a score list.
        View first = Screens.row(q, 1);
        EditText edit = first.findViewById(R.id.edtanswer);
        AbsListView scores = first.findViewById(R.id.scorenum);
        if (edit != null) {
            edit.setText(text);
        } else if (scores != null) {
            // Every row from 1 on must carry a score list of at least ten entries; position 9 is
            // the tenth, taken as the top score.
            for (int i = 1; i < q.getAdapter().getItemCount(); i++) {
                AbsListView g = Screens.row(q, i).findViewById(R.id.scorenum);
                g.performItemClick(null, 9, 9);
            }
        } else {
            first.performClick();
        }
    }

    /** Answers each page of an exam screen (the first option or the text) and commits it from its answer sheet: the sheet. */
    static Fragment takeExam(Fragment exam, String text) throws Exception {
        View next = exam.getView().findViewById(R.id.butnext);
        // The page count is read only after the next button turns enabled, taken as the paper
        // having loaded.
        TestServer.await(next::isEnabled);
        ViewPager pager = exam.getView().findViewById(R.id.contentViewPagerExercise);
        int pages = pager.getAdapter().getCount();
        for (int i = 0; i < pages; i++) {
            answer(page(exam, R.id.contentViewPagerExercise), text);
            Screens.show(exam.getActivity());
            // Next is not tapped on the last page; the commit goes through the menu instead.
            if (i < pages - 1) next.performClick();
        }
        menu(exam, R.id.menu_commit_exam);
        Fragment sheet = Screens.pushed(exam.getActivity());
        assertTrue(sheet instanceof CMAnswerSheetFragment);
        Screens.show(sheet.getActivity());
        menu(sheet, R.id.menu_exam_commit);
        // Committing brings up two alerts, confirmed in turn.
        ok();
        ok();
        return sheet;
    }
}
