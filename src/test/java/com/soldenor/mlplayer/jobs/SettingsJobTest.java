/*
 * Opens the settings screen from the mycenter tab's gear as zhangsan and runs each of its jobs
 * against the test server and Robolectric shadows. Small helpers find rows of the other list by
 * their text, read the latest dialog as an AlertDialog, and tap its buttons with the main looper
 * idled. The tests cover turning push off with JPush stopped, clearing the temp directory, and the
 * about screen. They also cover downloading an update followed by its install intent, sending
 * feedback, changing the password and logging back in with it, and logging out with the session id
 * cleared.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.CMAboutFragment;
import com.soldenor.mlplayer.CMFeedbackFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLoginUI;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMResetPasswordFragment;
import com.soldenor.mlplayer.CMSettingFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import mlserver.Server;

/** Job 48: the settings screen (mycenter's gear): push on/off, clear cache, about, update, feedback, password change, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Waits for CMMyInfo to stop running before returning, so each test starts after that work is
     * over.
     */
    private static Fragment settings(CMMainUI main) throws Exception {
        Fragment my = Screens.tab(main, "mycenter");
        my.getView().findViewById(R.id.imgBtnSetting).performClick();
        Fragment settings = Screens.pushed(main);
        assertTrue(settings instanceof CMSettingFragment);
        TestServer.await(() -> !CMMyInfo.GetInstance().IsRunning());
        Screens.show(settings.getActivity());
        return settings;
    }

    /**
     * Logs zhangsan in fresh and opens settings from that home screen.
     */
    private static Fragment settings() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        return settings(main);
    }

    /** Taps the row of the "other" list with that name. */
    private static void tapRow(Fragment settings, String name) {
        RecyclerView list = settings.getView().findViewById(R.id.listOther);
        // Rows are searched in adapter order and the first whose texts contain the name is
        // clicked. No match fails the test with an AssertionError.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = Screens.row(list, p);
            if (Screens.texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling the main looper lets the work the button posts there run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The cast throws ClassCastException if the latest dialog is not an AlertDialog. Its texts
        // are printed to make test output readable.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("[dialog] " + String.join(" | ", Screens.texts(d.getWindow().getDecorView())));
        return d;
    }

    @Test
    public void pushGoesOffCacheIsClearedAndAboutShows() throws Exception {
        Fragment settings = settings();
        // Row 0 of the setting list holds the push switch. It starts on, and one click must turn
        // off both the stored setting and JPush.
        SwitchCompat push = Screens.row(settings.getView().findViewById(R.id.listSetting), 0).findViewById(R.id.settingbutton);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(CMSettings.GetInstance().GetNewContent());
        assertTrue(JPushInterface.isPushStopped(settings.getActivity()));

        File cached = new File(CMGlobal.getInstance().GetTempDir(), "page.tmp");
        // A 2048-byte file in the temp directory gives the cache clearing something to delete, and
        // its absence is checked afterwards.
        Files.write(cached.toPath(), new byte[2048]);
        tapRow(settings, "清除缓存");
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        tapRow(settings, "关于");
        Fragment about = Screens.pushed(settings.getActivity());
        assertTrue(about instanceof CMAboutFragment);
        Screens.show(about.getActivity());
        assertTrue(Screens.texts(about.getView()).contains("Copyright © 2010-" + Calendar.getInstance().get(Calendar.YEAR) + " 版权所有"));
    }

    @Test
    public void theNewVersionIsDownloadedAndInstalled() throws Exception {
        // The download service is bound through WeToolsJobTest before the app starts.
        WeToolsJobTest.bindDownloadService();
        CMMainUI main = Screens.home("zhangsan");
        // An update dialog must appear after login, and it is declined so the settings path gets
        // its own offer.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog startOffer = dialog(); // the check at start-up offers it too: later
        assertTrue(Screens.texts(startOffer.getWindow().getDecorView()).contains("发现新版本"));
        tap(startOffer, DialogInterface.BUTTON_NEGATIVE);
        Fragment settings = settings(main);
        tapRow(settings, "检查更新");
        // Waiting for a dialog other than the start-up one keeps the following assertion from
        // reading the dismissed offer.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != startOffer);
        AlertDialog offer = dialog();
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains("发现新版本"));
        tap(offer, DialogInterface.BUTTON_POSITIVE);
        if (ShadowDialog.getLatestDialog() != offer) {
            tap(dialog(), DialogInterface.BUTTON_POSITIVE); // not on WiFi: go on anyway
        }
        File apk = new File(FileUtils.getAppUpdateDir(), "wdxuexi-5.9.0.apk");
        TestServer.await(apk::exists);
        // Success means the saved APK has exactly the byte size of the file the stub server
        // serves.
        assertEquals(Files.size(Paths.get("stubs/server/data/files/wdxuexi-5.9.0.apk")), apk.length());
        // Once the download finishes, the next started activity must be an install intent with the
        // package-archive type.
        Intent install = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        Fragment settings = settings();
        tapRow(settings, "意见反馈");
        Fragment feedback = Screens.pushed(settings.getActivity());
        assertTrue(feedback instanceof CMFeedbackFragment);
        View send = feedback.getView().findViewById(R.id.buttonext);
        // Send starts disabled and is clicked only after text has been entered.
        assertFalse(send.isEnabled());
        ((EditText) feedback.getView().findViewById(R.id.EditSuggestion)).setText("希望支持离线考试");
        Screens.show(feedback.getActivity());
        send.performClick();
        TestServer.await(() -> feedback.getActivity().isFinishing());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("zhangsan", TestServer.get().find("feedbacks", "suggestion", "希望支持离线考试").get("user"));
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        // The users row is fetched before the change, and the assertion after commit reads the new
        // password from this same row.
        Server.Row user = TestServer.get().find("users", "username", "zhangsan");
        try {
            Fragment settings = settings();
            tapRow(settings, "修改密码");
            Fragment change = Screens.pushed(settings.getActivity());
            assertTrue(change instanceof CMResetPasswordFragment);
            ((EditText) change.getView().findViewById(R.id.oldpwd)).setText("123456");
            ((EditText) change.getView().findViewById(R.id.newpwd)).setText("Xue2026ab");
            ((EditText) change.getView().findViewById(R.id.confirmpwd)).setText("Xue2026ab");
            Screens.show(change.getActivity());
            change.getView().findViewById(R.id.commit).performClick();
            TestServer.await(() -> change.getActivity().isFinishing());
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("Xue2026ab", user.get("password"));
            settings.getView().findViewById(R.id.butLogout).performClick();
            tap(dialog(), DialogInterface.BUTTON_POSITIVE);
            CMLoginUI login = Screens.next(settings.getActivity(), CMLoginUI.class);
            // Logging in again with the new password and reaching main shows the server accepts
            // it.
            Screens.typeAndLogin(login, "demo", "zhangsan", "Xue2026ab");
            Screens.next(Screens.next(login, DetailActivity.class), CMMainUI.class);
        } finally {
            // The row's password is reset to 123456 even if the test fails, so later tests can
            // still log in with it.
            user.set("password", "123456");
        }
    }

    @Test
    public void logOutReturnsToTheLoginFormWithTheSessionCleared() throws Exception {
        Fragment settings = settings();
        settings.getView().findViewById(R.id.butLogout).performClick();
        AlertDialog ask = dialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定退出登录吗？"));
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        // Confirming logout must leave the stored SID empty before the login form appears.
        assertTrue(TextUtils.isEmpty(CMSettings.GetInstance().GetSID()));
        CMLoginUI login = Screens.next(settings.getActivity(), CMLoginUI.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.BtnLogin).getVisibility());
    }
}
