/*
 * Covers point records with paging, the department credit rank and the excitation rules looked up
 * by flag. Unlike CourseCalls, the listener writes into a one-element array, and await only waits
 * without resetting it. So done() must be called before every request, or await would return at
 * once with the previous result.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points and ranking: CMCreditRecordList, CMCreditRankList, CMExcitationRuleList. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    /**
     * A one-element array so that the anonymous listener, which can only capture effectively final
     * variables, can still store the code.
     */
    final int[] result = {Integer.MIN_VALUE};

    /**
     * Clears the stored code before handing out a fresh listener, which makes the next await wait
     * for this request's callback.
     */
    IMCommon.IMUpdateDataListener done() {
        result[0] = Integer.MIN_VALUE;
        return new IMCommon.IMUpdateDataListener() {
            @Override public void OnUpdateDataProgress(int iPercent) { }
            @Override public void OnUpdateDataFinish(int iResult) { result[0] = iResult; }
        };
    }

    /**
     * Waits until a code is stored but leaves it there; the caller reads result[0] afterwards.
     */
    void await() throws InterruptedException { TestServer.await(() -> result[0] != Integer.MIN_VALUE); }

    @Test
    public void recordsPageAndAddUpToMyPoints() throws Exception {
        MyInfoTest.login("zhangsan", "123456", 0);
        CMCreditRecordList records = new CMCreditRecordList();
        records.SetListener(done());
        records.RequestCreditRecord();
        await();
        // The first request loads one page of 20 records and more remain; RequestMore appends the
        // rest.
        assertEquals(20, records.size());
        assertFalse(records.IsEnd());
        records.SetListener(done());
        records.RequestMore();
        await();
        assertTrue(records.IsEnd());
        int sum = 0;
        for (int i = 0; i < records.size(); i++) sum += records.get(i).GetCredit();
        // All records together must add up to the server's total of zhangsan's credit column, and
        // that total is also what GetMypoints reports.
        assertEquals(TestServer.sum("credits", "zhangsan", "credit"), sum);
        assertEquals(sum, records.GetMypoints());
    }

    @Test
    public void rankOfMyDepartmentIsSortedAndHoldsMe() throws Exception {
        MyInfoTest.login("zhangsan", "123456", 0);
        CMCreditRankList rank = new CMCreditRankList();
        rank.SetListener(done());
        rank.RequestCreditRankList(1);
        await();
        assertEquals(0, result[0]);
        assertTrue(rank.size() > 1);
        for (int i = 0; i < rank.size(); i++) {
            assertEquals("研发部", rank.get(i).GetOrgName());
            // Ranks are 1-based and consecutive, and credits never increase down the list.
            assertEquals(i + 1, rank.get(i).GetRank());
            if (i > 0) assertTrue(rank.get(i - 1).GetCredit() >= rank.get(i).GetCredit());
        }
        // GetRank is the user's own 1-based rank, so index rank-1 must be the user.
        assertEquals("张三", rank.get(rank.GetRank() - 1).GetName());
        assertEquals(TestServer.sum("credits", "zhangsan", "credit"), rank.GetCredit());

        rank.SetListener(done());
        // Scope 1 is accepted, while 7 is refused with EParams.
        rank.RequestCreditRankList(7);
        await();
        assertEquals(IMCommon.TResult.EParams, result[0]);
    }

    @Test
    public void excitationRulesComeByFlag() throws Exception {
        MyInfoTest.login("lisi", "123456", 0);
        CMExcitationRuleList rules = new CMExcitationRuleList();
        rules.SetListener(done());
        rules.RequestRuleList("course", "k101");
        await();
        assertEquals(1, rules.size());
        TExcitationRuleCategory category = rules.get(0);
        assertEquals("课程学习", category.GetName());
        // The score comes back as the string "10", not as a number.
        assertEquals("10", ((TExcitationRuleItem) category.GetItem(0)).GetScore());

        rules.SetListener(done());
        // An empty flag and id are refused with EParams.
        rules.RequestRuleList("", "");
        await();
        assertEquals(IMCommon.TResult.EParams, result[0]);
    }
}
