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
    private final int[] result = {Integer.MIN_VALUE};

    private CMLogin login(String eid, String user, String password) throws Exception {
        CMLogin login = new CMLogin(new IMCommon.IMLoginListener() {
            @Override public void OnSMSCode(int iResult) { }
            @Override public void OnLogin(int iResult, int iUserID) { result[0] = iResult; }
        });
        login.Login(eid, user, password, "", false, "");
        TestServer.await(() -> result[0] != Integer.MIN_VALUE);
        return login;
    }

    @Test
    public void seededUserLogsInAndTheSessionIsKept() throws Exception {
        Server server = TestServer.configure();
        login("demo", "zhangsan", "123456");
        assertEquals(IMCommon.TResult.ESuccess, result[0]);
        assertTrue(new CMGeneral().IsSidExist());
        String sid = CMSettings.GetInstance().GetSID();
        assertEquals("zhangsan", server.sessions.get(sid));
        assertEquals("zhangsan", CMSettings.GetInstance().GetRealUsername());
        assertTrue(new CMGeneral().FormatUrlBySID("http://x/a?b=1").endsWith("&sid=" + sid));
    }

    @Test
    public void wrongPasswordIsRefusedWithoutSession() throws Exception {
        TestServer.configure();
        CMLogin login = login("demo", "zhangsan", "wrong");
        assertEquals(IMCommon.TResult.EUserOrPassError, result[0]);
        assertFalse(new CMGeneral().IsSidExist());
        assertFalse(login.IsRunning());
    }
}
