/*
 * Logs in a seeded user, runs the version check through the shared recording listener, and expects
 * the server to offer version 5.9.0 with its APK download link and no forced update.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMVersionVerifyTest {
    @Test
    public void aNewerServerVersionIsOffered() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMVersionVerify verify = new CMVersionVerify(done);
        verify.GetVersionMsg();
        // await blocks until the verifier's callback arrives and returns its code; 0 is the
        // success code every test here expects.
        assertEquals(0, done.await());
        assertEquals("5.9.0", verify.GetVerCode());
        assertTrue(verify.GetDownUrl().endsWith("/files/wdxuexi-5.9.0.apk"));
        assertFalse(verify.GetForceUpdate());
    }
}
