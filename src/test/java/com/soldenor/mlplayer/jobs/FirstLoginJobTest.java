/*
 * Sets up a user on the shared server who must change the password and whose birthday is today,
 * and clears that user's notice reads. It then logs in and follows the three screens that appear
 * in order: the reset form, the birthday card and the notices. closeTo hands each finished
 * screen's result back to main so the app moves on to the next. The finally block restores the
 * password, the flag and the birthday so later tests log in as before.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMBirthdayFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNoticeActivity;
import com.soldenor.mlplayer.CMResetPasswordFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import mlserver.Server;

/** Job 4: after login, a flagged user must change the password, then gets the birthday card and the notices. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginJobTest {

    /** The pushed screen closes; its result goes back to main as the system would deliver it. */
    static void closeTo(CMMainUI main, Fragment screen) throws Exception {
        Activity detail = screen.getActivity();
        TestServer.await(detail::isFinishing);
        // Robolectric does not deliver activity results by itself, so the result code the detail
        // activity set is passed to main here with no data.
        shadowOf(main).receiveResult(new Intent(main, DetailActivity.class), shadowOf(detail).getResultCode(), null);
    }

    @Test
    public void forcedPasswordChangeThenBirthdayCardThenNotices() throws Exception {
        Server s = TestServer.get();
        Server.Row user = s.find("users", "username", "lisi");
        Server.Row profile = s.find("myinfo", "username", "lisi");
        String birthday = profile.get("birthday");
        user.set("changepwd", 1);
        // The birthday is moved to today's month and day, with a fixed year, so the card is due on
        // this login.
        profile.set("birthday", "1993-" + new SimpleDateFormat("MM-dd").format(new Date()));
        // Clearing this user's notice reads keeps earlier runs from changing what the notice
        // screen shows.
        s.table("noticereads").removeIf(r -> r.get("user").equals("lisi"));
        try {
            CMMainUI main = Screens.main("lisi");
            Fragment reset = Screens.pushed(main);
            assertEquals(CMResetPasswordFragment.class, reset.getClass());
            // The forced screen must report back as handled, so the user cannot leave it without
            // changing the password.
            assertTrue(((CMResetPasswordFragment) reset).onBackPressed());
            ((EditText) reset.getView().findViewById(R.id.oldpwd)).setText("123456");
            ((EditText) reset.getView().findViewById(R.id.newpwd)).setText("abcd1234");
            ((EditText) reset.getView().findViewById(R.id.confirmpwd)).setText("abcd1234");
            reset.getView().findViewById(R.id.commit).performClick();
            // The first new password holds a run of four consecutive letters, so commit is refused
            // with this toast and nothing is saved.
            assertEquals("密码不能包含4位及以上连续或相同的字符", ShadowToast.getTextOfLatestToast());
            ((EditText) reset.getView().findViewById(R.id.newpwd)).setText("Xue2026ab");
            ((EditText) reset.getView().findViewById(R.id.confirmpwd)).setText("Xue2026ab");
            // The second password has no run of four consecutive or equal characters and is
            // accepted.
            reset.getView().findViewById(R.id.commit).performClick();
            closeTo(main, reset);
            assertEquals("Xue2026ab", user.get("password"));
            // Row values come back as text, so the cleared flag is compared with the string 0.
            assertEquals("0", user.get("changepwd"));

            Fragment card = Screens.pushed(main);
            assertEquals(CMBirthdayFragment.class, card.getClass());
            // The card's text must be the birthday string resource filled with the user's display
            // name.
            assertTrue(Screens.texts(card.getView()).contains(card.getString(R.string.birthday_user, "李四")));
            card.getView().findViewById(R.id.txt_time).performClick();
            closeTo(main, card);

            CMNoticeActivity notices = Screens.next(main, CMNoticeActivity.class);
            ViewPager pager = notices.findViewById(R.id.vp_notice);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Exactly three notices are expected in the pager after the idle lets it build its
            // pages.
            assertEquals(3, pager.getAdapter().getCount());
            Screens.show(notices);
            assertTrue(Screens.texts(pager).contains(s.find("notices", "id", "no1").get("desc")));
        } finally {
            // set returns the row, so the calls chain; the password restored is the one typed as
            // the old password above.
            user.set("password", "123456").set("changepwd", 0);
            profile.set("birthday", birthday);
        }
    }
}
