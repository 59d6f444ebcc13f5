/*
 * Opens service and support from the login form and checks the phone number shown. It then checks
 * that tapping the number starts a dial intent for that same number.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMServiceAndSupportFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: from the login form, the service and support page dials the support line. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {

    @Test
    public void supportPageDialsTheServiceLine() throws Exception {
        CMLoginUI login = Screens.loginForm();
        login.findViewById(R.id.service).performClick();
        Fragment service = Screens.pushed(login);
        // The exact class is compared, so a subclass of CMServiceAndSupportFragment would fail
        // here.
        assertEquals(CMServiceAndSupportFragment.class, service.getClass());
        Screens.show(service.getActivity());
        assertTrue(Screens.texts(service.getView()).contains(login.getString(R.string.service_phone_detail)));
        service.getView().findViewById(R.id.phone).performClick();
        // The started intent is fetched with PasswordRecoveryJobTest's helper.
        Intent dial = PasswordRecoveryJobTest.lastStarted(service.getActivity());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data must be tel: followed by exactly the service_phone_detail text checked on
        // the page above.
        assertEquals("tel:" + login.getString(R.string.service_phone_detail), dial.getDataString());
    }
}
