/*
 * Checks the personal-centre classes against sums computed straight from the test server's tables
 * for the same user. The static server set by login is read by the other test classes, so a test
 * there logs in or sets it before touching server. Results arrive through listeners that write to
 * the two slots of result, and await polls a slot until it leaves the Integer.MIN_VALUE sentinel.
 * The birthday changed for one check is put back in a finally block, so later tests see the stored
 * value.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;

import mlserver.Server;

/** Personal centre and statistics: CMMyInfo, CMMyStatistic, CMHoursList. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    /**
     * Server of the latest login, read by MallTest, PasswordTest and PrizeTest through this class.
     */
    static Server server;
    final int[] result = {Integer.MIN_VALUE, Integer.MIN_VALUE};

    /** logs the user in (shared by the personal-centre tests) */
    static void login(String user, String password, int expected) throws Exception {
        // Reconfigures the server before every login, then asserts the login code, so a test that
        // expects a refusal passes that error code as expected.
        server = TestServer.configure();
        assertEquals(expected, TestServer.login(user, password));
    }

    /**
     * Resets the slot before the request, so a stale code cannot end await early.
     */
    IMCommon.IMUpdateDataListener done(int slot) {
        result[slot] = Integer.MIN_VALUE;
        return new IMCommon.IMUpdateDataListener() {
            @Override public void OnUpdateDataProgress(int iPercent) { }
            @Override public void OnUpdateDataFinish(int iResult) { result[slot] = iResult; }
        };
    }

    /**
     * Only waits; callers read and check result themselves.
     */
    void await(int slot) throws InterruptedException { TestServer.await(() -> result[slot] != Integer.MIN_VALUE); }

    /**
     * Reloads the singleton's data and fails unless the load ends with code 0.
     */
    void update(CMMyInfo info) throws InterruptedException {
        info.SetListener(done(0), null);
        info.UpdateData();
        await(0);
        assertEquals(0, result[0]);
    }

    @Test
    public void infoAndStatisticAddUpTheRecordsAndTellTheBirthday() throws Exception {
        login("zhangsan", "123456", 0);
        CMMyInfo info = CMMyInfo.GetInstance();
        update(info);
        assertTrue(info.isFetched());
        assertEquals("张三", info.GetFullName());
        // Points, learning credits and gold must each equal the sum of this user's rows in the
        // matching server table.
        assertEquals(TestServer.sum("credits", "zhangsan", "credit"), info.GetIntegral());
        assertEquals(TestServer.sum("learncredits", "zhangsan", "learncredit"), info.GetCredit());
        assertEquals(TestServer.sum("goldrecords", "zhangsan", "value"), info.GetGoldCoinCount());
        // With the stored birthday no notification is expected; the next block sets the birthday
        // to today's date to get 1.
        assertEquals(0, info.GetBirthdaynotification());

        Server.Row profile = server.find("myinfo", "username", "zhangsan");
        String birthday = profile.get("birthday");
        // Rewrites the profile row directly on the server in yyyy-MM-dd form and reloads; the
        // finally block restores the saved value even if the assertion fails.
        profile.set("birthday", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        try {
            update(info);
            assertEquals(1, info.GetBirthdaynotification());
        } finally {
            profile.set("birthday", birthday);
        }

        CMMyStatistic statistic = new CMMyStatistic();
        statistic.SetListener(done(1));
        statistic.Request();
        await(1);
        // Only the integral and certificate entries are checked, and any other entries in the
        // statistic are passed over.
        for (int i = 0; i < statistic.size(); i++) {
            TMyStatisticItem item = statistic.get(i);
            if (item.GetID().equals("integral")) assertEquals(String.valueOf(info.GetIntegral()), item.GetValue());
            if (item.GetID().equals("certificate")) {
                // The certificate count is the number of certificate rows whose user column is
                // this user, turned into a string to match GetValue.
                assertEquals(String.valueOf(server.table("certificates").stream().filter(c -> c.get("user").equals("zhangsan")).count()), item.GetValue());
            }
        }
    }

    @Test
    public void studyTimePagesFiltersByPeriodAndAddsUp() throws Exception {
        login("zhangsan", "123456", 0);
        CMHoursList hours = new CMHoursList();
        hours.SetListener(done(0));
        // Empty start and end strings request all periods, and the first page holds 20 entries.
        hours.RequestList("", "");
        await(0);
        assertEquals(20, hours.size());
        assertFalse(hours.IsEnd());
        hours.SetListener(done(0));
        // RequestMore is expected to return true here, and after that load the list holds every
        // study-time row of the user.
        assertTrue(hours.RequestMore());
        await(0);
        assertEquals(server.table("studytime").stream().filter(x -> x.get("user").equals("zhangsan")).count(), hours.size());
        assertTrue(hours.IsEnd());
        // The total is the sum of the user's studytime column followed by the minute suffix, e.g.
        // rows of 30 and 45 give "75分钟".
        assertEquals(TestServer.sum("studytime", "zhangsan", "studytime") + "分钟", hours.GetStudyTotaltime());

        hours.SetListener(done(0));
        // Takes the yyyy-MM prefix of the user's first study-time row and asks for that month from
        // its first to its last day, so at least that row should be listed.
        YearMonth month = YearMonth.parse(server.find("studytime", "user", "zhangsan").get("durationtime").substring(0, 7));
        hours.RequestList(month.atDay(1).toString(), month.atEndOfMonth().toString());
        await(0);
        int minutes = 0;
        // Expected minutes count only this user's rows whose durationtime starts with the same
        // yyyy-MM text.
        for (Server.Row x : server.table("studytime")) {
            if (x.get("user").equals("zhangsan") && x.get("durationtime").startsWith(month.toString())) minutes += Integer.parseInt(x.get("studytime"));
        }
        assertTrue(hours.size() > 0);
        for (int i = 0; i < hours.size(); i++) assertTrue(hours.get(i).GetDurationTime().startsWith(month.toString()));
        assertEquals(minutes + "分钟", hours.GetStudyTotaltime());
    }

    @Test
    public void uploadedPhotoReplacesTheHeadImage() throws Exception {
        login("lisi", "123456", 0);
        File photo = File.createTempFile("head", ".jpg");
        // A small fixed byte array is uploaded, so the download below can be compared byte for
        // byte.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(photo.toPath(), bytes);
        CMMyInfo info = CMMyInfo.GetInstance();
        // The upload reports through the simple-result listener into slot 1, which is reset by
        // hand because no factory clears it.
        info.SetListener(null, r -> result[1] = r);
        result[1] = Integer.MIN_VALUE;
        info.UpheadPhoto(photo.getPath());
        await(1);
        assertEquals(0, result[1]);
        update(info);
        // Reloading the info yields a head image URL under the upload path named after the user,
        // and fetching it must return exactly the uploaded bytes.
        assertTrue(info.GetHeadimage().contains("/files/uploads/lisi-"));
        try (InputStream in = new URL(info.GetHeadimage()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void noInfoWithoutSession() throws Exception {
        login("zhangsan", "123456", 0);
        // Clears the session id after a good login, so the next info load must end with EKicked
        // rather than data.
        CMSettings.GetInstance().LogoutWithClearSid();
        CMMyInfo.GetInstance().SetListener(done(0), null);
        CMMyInfo.GetInstance().UpdateData();
        await(0);
        assertEquals(IMCommon.TResult.EKicked, result[0]);
    }
}
