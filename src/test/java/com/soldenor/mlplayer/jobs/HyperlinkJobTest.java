/*
 * Logs in as zhangsan, opens the hyperlink app and checks that it is a CMCommonOpenUrlFragment
 * whose WebView points at the test server's portal page, with the current session id and the app
 * device flag in the query. It then fetches that URL directly to confirm that the server returns
 * the expected page text.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMCommonOpenUrlFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.wdxuexi.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** Job 49: a hyperlink item opens its page, with the user's session, in the X5 WebView. */
@RunWith(RobolectricTestRunner.class)
public class HyperlinkJobTest {

    @Test
    public void theLinkOpensInTheWebViewWithTheSession() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment page = Screens.app(main, "hyperlink");
        assertTrue(page instanceof CMCommonOpenUrlFragment);
        Screens.show(page.getActivity());
        WebView web = page.getActivity().findViewById(R.id.webview);
        String url = web.getUrl();
        String sid = CMSettings.GetInstance().GetSID();
        // The expected URL is built from the port TestServer is listening on and the SID
        // CMSettings holds after login, and the query must read sid first, then device.
        assertEquals("http://127.0.0.1:" + TestServer.get().port() + "/mlplayer/files/portal.html?sid=" + sid + "&device=app", url);
        // Reading the URL over plain HTTP, outside the WebView, shows that the server really
        // serves that path; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("欢迎访问企业官网"));
        }
    }
}
