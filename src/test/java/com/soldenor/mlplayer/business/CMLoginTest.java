/*
 * Logs seeded users in through TestServer.login and checks the session on both sides. The id the
 * app stores in CMSettings must map to the user in the server's sessions map, and a wrong password
 * leaves no session.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CMLoginTest {
    @Test
    public void seededUserLogsInAndTheSessionIsKept() throws Exception {
        // configure returns the shared server, which is kept here so that its sessions map can be
        // read after the login.
        Server server = TestServer.configure();
        assertEquals(IMCommon.TResult.ESuccess, TestServer.login("zhangsan", "123456"));
        assertTrue(new CMGeneral().IsSidExist());
        String sid = CMSettings.GetInstance().GetSID();
        assertEquals("zhangsan", server.sessions.get(sid));
        assertEquals("zhangsan", CMSettings.GetInstance().GetRealUsername());
        // FormatUrlBySID appends the session id after the URL's existing query parameter, joined
        // with "&".
        assertTrue(new CMGeneral().FormatUrlBySID("http://x/a?b=1").endsWith("&sid=" + sid));
    }

    @Test
    public void wrongPasswordIsRefusedWithoutSession() throws Exception {
        assertEquals(IMCommon.TResult.EUserOrPassError, TestServer.login("zhangsan", "wrong"));
        assertFalse(new CMGeneral().IsSidExist());
    }
}
