/*
 * Covers training classes from the train tab and the train app on the home screen, checking the UI
 * and the server's trainings table. rowWith polls until a RecyclerView under a given view shows a
 * row containing a text, which lets each test click into a class once its list has loaded. The
 * tests open a class hub and its exam tab, remove a hub while it loads, open the review form from
 * the apply history, and apply for a class and cancel the application. The class rule ties these
 * tests to the "trainings" data they change.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.train.CMMyTrainTabStripFragment;
import com.soldenor.mlplayer.train.CMReviewFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Job 25: training classes, enrolled from the apply list, attended from the train tab and reviewed from the apply history. */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobTest {
    @Rule
    public final TestRule kept = TestServer.kept("trainings");

    /** Waits for a list under v to show a row with that text, and returns the row. */
    static View rowWith(View v, String text) throws Exception {
        // A one-element array lets the lambda store the found row for the caller.
        View[] row = {null};
        TestServer.await(() -> (row[0] = find(v, text)) != null);
        return row[0];
    }

    private static View find(View v, String text) {
        // Only a shown RecyclerView is searched by its adapter rows. A hidden one is still a
        // ViewGroup, so the else branch walks its attached children instead. A shown list without
        // a match returns null without looking at its children.
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            // The adapter check is part of the loop condition, so a list without an adapter yields
            // no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                View r = Screens.row(list, i);
                if (Screens.texts(r).stream().anyMatch(t -> t.contains(text))) return r;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void myTrainingOpensItsClass() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment mine = Screens.tab(main, "train");
        rowWith(mine.getView(), "Java技术骨干训练营").performClick();
        Fragment classHub = Screens.pushed(main);
        assertTrue(classHub instanceof CMMyTrainTabStripFragment);
        // The hub has loaded once the class title shows in its texts.
        TestServer.await(() -> Screens.texts(classHub.getView()).contains("Java技术骨干训练营"));
        Screens.show(classHub.getActivity());

        // the class's exam tab lists its exams inside the class, not under the exam centre
        ((ViewPager) classHub.getView().findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
        // Page 1 of the exam pager is the class's exam tab; with no exams it shows 暂无考试.
        TestServer.await(() -> Screens.texts(classHub.getView()).contains("暂无考试"));
        Screens.show(classHub.getActivity());
    }

    @Test
    public void leavingAClassAsItOpensIsSafe() throws Exception {
        // Gives training 2 a tab list of two labels and two keys, so the hub has a 问答 tab to wait
        // for.
        TestServer.get().find("trainings", "id", "2").set("tablist", "课程,问答|course,qa");
        CMMainUI main = Screens.home("zhangsan");
        rowWith(Screens.tab(main, "train").getView(), "Java技术骨干训练营").performClick();
        Fragment classHub = Screens.pushed(main);
        TestServer.await(() -> Screens.texts(classHub.getView()).contains("问答"));
        // Removes the hub right after it starts loading. commitNow applies the removal at once,
        // and idling the main looper for a second runs the callbacks that were still pending. The
        // test passes if none of them throws and the hub stays detached.
        classHub.getParentFragmentManager().beginTransaction().remove(classHub).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(classHub.isAdded());
    }

    @Test
    public void aClassInTheApplyHistoryIsReviewed() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment apply = Screens.app(main, "train");
        ((Toolbar) apply.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_apply_history, 0);
        Fragment history = Screens.pushed(apply.getActivity());
        rowWith(history.getView(), "Java技术骨干训练营").performClick();
        Fragment info = Screens.pushed(history.getActivity());
        View review = info.getView().findViewById(R.id.btnReview);
        // The review button becomes visible only after the class details load.
        TestServer.await(() -> review.getVisibility() == View.VISIBLE);
        Screens.show(info.getActivity());
        review.performClick();
        Fragment form = Screens.pushed(info.getActivity());
        assertTrue(form instanceof CMReviewFragment);
        Screens.show(form.getActivity());
    }

    @Test
    public void anEnrolmentAwaitsTheAuditAndIsCancelledFromTheMenu() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment apply = Screens.app(main, "train");
        // Training 2026年冬季销售精英班 (id 3) starts without an application from zhangsan.
        rowWith(apply.getView(), "2026年冬季销售精英班").performClick();
        Fragment info = Screens.pushed(apply.getActivity());
        TextView msg = info.getView().findViewById(R.id.text_msg);
        TestServer.await(() -> msg.getText().toString().startsWith(info.getString(R.string.train_want_apply)));
        Screens.show(info.getActivity());
        info.getView().findViewById(R.id.btn_apply).performClick();
        // After applying, the message says the application awaits audit, and the server lists
        // zhangsan as pending.
        TestServer.await(() -> msg.getText().toString().equals(info.getString(R.string.train_applied_auditing1)));
        Screens.show(info.getActivity());
        assertTrue(TestServer.get().find("trainings", "id", "3").get("pending").contains("zhangsan"));

        Toolbar bar = info.getView().findViewById(R.id.toolbar);
        // Both the page title and the cancel action are shown in the toolbar, alongside a back
        // icon.
        assertTrue(Screens.texts(bar).containsAll(List.of(info.getString(R.string.train_apply_info), info.getString(R.string.msg_train_cancel_apply_enter))));
        assertNotNull(bar.getNavigationIcon());
        // Cancelling through the menu, then Steps.ok(), brings back the apply prompt and removes
        // zhangsan from pending.
        Steps.menu(info, R.id.menu_cancelapply);
        Steps.ok();
        TestServer.await(() -> msg.getText().toString().startsWith(info.getString(R.string.train_want_apply)));
        Screens.show(info.getActivity());
        assertFalse(TestServer.get().find("trainings", "id", "3").get("pending").contains("zhangsan"));
    }
}
