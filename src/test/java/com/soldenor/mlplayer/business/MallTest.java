/*
 * Drives the mall classes against the test server and checks their results against the server's
 * own tables. Each request reports through a listener that writes its code into one of two slots
 * of result. Slot 0 is for list loads and slot 1 is for single actions, and await polls a slot
 * until it leaves the Integer.MIN_VALUE sentinel. The listener factories reset their slot before
 * handing out a listener, so each request needs a fresh listener or await would return the
 * previous code at once. Balances are read before an action and compared as differences after it.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Credit mall: CMMallGoodsList, CMMallGoldExchangeList, CMMallExchangeRecordList. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * Rule built by TestServer.kept over the goods, gold-record, credit and exchange tables, which
     * the exchanges in the second test write to.
     */
    @Rule
    public final TestRule kept = TestServer.kept("goods", "goldrecords", "credits", "exchanges");

    /**
     * Slot 0 holds the last list-load code and slot 1 the last action code; Integer.MIN_VALUE
     * means no callback has arrived yet.
     */
    final int[] result = {Integer.MIN_VALUE, Integer.MIN_VALUE};

    /**
     * Clears slot 0 before the request starts, so a code left from an earlier load cannot satisfy
     * await(0); progress callbacks are ignored.
     */
    IMCommon.IMUpdateDataListener listed() {
        result[0] = Integer.MIN_VALUE;
        return new IMCommon.IMUpdateDataListener() {
            @Override public void OnUpdateDataProgress(int iPercent) { }
            @Override public void OnUpdateDataFinish(int iResult) { result[0] = iResult; }
        };
    }

    /**
     * Same reset for slot 1, with the simple-result callback storing its code directly.
     */
    IMCommon.IMSimpleResultListener answered() {
        result[1] = Integer.MIN_VALUE;
        return r -> result[1] = r;
    }

    /**
     * Blocks via TestServer.await until the slot leaves the sentinel, then returns the code
     * without resetting it, so resetting is left to listed() and answered().
     */
    int await(int slot) throws InterruptedException {
        TestServer.await(() -> result[slot] != Integer.MIN_VALUE);
        return result[slot];
    }

    /**
     * Reads the current gold balance with a full list load and fails the test unless the load ends
     * with code 0; each call uses a new list, so the count comes from this load.
     */
    int gold() throws InterruptedException {
        CMMallGoldExchangeList list = new CMMallGoldExchangeList();
        list.SetListener(listed(), null);
        list.RequestList();
        assertEquals(0, await(0));
        return list.GetGoldCount();
    }

    /**
     * Only the simple-result listener is set, because a commit reports through slot 1.
     */
    int exchangeGold(String flag, String value, String gold) throws InterruptedException {
        CMMallGoldExchangeList list = new CMMallGoldExchangeList();
        list.SetListener(null, answered());
        list.CommitExchangeGold(flag, value, gold);
        return await(1);
    }

    /**
     * Exchanges one item through the given list, so the caller can then read that list's
     * GetRecordID for the record just made.
     */
    int exchange(CMMallGoodsList goods, String id) throws InterruptedException {
        goods.SetListener(null, answered());
        goods.ExchangeGoods(id, "13800138001", "");
        return await(1);
    }

    @Test
    public void goodsPageWithTheRecommendedFirst() throws Exception {
        MyInfoTest.login("lisi", "123456", 0);
        CMMallGoodsList goods = new CMMallGoodsList();
        goods.SetListener(listed(), null);
        goods.RequestList();
        assertEquals(0, await(0));
        // The first page starts with an extra category entry flagged recommend, whose items are
        // mall goods, ahead of the ordinary goods.
        assertEquals("recommend", goods.get(0).GetFlag());
        assertTrue(((CMCatItem) goods.get(0)).GetItem(0) instanceof TMallGoodsItem);
        assertFalse(goods.IsEnd());
        goods.SetListener(listed(), null);
        goods.RequestMore();
        assertEquals(0, await(0));
        assertTrue(goods.IsEnd());
        // After the second page every goods row is loaded plus that one recommended entry, e.g. a
        // goods table of 30 rows gives a list of 31.
        assertEquals(MyInfoTest.server.table("goods").size() + 1, goods.size());
    }

    @Test
    public void goldAtTheRuleRateBuysGoodsThatAreInStock() throws Exception {
        MyInfoTest.login("zhangsan", "123456", 0);
        // Both balances are taken before any exchange, so later checks can be written as
        // differences.
        int points = TestServer.sum("credits", "zhangsan", "credit"), gold = gold();
        // Fifty points for ten gold is refused with EParams, while one hundred points for ten is
        // accepted and moves exactly 100 points out and 10 gold in.
        assertEquals(IMCommon.TResult.EParams, exchangeGold("integral", "50", "10"));
        assertEquals(0, exchangeGold("integral", "100", "10"));
        assertEquals(points - 100, TestServer.sum("credits", "zhangsan", "credit"));
        assertEquals(gold + 10, gold());

        CMMallGoodsList goods = new CMMallGoodsList();
        // g22 and g07 are each refused with their own code before the item g11 is bought.
        assertEquals(IMCommon.TResult.ERR_NOTICKETVOTE, exchange(goods, "g22"));
        assertEquals(IMCommon.TResult.EOutNum, exchange(goods, "g07"));
        // The row object is read again after the exchange and shows the lowered stock, so it
        // reflects the server's live data.
        Server.Row coffee = MyInfoTest.server.find("goods", "id", "g11");
        int stock = Integer.parseInt(coffee.get("stock"));
        assertEquals(0, exchange(goods, "g11"));
        assertEquals(stock - 1, Integer.parseInt(coffee.get("stock")));
        // The purchase costs 5 gold: starting from gold + 10 after the earlier exchange, the
        // balance drops to gold + 5.
        assertEquals(gold + 10 - 5, gold());

        CMMallExchangeRecordList records = new CMMallExchangeRecordList();
        records.SetListener(listed(), answered());
        records.RequestList();
        assertEquals(0, await(0));
        // The newest exchange record comes first and matches the record id the goods list kept
        // from the purchase; its status is 0 before confirmation.
        assertEquals(goods.GetRecordID(), records.get(0).GetID());
        assertEquals(0, records.get(0).GetStatus());
        // A new pair of listeners resets both slots before each request, since the previous codes
        // are still stored.
        records.SetListener(listed(), answered());
        records.ConformReceiveGoods(goods.GetRecordID());
        assertEquals(0, await(1));
        // Reuses the slot 0 listener set just above; the reloaded record now has status 1.
        records.RequestInfo(goods.GetRecordID());
        assertEquals(0, await(0));
        assertEquals(1, records.get(0).GetStatus());
        records.SetListener(listed(), answered());
        records.ConformReceiveGoods(goods.GetRecordID());
        // Confirming the same record again is refused with EAlreadyDone.
        assertEquals(IMCommon.TResult.EAlreadyDone, await(1));
    }
}
