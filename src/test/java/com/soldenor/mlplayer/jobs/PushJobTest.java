/*
 * Simulates JPush by broadcasting its intents straight to the app, then follows each notification
 * into the content it names. Received pushes appear in the message centre, which can open an item
 * or clear everything. A tapped push opens course, news or apply content through
 * TransitionActivity when the app is seen as running. Otherwise the push is held in
 * CMGetNewContent through login until the main screen consumes it. Whether the app runs is faked
 * through the shadow ActivityManager's task list.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.CMPushMsgFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.TransitionActivity;
import com.soldenor.mlplayer.train.CMApplyInfoFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Job 24: a JPush notification is listed in the message centre and opens its content. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Builds the broadcast with JPush's action and extra keys, and sets the category and package
     * to the app's own so only its receiver takes it. The EXTRA payload is JSON assembled by
     * string concatenation, so the arguments must not contain quotes or backslashes.
     */
    static void push(String action, String cmdtype, String cmdkeys, String id, String alert) {
        Application app = RuntimeEnvironment.getApplication();
        Intent jpush = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"cmdtype\":\"" + cmdtype + "\",\"cmdkeys\":\"" + cmdkeys + "\",\"id\":\"" + id + "\"}")
                .putExtra("cn.jpush.android.ALERT", alert);
        app.sendBroadcast(jpush);
        // Idling the main looper runs the receiver before push returns, so callers can assert
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReceivedPushIsListedAndOpensItsExam() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "exam", "e1", "jp1", "信息安全考试明天开考");
        Fragment centre = Screens.app(main, "pushmsg");
        assertTrue(centre instanceof CMPushMsgFragment);
        RecyclerView list = Screens.list(centre.getView());
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        View first = Screens.row(list, 0);
        Screens.show(centre.getActivity());
        assertTrue(Screens.texts(first).contains("信息安全考试明天开考"));
        first.performClick();

        // Tapping the row starts TransitionActivity from the centre's activity. The exam screen is
        // the fragment it pushes, carrying the push's cmdkeys e1 as its id.
        TransitionActivity transition = Screens.next(centre.getActivity(), TransitionActivity.class);
        Fragment exam = Screens.pushed(transition);
        assertTrue(exam instanceof CMSurveyMedelFragment);
        assertEquals("e1", exam.getArguments().getString("id"));
        TestServer.await(() -> Screens.texts(exam.getView()).contains("2026年第四季度信息安全考试"));
        Screens.show(exam.getActivity());
    }

    @Test
    public void clearAllEmptiesTheMessageCentre() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "exam", "e1", "jp2", "请于周五前完成合规考试");
        Fragment centre = Screens.app(main, "pushmsg");
        RecyclerView list = Screens.list(centre.getView());
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        Toolbar bar = centre.getView().findViewById(R.id.toolbar);
        TestServer.await(() -> Screens.texts(bar).containsAll(List.of("消息中心", "清空")));   // the menu comes with the loaded list
        Screens.show(centre.getActivity());
        // Clearing goes through the toolbar menu and its confirmation. Afterwards both the list
        // and the menu must be empty.
        Steps.menu(centre, R.id.menu_clear);
        Steps.ok();
        TestServer.await(() -> list.getAdapter().getItemCount() == 0);
        Screens.show(centre.getActivity());
        assertEquals(0, bar.getMenu().size());
    }

    /** A push received and then tapped in the notification (JPush's two broadcasts to the app's receiver). */
    static void tapped(String cmdtype, String cmdkeys, String id, String alert) {
        // RECEIVED is sent before OPENED, the same order as the two broadcasts for a tapped
        // notification.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", cmdtype, cmdkeys, id, alert);
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", cmdtype, cmdkeys, id, alert);
    }

    /** With the app running (its task among the system's running tasks) a tapped push opens its content directly. */
    @Test
    public void aTappedPushOpensItsContentWhileTheAppRuns() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        // A running task whose base activity is CMLoginUI is what makes the app count as running
        // in this test.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, CMLoginUI.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        tapped("course", "k101", "jp2", "新课程《公文写作规范》");
        // Every tapped push starts a fresh TransitionActivity from main, which pushes the fragment
        // matching that cmdtype.
        Fragment course = Screens.pushed(Screens.next(main, TransitionActivity.class));
        assertTrue(course instanceof CMCourseInfoFragment);
        TestServer.await(() -> Screens.texts(course.getView()).contains("公文写作规范"));
        Screens.show(course.getActivity());

        tapped("news", "nw1", "jp3", "公司召开年度战略发布会");
        Fragment news = Screens.pushed(Screens.next(main, TransitionActivity.class));
        assertTrue(news instanceof CMNewWmlFragment);
        TestServer.await(() -> Screens.texts(news.getView()).contains("公司召开年度战略发布会"));
        Screens.show(news.getActivity());

        // Here cmdkeys is 2. The apply screen is checked by the training name it then loads.
        tapped("apply", "2", "jp5", "Java技术骨干训练营报名已审核");
        Fragment apply = Screens.pushed(Screens.next(main, TransitionActivity.class));
        assertTrue(apply instanceof CMApplyInfoFragment);
        TestServer.await(() -> Screens.texts(apply.getView()).contains("Java技术骨干训练营"));
        Screens.show(apply.getActivity());
    }

    /** With the app closed (no task of it runs) a tapped push starts the launcher's login and is kept for after it. */
    @Test
    public void aTappedPushGoesThroughLoginWhenTheAppIsNotRunning() throws Exception {
        // Finishing main, with the shadow task list never set, means no task of the app is listed
        // as running.
        CMMainUI closed = Screens.home("zhangsan");
        closed.finish();
        tapped("news", "nw1", "jp4", "公司召开年度战略发布会");
        CMLoginUI login = Screens.next(closed, CMLoginUI.class);
        // While the login screen is up, the push waits in the CMGetNewContent singleton together
        // with its cmdtype and cmdkeys.
        assertTrue(CMGetNewContent.GetInstance().Get_isPush());
        assertEquals("news", CMGetNewContent.GetInstance().Get_cmdtype());
        assertEquals("nw1", CMGetNewContent.GetInstance().Get_cmdID());

        // Login continues through DetailActivity to main, which starts TransitionActivity for the
        // held push and clears the flag.
        CMMainUI main = Screens.next(Screens.next(login, DetailActivity.class), CMMainUI.class);
        Screens.next(main, TransitionActivity.class);
        assertFalse(CMGetNewContent.GetInstance().Get_isPush());
    }
}
