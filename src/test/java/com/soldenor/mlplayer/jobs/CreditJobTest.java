/*
 * Opens the points screen from the app menu for one user, then walks from it to the ranking and to
 * the earning rules, checking each screen for an expected row.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.credit.CMCreditMyRecordListFragment;
import com.soldenor.mlplayer.credit.CMCreditRankListFragment;
import com.soldenor.mlplayer.credit.CMCreditRuleListFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: my points with their records, my place in the ranking, how points are earned. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobTest {

    @Test
    public void myPointsMyRankAndTheRules() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment points = Screens.app(main, "integral");
        assertTrue(points instanceof CMCreditMyRecordListFragment);
        RecyclerView list = Screens.list(points.getView().findViewById(R.id.homeRecyclerView));
        // The record of a finished course must be among the listed rows before the header total is
        // compared.
        Lists.rowWith(list, "完成课程《公文写作规范》");
        Screens.show(points.getActivity());
        View head = Screens.row(list, 0);
        // The header's text must equal the default string form of the server's sum of the credit
        // column over this user's credits rows, so any formatting difference fails the check.
        assertEquals(String.valueOf(TestServer.sum("credits", "zhangsan", "credit")), ((TextView) head.findViewById(R.id.myCredit)).getText().toString());

        points.getView().findViewById(R.id.rank).performClick();
        Fragment rank = Screens.pushed(points.getActivity());
        assertTrue(rank instanceof CMCreditRankListFragment);
        // The ranking sits in a pager, so the list is taken from the page Steps returns; it must
        // carry the user's display name.
        Lists.rowWith(Screens.list(Steps.page(rank, R.id.contentViewPagerExam).getView()), "张三");
        Screens.show(rank.getActivity());

        // The rules link lives in the header row held since before the ranking was opened, so it
        // is clicked there rather than looked up again.
        head.findViewById(R.id.howGetCredit).performClick();
        Fragment rules = Screens.pushed(points.getActivity());
        assertTrue(rules instanceof CMCreditRuleListFragment);
        Lists.rowWith(Screens.list(rules.getView()), "完成一门课程");
        Screens.show(rules.getActivity());
    }
}
