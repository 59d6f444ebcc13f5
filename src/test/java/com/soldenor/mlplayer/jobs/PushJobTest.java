package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMPushMsgFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.phone.TransitionActivity;
import com.soldenor.wdxuexi.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: a JPush notification is listed in the message centre and opens its content. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    static void push(String action, String cmdtype, String cmdkeys, String id, String alert) {
        Application app = RuntimeEnvironment.getApplication();
        Intent jpush = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"cmdtype\":\"" + cmdtype + "\",\"cmdkeys\":\"" + cmdkeys + "\",\"id\":\"" + id + "\"}")
                .putExtra("cn.jpush.android.ALERT", alert);
        app.sendBroadcast(jpush);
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
        Screens.show(centre.getActivity());
        assertTrue(Screens.texts(bar).containsAll(List.of("消息中心", "清空")));
        Steps.menu(centre, R.id.menu_clear);
        Steps.ok();
        TestServer.await(() -> list.getAdapter().getItemCount() == 0);
        Screens.show(centre.getActivity());
        assertEquals(0, bar.getMenu().size());
    }
}
