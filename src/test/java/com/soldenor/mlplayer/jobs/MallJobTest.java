/*
 * Runs the credit mall as zhangsan: a good is bought with gold, then points are exchanged for
 * gold, with the server's tables read before and after each action. Balances come from
 * TestServer.sum over zhangsan's rows in goldrecords and credits. The rule built by
 * TestServer.kept covers the four tables these actions change. Each step waits on the asynchronous
 * screens before tapping.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.credit.CMCreditMallExchangeGoldFragment;
import com.soldenor.mlplayer.credit.CMCreditMallExchangeRecordListFragment;
import com.soldenor.mlplayer.credit.CMCreditMallGoodsExchangeFragment;
import com.soldenor.mlplayer.credit.CMCreditMallGoodsExchangeResultFragment;
import com.soldenor.mlplayer.credit.CMCreditMallGoodsInfoFragment;
import com.soldenor.mlplayer.credit.CMCreditMallGoodsListFragment;
import com.soldenor.mlplayer.credit.CMCreditMallMyGoldListFragment;
import com.soldenor.mlplayer.ui.BottomSheetDialogCustom;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mlserver.Server;

/** Job 35: goods of the credit mall bought with gold; points exchanged for gold. */
@RunWith(RobolectricTestRunner.class)
public class MallJobTest {
    @Rule
    public final TestRule kept = TestServer.kept("goods", "goldrecords", "credits", "exchanges");

    @Test
    public void goodsAreExchangedForGold() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment mall = Screens.app(main, "creditstore");
        assertTrue(mall instanceof CMCreditMallGoodsListFragment);
        // zhangsan's gold is the sum of the value column over their goldrecords rows, and the mall
        // list must show that figure.
        int gold = TestServer.sum("goldrecords", "zhangsan", "value");
        Server.Row coffee = TestServer.get().find("goods", "id", "g11");
        // The same coffee row object is read again after the exchange and must then hold one less.
        int stock = Integer.parseInt(coffee.get("stock"));
        View row = Lists.rowWith(Screens.list(mall.getView()), "咖啡券");
        Screens.show(mall.getActivity());
        assertTrue(Lists.shown(Screens.list(mall.getView())).contains(String.valueOf(gold)));
        row.performClick();

        Fragment info = Screens.pushed(mall.getActivity());
        assertTrue(info instanceof CMCreditMallGoodsInfoFragment);
        View exchange = info.getView().findViewById(R.id.exchangeBtn);
        // The test waits for the exchange button to become enabled before tapping it.
        TestServer.await(exchange::isEnabled);
        Screens.show(info.getActivity());
        assertNotNull(((Toolbar) info.getView().findViewById(R.id.toolbar)).getNavigationIcon());
        exchange.performClick();

        Fragment form = Screens.pushed(info.getActivity());
        assertTrue(form instanceof CMCreditMallGoodsExchangeFragment);
        // Choosing oneself as recipient and filling a contact number are the inputs given before
        // submit.
        form.getView().findViewById(R.id.oneselfCheckBox).performClick();
        ((EditText) form.getView().findViewById(R.id.contactContent)).setText("13800138001");
        Screens.show(form.getActivity());
        form.getView().findViewById(R.id.submitBtn).performClick();
        // After submit, the confirmation is accepted with Steps.ok, and the result screen is then
        // expected to be pushed.
        Steps.ok();

        Fragment result = Screens.pushed(form.getActivity());
        assertTrue(result instanceof CMCreditMallGoodsExchangeResultFragment);
        assertTrue(Screens.texts(result.getView()).contains(result.getString(R.string.exchange_success)));
        assertEquals(stock - 1, Integer.parseInt(coffee.get("stock")));
        // One exchange lowers stock by one and gold by five; with 120 gold before, 115 must
        // remain.
        assertEquals(gold - 5, TestServer.sum("goldrecords", "zhangsan", "value"));

        // The exchange record is opened from the mall's menu and must list the voucher just
        // bought.
        Steps.menu(mall, R.id.menu_mall_exchange_record);
        Fragment records = Screens.pushed(mall.getActivity());
        assertTrue(records instanceof CMCreditMallExchangeRecordListFragment);
        Lists.rowWith(Screens.list(records.getView()), "咖啡券");
        Screens.show(records.getActivity());
    }

    @Test
    public void pointsBuyGoldAtTheRuleRate() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment mine = Screens.app(main, "goldcoin");
        assertTrue(mine instanceof CMCreditMallMyGoldListFragment);
        int gold = TestServer.sum("goldrecords", "zhangsan", "value"), points = TestServer.sum("credits", "zhangsan", "credit");
        View head = Lists.rowWith(Screens.list(mine.getView()), "积分兑换金币");
        Screens.show(mine.getActivity());
        // The exchange button sits in row 0 of the gold list, the head row that shows the
        // points-to-gold entry.
        Screens.row(Screens.list(mine.getView()), 0).findViewById(R.id.mExchangeGoldBtn).performClick();

        Fragment exchange = Screens.pushed(mine.getActivity());
        assertTrue(exchange instanceof CMCreditMallExchangeGoldFragment);
        View rules = exchange.getView().findViewById(R.id.headContent);
        TestServer.await(() -> rules.getVisibility() == View.VISIBLE);
        Screens.show(exchange.getActivity());
        // Row 8 is chosen and an oversized count is typed, which must bring up the
        // exceeded-quantity message with an OK button; the test then switches to row 0.
        Screens.row(exchange.getView().findViewById(R.id.list), 8).performClick();
        ((EditText) exchange.getView().findViewById(R.id.countEdit)).setText("99999999");
        Screens.show(exchange.getActivity());
        assertTrue(Screens.texts(exchange.getView()).containsAll(List.of(exchange.getString(R.string.exceeded_exchange_quantity), exchange.getString(R.string.OK))));
        Screens.row(exchange.getView().findViewById(R.id.list), 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialogCustom);
        System.out.println("[sheet] " + Screens.texts(sheet.getWindow().getDecorView()));
        ((ViewGroup) sheet.findViewById(R.id.bottomDialogSelectContent)).getChildAt(0).performClick();
        Steps.ok();
        // Gold must rise by exactly 10 while points fall by 100, so this path swaps 100 points for
        // 10 gold; with 500 points and 120 gold before, 400 and 130 must follow.
        TestServer.await(() -> TestServer.sum("goldrecords", "zhangsan", "value") == gold + 10);
        assertEquals(points - 100, TestServer.sum("credits", "zhangsan", "credit"));
    }
}
