/*
 * Exercises the WE tools integration in both directions. Outbound, the home grid's coursewetools
 * item opens CMWeToolsFragment. With the download service bound, its button downloads the APK, and
 * a second click starts the installer; without a binder, the button stays hidden. Inbound,
 * WeCourseWareActivity returns the logged-in user's session to the caller, WeForUploadActivity
 * compares an incoming sid with it, and a kicked-out user is sent to log in first.
 * bindDownloadService must run before the home screen is built, so the binder is in place when the
 * fragment binds.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMWeToolsFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.WeCourseWareActivity;
import com.soldenor.mlplayer.WeForUploadActivity;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.downloader.CMDownloadService;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Job 47: the WE tools app. Not installed (the package manager has no such app), the grid item opens
 * CMWeToolsFragment, which downloads its APK through CMDownloadService and then installs it; inbound,
 * the WE app gets the logged-in user's session and checks an upload's session.
 */
@RunWith(RobolectricTestRunner.class)
public class WeToolsJobTest {

    /**
     * The app binds the real CMDownloadService (Robolectric hands out its binder). FileProvider keeps the
     * directories of the first test of the JVM in a static cache: cleared, it finds this test's ones.
     */
    public static void bindDownloadService() throws Exception {
        // Clears FileProvider's private static cache through reflection; the reason is given in
        // the comment above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        CMDownloadService service = Robolectric.buildService(CMDownloadService.class).create().get();
        // Registers the created service's binder, so a later bindService for CMDownloadService
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMDownloadService.class), service.onBind(null));
    }

    @Test
    public void weToolsNotInstalledAreDownloadedAndInstalled() throws Exception {
        bindDownloadService();
        CMMainUI main = Screens.home("zhangsan");
        Fragment tools = Screens.app(main, "coursewetools");
        assertTrue(tools instanceof CMWeToolsFragment);
        Button down = tools.getView().findViewById(R.id.down_button);
        // The button appears only once the tool's details have loaded and the service is bound.
        TestServer.await(() -> down.getVisibility() == View.VISIBLE);
        Screens.show(tools.getActivity());
        assertEquals("WE微课工具1.2.0", ((TextView) tools.getView().findViewById(R.id.version)).getText().toString());
        assertEquals("大小：1.2MB", ((TextView) tools.getView().findViewById(R.id.wesize)).getText().toString());
        assertEquals("下载", down.getText().toString());

        down.performClick();
        // The label turns to 打开 when the download finishes.
        TestServer.await(() -> "打开".equals(down.getText().toString()));
        Screens.show(tools.getActivity());
        File apk = new File(FileUtils.getAppUpdateDir(), "wetools-1.2.0.apk");
        // The saved APK must have the same length as the file the test server serves.
        assertEquals(Files.size(Paths.get("stubs/server/data/files/wetools-1.2.0.apk")), apk.length());
        // With the file present, the same button starts the installer: a VIEW intent with the
        // Android package archive MIME type.
        down.performClick();
        Intent install = shadowOf(tools.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theDownloadButtonWaitsForTheDownloadService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes binding to the download service fail.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CMDownloadService.class));
        CMMainUI main = Screens.home("zhangsan");
        Fragment tools = Screens.app(main, "coursewetools");
        TextView size = tools.getView().findViewById(R.id.wesize);
        // Waits for the size text so the tool's details have loaded. The hidden button is then due
        // to the missing service rather than to data that has not arrived yet.
        TestServer.await(() -> size.getText().length() > 0);
        Screens.show(tools.getActivity());
        assertEquals(View.GONE, tools.getView().findViewById(R.id.down_button).getVisibility());
    }

    @Test
    public void theWeAppGetsTheSessionOfTheLoggedInUser() throws Exception {
        assertEquals(0, TestServer.login("zhangsan", "123456"));
        WeCourseWareActivity auth = Robolectric.buildActivity(WeCourseWareActivity.class).setup().get();
        Screens.show(auth);
        assertEquals(auth.getString(R.string.we_author_title), ((TextView) auth.findViewById(R.id.titletext)).getText().toString());
        Button confirm = auth.findViewById(R.id.confirm);
        assertEquals("确认授权", confirm.getText().toString());
        confirm.performClick();
        assertTrue(auth.isFinishing());
        // On confirmation the activity finishes with result code 3 and a map of session values
        // under "message".
        assertEquals(3, shadowOf(auth).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, String> session = (Map<String, String>) shadowOf(auth).getResultIntent().getSerializableExtra("message");
        assertEquals("zhangsan", session.get("username"));
        // The session id passed on is the one CMSettings holds, the server address is sent as dns,
        // and the customer is demo.
        assertEquals(CMSettings.GetInstance().GetSID(), session.get("sessionid"));
        assertEquals(TestServer.get().url(), session.get("dns"));
        assertEquals("demo", session.get("customer"));
        assertTrue(session.get("sessionid").length() > 0);

        Intent upload = new Intent(RuntimeEnvironment.getApplication(), WeForUploadActivity.class).putExtra("sid", session.get("sessionid"));
        // An upload whose sid matches the session gets RESULT_OK; any other sid gets 3.
        assertEquals(Activity.RESULT_OK, shadowOf(Robolectric.buildActivity(WeForUploadActivity.class, upload).create().get()).getResultCode());
        upload.putExtra("sid", "other");
        assertEquals(3, shadowOf(Robolectric.buildActivity(WeForUploadActivity.class, upload).create().get()).getResultCode());
    }

    @Test
    public void aKickedOutUserMustLogInBeforeTheWeAppGetsASession() throws Exception {
        assertEquals(0, TestServer.login("zhangsan", "123456"));
        // The iskicked extra makes the activity clear the stored session id instead of offering
        // authorisation.
        Intent kicked = new Intent(RuntimeEnvironment.getApplication(), WeCourseWareActivity.class).putExtra("iskicked", true);
        WeCourseWareActivity auth = Robolectric.buildActivity(WeCourseWareActivity.class, kicked).setup().get();
        Screens.show(auth);
        assertTrue(TextUtils.isEmpty(CMSettings.GetInstance().GetSID()));
        assertEquals("您已退出登录，请重新登录", ((TextView) auth.findViewById(R.id.message)).getText().toString());
        Button confirm = auth.findViewById(R.id.confirm);
        assertEquals("登录", confirm.getText().toString());
        confirm.performClick();
        // The login button starts CMLoginUI with we_login set to true.
        Intent login = shadowOf(auth).getNextStartedActivity();
        assertEquals(CMLoginUI.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("we_login", false));
    }
}
