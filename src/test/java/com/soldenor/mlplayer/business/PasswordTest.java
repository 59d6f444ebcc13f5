/*
 * Runs password recovery by SMS and by mail, then a password change after login. Each code the
 * server issued is read back from its captchas, sms and mails tables. Results land in one slot
 * that await reads and resets, so consecutive requests can share the listener. Both tests put the
 * account's password back in a finally block, because later tests log in with the original one.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Password recovery by SMS and by mail (CMRetrievePass, without a session) and change after login (CMModifyPassword). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Phone bound to the recovering account; the other number used below is refused as unbound.
     */
    static final String PHONE = "13800138002";
    final int[] result = {Integer.MIN_VALUE};

    /**
     * Resets the slot after reading, so the next request starts from the sentinel.
     */
    int await() throws InterruptedException {
        TestServer.await(() -> result[0] != Integer.MIN_VALUE);
        int r = result[0];
        result[0] = Integer.MIN_VALUE;
        return r;
    }

    /** the newest row of a server table whose attribute k is v */
    static Server.Row last(String table, String k, String v) {
        // Later matching rows overwrite earlier ones, so the last in table order wins; the result
        // is null when no row matches.
        Server.Row last = null;
        for (Server.Row x : MyInfoTest.server.table(table)) if (x.get(k).equals(v)) last = x;
        return last;
    }

    static void restore() {
        // Resets the stored password and the changepwd column in one chain on the server row.
        MyInfoTest.server.find("users", "username", "lisi").set("password", "123456").set("changepwd", 0);
    }

    @Test
    public void smsCodeSetsANewPasswordThatReplacesTheOld() throws Exception {
        // Configures the server without logging in and clears any session, since recovery runs
        // without one.
        MyInfoTest.server = TestServer.configure();
        CMSettings.GetInstance().LogoutWithClearSid();
        CMRetrievePass retrieve = new CMRetrievePass(r -> result[0] = r);
        try {
            retrieve.getCaptcha("13900000000");
            assertEquals(IMCommon.TResult.ENoBingdingPhone, await());
            retrieve.getCaptcha(PHONE);
            assertEquals(0, await());
            // A successful captcha request leaves a base64 PNG data URL for display.
            assertTrue(retrieve.getPCaptcha().startsWith("data:image/png;base64,"));
            // A wrong code is refused with ERR_CAPTCHA, and the right one is taken from the newest
            // captchas row for the phone.
            retrieve.CommitPhone(PHONE, 1, "x");
            assertEquals(IMCommon.TResult.ERR_CAPTCHA, await());
            retrieve.CommitPhone(PHONE, 1, last("captchas", "phone", PHONE).get("code"));
            assertEquals(0, await());
            retrieve.FindPWD(PHONE, "x");
            assertEquals(IMCommon.TResult.ESmscode, await());
            // FindPWD checks the code from the newest sms row, and that row also carries the new
            // password, under which the old one is refused.
            retrieve.FindPWD(PHONE, last("sms", "phone", PHONE).get("code"));
            assertEquals(0, await());
            String password = last("sms", "phone", PHONE).get("password");
            MyInfoTest.login("lisi", "123456", IMCommon.TResult.EUserOrPassError);
            MyInfoTest.login("lisi", password, 0);

            CMSettings.GetInstance().LogoutWithClearSid();
            // Mail recovery runs after a fresh logout: an address with no account gives EParams,
            // and the known one returns a message ending in the mail page path.
            retrieve.Commit("nobody@demo.com");
            assertEquals(IMCommon.TResult.EParams, await());
            retrieve.Commit("lisi@demo.com");
            assertEquals(0, await());
            assertTrue(retrieve.getPMsg().endsWith("/files/mail.html"));
            // The mailed password is read from the newest mails row sent to that address.
            MyInfoTest.login("lisi", last("mails", "to", "lisi@demo.com").get("password"), 0);
        } finally {
            restore();
        }
    }

    @Test
    public void changeNeedsTheOldPassword() throws Exception {
        MyInfoTest.login("lisi", "123456", 0);
        // Commit takes the old password first; a wrong one gives EUserOrPassError and the old
        // password still works for the next commit.
        CMModifyPassword modify = new CMModifyPassword(r -> result[0] = r);
        try {
            modify.Commit("wrong", "Abc12345");
            assertEquals(IMCommon.TResult.EUserOrPassError, await());
            modify.Commit("123456", "Abc12345");
            assertEquals(0, await());
            MyInfoTest.login("lisi", "123456", IMCommon.TResult.EUserOrPassError);
            MyInfoTest.login("lisi", "Abc12345", 0);
        } finally {
            restore();
        }
    }
}
