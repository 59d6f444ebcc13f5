/*
 * Drives the forgot-password sheet of the login form for user lisi, by phone and by mail. The SMS
 * path types the phone number, then copies the captcha and the SMS code straight from the server's
 * tables. It waits for the new-password dialog and logs in with the password stored in the sms
 * row. The mail path first tries an unbound address and expects a toast, then tries a bound one.
 * It checks that the mailed password matches the users table and that the mailbox link starts a
 * view intent. The After hook resets lisi's row, which both tests change.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMFindPasswordFragment;
import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMRetrievePwdBySMSFragment;
import com.soldenor.mlplayer.CMSMSRetrievePasswordFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.wdxuexi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mlserver.Server;

/** Job 2: the login form's "forgot password" sheet, by SMS code or by mail. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryJobTest {
    /**
     * The phone number typed into the form and used to find lisi's captcha and sms rows on the
     * server.
     */
    static final String PHONE = "13800138002";

    @After
    public void restore() throws Exception {
        // Both paths replace lisi's password, so after each test it is set back to 123456 with
        // changepwd set to 0.
        TestServer.get().find("users", "username", "lisi").set("password", "123456").set("changepwd", 0);
    }

    /** Opens the forgot-password sheet and gives its row of the given index, laid out. */
    static TextView sheetRow(CMLoginUI login, int index) {
        // Tapping the password view opens the sheet as a dialog, picked up as ShadowDialog's
        // latest; row 0 is the phone path and row 1 the mail path.
        login.findViewById(R.id.password).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.recyclerView);
        View row = Screens.row(rows, index);
        System.out.println("[sheet] " + String.join(" | ", Screens.texts(rows)));
        return row.findViewById(R.id.btn);
    }

    /**
     * Scans the whole table and keeps the last matching row, so a second captcha sent to the same
     * phone supersedes the first; returns null if no row matches.
     */
    static Server.Row last(String table, String k, String v) throws Exception {
        Server.Row last = null;
        for (Server.Row x : TestServer.get().table(table)) if (x.get(k).equals(v)) last = x;
        return last;
    }

    /**
     * Drains Robolectric's queue of started intents and returns the last one, or null if none was
     * started; the queue is empty afterwards.
     */
    static Intent lastStarted(Activity a) {
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) last = i;
        return last;
    }

    @Test
    public void smsCodeBringsANewPasswordThatLogsIn() throws Exception {
        CMLoginUI login = Screens.loginForm();
        TextView byPhoneRow = sheetRow(login, 0);
        assertEquals(login.getString(R.string.phone_find_pwd_info), byPhoneRow.getText().toString());
        byPhoneRow.performClick();
        CMRetrievePwdBySMSFragment byPhone = (CMRetrievePwdBySMSFragment) Screens.pushed(login);
        View v = byPhone.getView();
        ((EditText) v.findViewById(R.id.EditUserPhone)).setText(PHONE);
        // The test waits for the check-code layout to show once the phone number is typed.
        TestServer.await(() -> v.findViewById(R.id.checkCodeLayout).getVisibility() == View.VISIBLE);
        Screens.show(byPhone.getActivity());
        ((EditText) v.findViewById(R.id.checkCodeEdit)).setText(last("captchas", "phone", PHONE).get("code"));

        // Filling in the captcha is followed directly by the SMS screen being pushed, with no
        // button tapped.
        CMSMSRetrievePasswordFragment sms = (CMSMSRetrievePasswordFragment) Screens.pushed(byPhone.getActivity());
        assertEquals(PHONE, ((TextView) sms.getView().findViewById(R.id.phoneNum)).getText().toString());
        ViewGroup code = sms.getView().findViewById(R.id.verifyCodeView);
        ((EditText) code.getChildAt(1)).setText(last("sms", "phone", PHONE).get("code"));
        // Typing the code into the second child of verifyCodeView is the only input given; the
        // wait needs a showing dialog whose texts include the already-sent-new-password message.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(sms.getString(R.string.already_send_new_password)));
        Screens.show(sms.getActivity());
        // The SMS screen's activity must have set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sms.getActivity()).getResultCode());

        String password = last("sms", "phone", PHONE).get("password");
        Screens.typeAndLogin(login, "demo", "lisi", password);
        // Logging in with the demo company and the new password must open DetailActivity hosting
        // CMLoadingFragment, which shows the password works.
        DetailActivity loading = Screens.next(login, DetailActivity.class);
        assertEquals("CMLoadingFragment", loading.getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName());
    }

    @Test
    public void mailSendsANewPasswordAndOpensTheMailbox() throws Exception {
        CMLoginUI login = Screens.loginForm();
        sheetRow(login, 1).performClick();
        CMFindPasswordFragment byMail = (CMFindPasswordFragment) Screens.pushed(login);
        View v = byMail.getView();
        ((EditText) v.findViewById(R.id.edit)).setText("nobody@demo.com");
        v.findViewById(R.id.buttonext).performClick();
        // The unbound address must produce the toast saying the mailbox is not bound to an
        // account.
        TestServer.await(() -> "该邮箱未绑定账号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) v.findViewById(R.id.edit)).setText("lisi@demo.com");
        v.findViewById(R.id.buttonext).performClick();
        TestServer.await(() -> v.findViewById(R.id.lineartwo).getVisibility() == View.VISIBLE);
        Screens.show(byMail.getActivity());
        String link = ((TextView) v.findViewById(R.id.textlogin)).getText().toString();
        assertTrue(link, link.endsWith("/files/mail.html"));
        // The password in the last mail sent to lisi must equal the one now stored for lisi.
        assertEquals(last("mails", "to", "lisi@demo.com").get("password"), TestServer.get().find("users", "username", "lisi").get("password"));

        v.findViewById(R.id.buttonlogin).performClick();
        // The mailbox button must start an ACTION_VIEW intent whose data is the link shown.
        Intent browser = lastStarted(byMail.getActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }
}
