/*
 * Checks a lucky draw against the test server: loading the prize list, one draw that must land on
 * a chosen prize, and the history entry the draw leaves. The list listener writes slot 0 and the
 * draw result writes slot 1. await reads a slot and puts the sentinel back, so listeners are
 * reused across requests. Stock values changed to force the draw are restored in a finally block.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import mlserver.Server;

/** Lucky draw: CMPrizeList, CMPrizeHistory. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
    /**
     * Rule over the prize, prize-history and credit tables, all changed by the draw.
     */
    @Rule
    public final TestRule kept = TestServer.kept("prizes", "prizehistory", "credits");

    final int[] result = {Integer.MIN_VALUE, Integer.MIN_VALUE};

    /**
     * Unlike the reset-on-create factories in the other tests, this one relies on await resetting
     * the slot after each read.
     */
    IMCommon.IMUpdateDataListener listed() {
        return new IMCommon.IMUpdateDataListener() {
            @Override public void OnUpdateDataProgress(int iPercent) { }
            @Override public void OnUpdateDataFinish(int iResult) { result[0] = iResult; }
        };
    }

    int await(int slot) throws InterruptedException {
        TestServer.await(() -> result[slot] != Integer.MIN_VALUE);
        int r = result[slot];
        result[slot] = Integer.MIN_VALUE;
        return r;
    }

    @Test
    public void drawSpendsItsCostPicksByStockAndLandsInTheHistory() throws Exception {
        MyInfoTest.login("lisi", "123456", 0);
        CMPrizeList prizes = new CMPrizeList(listed(), r -> result[1] = r);
        prizes.RequestList();
        assertEquals(0, await(0));
        // The loaded list holds 8 prizes for this account.
        assertEquals(8, prizes.size());
        int draws = prizes.GetDrawCount(), points = TestServer.sum("credits", "lisi", "credit");

        // Saves the stock of every row tagged prize and sets all but p3 to zero, so p3 is the only
        // prize with stock left to pick.
        Map<Server.Row, String> stocks = new HashMap<>();
        for (Server.Row p : MyInfoTest.server.table("prizes")) {
            if (p.tag.equals("prize")) stocks.put(p, p.get("stock"));
            if (p.tag.equals("prize") && !p.get("id").equals("p3")) p.set("stock", 0);
        }
        Server.Row p3 = MyInfoTest.server.find("prizes", "id", "p3");
        int stock = Integer.parseInt(p3.get("stock"));
        try {
            prizes.DrawPrize();
            // The draw lands on p3 and lowers its stock by one, e.g. from 5 to 4.
            assertEquals(0, await(1));
            assertEquals("p3", prizes.GetDrawPrizeID());
            assertEquals(stock - 1, Integer.parseInt(p3.get("stock")));
        } finally {
            // Restores the saved stock strings, p3 included, even when a draw assertion fails.
            stocks.forEach((p, s) -> p.set("stock", s));
        }
        // One draw uses one of the remaining draws and GetDrawIntegral points.
        assertEquals(draws - 1, prizes.GetDrawCount());
        assertEquals(points - prizes.GetDrawIntegral(), TestServer.sum("credits", "lisi", "credit"));

        CMPrizeHistory history = new CMPrizeHistory(listed());
        history.RequestList();
        assertEquals(0, await(0));
        // The history's first entry carries the drawn prize's title, and its totals match the
        // list: current is points minus the cost, and expended is the cost of the single draw.
        assertEquals("保温杯", history.get(0).GetPrizeTitle());
        assertEquals(points - prizes.GetDrawIntegral(), history.GetCurrentPoint());
        assertEquals(prizes.GetDrawIntegral(), history.GetExpendedPoint());

        prizes.DrawPrize();
        // A second draw is refused with ENotEnough.
        assertEquals(IMCommon.TResult.ENotEnough, await(1));
    }
}
