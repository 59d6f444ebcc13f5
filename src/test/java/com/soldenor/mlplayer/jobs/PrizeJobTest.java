/*
 * Drives the lucky-draw app from zhangsan's home screen, spins it once, and checks the result
 * against the test server's own tables. The prize alert, the 20-point credit charge and the newest
 * history row must all agree. The history screen must then list that draw by its time.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMPrizeDrawFragment;
import com.soldenor.mlplayer.CMPrizeHistoryFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mlserver.Server;

/** Job 36: a lucky draw spins to the prize the server drew, which then heads my draw history. */
@RunWith(RobolectricTestRunner.class)
public class PrizeJobTest {
    /**
     * Hands TestServer the three tables this draw reads or writes, so the rule can manage them
     * around the test.
     */
    @Rule
    public final TestRule kept = TestServer.kept("prizes", "prizehistory", "credits");

    @Test
    public void theWheelStopsOnTheDrawnPrizeThatHeadsTheHistory() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment draw = Screens.app(main, "intgame");
        assertTrue(draw instanceof CMPrizeDrawFragment);
        View start = draw.getView().findViewById(R.id.start);
        TestServer.await(start::isEnabled);
        Screens.show(draw.getActivity());
        // Credits are summed before the click, so the assertion after the draw can require exactly
        // 20 fewer for one spin.
        int points = TestServer.sum("credits", "zhangsan", "credit");
        start.performClick();

        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog said = ShadowDialog.getLatestDialog();
        List<Server.Row> history = TestServer.get().table("prizehistory");
        // The last row of prizehistory is taken as the draw just made, which is why it must belong
        // to zhangsan.
        Server.Row won = history.get(history.size() - 1);
        assertEquals("zhangsan", won.get("user"));
        String message = Screens.texts(said.getWindow().getDecorView()).get(0);
        System.out.println("[alert] " + message);
        // Level "0" means nothing was won and expects the plain message. Any other level expects
        // the message formatted with the row's title and prizetitle.
        assertEquals(won.get("level").equals("0") ? draw.getString(R.string.prize_draw_nothing) : draw.getString(R.string.prize_draw_something, won.get("title"), won.get("prizetitle")), message);
        assertEquals(points - 20, TestServer.sum("credits", "zhangsan", "credit"));
        Steps.ok();

        draw.getView().findViewById(R.id.draw_record).performClick();
        Fragment records = Screens.pushed(draw.getActivity());
        assertTrue(records instanceof CMPrizeHistoryFragment);
        // The history row is matched by the row's drawtime, formatted through the prize_draw_time
        // string.
        Lists.rowWith(Screens.list(records.getView()), records.getString(R.string.prize_draw_time, won.get("drawtime")));
        Screens.show(records.getActivity());
    }
}
