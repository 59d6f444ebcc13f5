package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start, as a user makes it: the launcher CMLoginUI, a seeded user logs in, CMLoadingFragment
 * loads the tabs, CMMainUI shows them with the first tab's screen. Each step prints the screen and
 * its visible texts (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void seededUserLogsInAndSeesTheMainTabs() throws Exception {
        CMMainUI main = Screens.main("zhangsan");
        Screens.show(main);
        ViewGroup menu = main.findViewById(R.id.menu);
        int tabs = 0;
        // Categories whose type ends in "_category" get no bottom tab; every other one counts as a
        // tab.
        for (int i = 0; i < CMCategory.GetInstance().size(); i++) {
            if (!CMCategory.GetInstance().get(i).GetType().endsWith("_category")) tabs++;
        }
        assertTrue(tabs > 1);
        assertEquals(tabs, menu.getChildCount());
        ViewGroup first = (ViewGroup) menu.getChildAt(0);
        // The first menu entry is expected to be category 0, title over icon.
        assertEquals(CMCategory.GetInstance().get(0).GetTitle(), ((TextView) first.getChildAt(0)).getText().toString());
        ImageView icon = (ImageView) first.getChildAt(1);
        assertTrue(icon.getDrawable().getIntrinsicHeight() > 0);
        assertTrue(first.getChildAt(0).getTop() >= icon.getBottom());   // the title below its icon, not under it
    }

    @Test
    public void wrongPasswordStaysOnTheLoginForm() throws Exception {
        CMLoginUI login = Screens.loginForm();
        assertTrue(Screens.texts(login.findViewById(R.id.mainLayout)).containsAll(List.of(login.getString(R.string.login),
                login.getString(R.string.forget_pwd), login.getString(R.string.servicesupport))));
        Screens.typeAndLogin(login, "demo", "zhangsan", "wrong");
        TextView desc = login.findViewById(R.id.desc);
        // The login answers asynchronously, so the test waits until the error text is filled in.
        TestServer.await(() -> desc.getText().length() > 0);
        Screens.show(login);
        assertEquals(login.getString(R.string.userorpasserror), desc.getText().toString());
        // No started activity means the user stayed on the login form.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
