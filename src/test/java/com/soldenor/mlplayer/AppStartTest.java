package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a user makes it: the launcher CMLoginUI, a seeded user logs in, CMLoadingFragment
 * loads the tabs, CMMainUI shows them with the first tab's screen. Each step prints the screen and
 * its visible texts (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static void show(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println("[" + a.getClass().getSimpleName() + "] " + String.join(" | ", texts));
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = v instanceof EditText ? ((EditText) v).getHint() + "=" + ((EditText) v).getText() : ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static CMLoginUI loginForm() throws Exception {
        TestServer.configure();
        CMLoginUI login = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        show(login);
        return login;
    }

    static void typeAndLogin(CMLoginUI login, String eid, String user, String password) {
        ((EditText) login.findViewById(R.id.EditEid)).setText(eid);
        ((EditText) login.findViewById(R.id.EditUsername)).setText(user);
        ((EditText) login.findViewById(R.id.EditPassword)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
    }

    /** The activity the given one started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
            started[0] = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        T a = Robolectric.buildActivity(type, started[0]).setup().get();
        show(a);
        return a;
    }

    @Test
    public void seededUserLogsInAndSeesTheMainTabs() throws Exception {
        CMLoginUI login = loginForm();
        typeAndLogin(login, "demo", "zhangsan", "123456");
        DetailActivity loading = next(login, DetailActivity.class);
        CMMainUI main = next(loading, CMMainUI.class);
        ViewGroup menu = main.findViewById(R.id.menu);
        TestServer.await(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        show(main);
        int tabs = 0;
        for (int i = 0; i < CMCategory.GetInstance().size(); i++) {
            if (!CMCategory.GetInstance().get(i).GetType().endsWith("_category")) tabs++;
        }
        assertTrue(tabs > 1);
        assertEquals(tabs, menu.getChildCount());
        assertEquals(CMCategory.GetInstance().get(0).GetTitle(), ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginForm() throws Exception {
        CMLoginUI login = loginForm();
        typeAndLogin(login, "demo", "zhangsan", "wrong");
        TextView desc = login.findViewById(R.id.desc);
        TestServer.await(() -> desc.getText().length() > 0);
        show(login);
        assertEquals(login.getString(R.string.userorpasserror), desc.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
