/*
 * Checks three utility rules through their callers. Group search through CMMyGroup must match full
 * pinyin and upper-case initials and return an empty list for no match. A courseware's local web
 * server must serve a file from its folder but answer 404 for a percent-encoded parent path. The
 * group-create screen must reject a name containing an emoji, show a toast and leave the server's
 * groups table at its former size.
 */
package com.soldenor.mlplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.hudong.CMGroupCreateFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the utils written this session, each as its caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** CMMyGroup.getGroupList (the interaction search) matches a group by its name's pinyin or initials. */
    @Test
    public void groupsAreFoundByPinyinAndInitials() throws Exception {
        assertEquals(0, TestServer.login("zhangsan", "123456"));
        // Integer.MIN_VALUE serves as a not-yet marker, so any real result, including 0, ends the
        // wait.
        int[] done = {Integer.MIN_VALUE};
        CMMyGroup groups = CMMyGroup.getInstance();
        // The listener is set before the request is made, so a reply cannot arrive before anything
        // is listening.
        groups.setListener(ret -> done[0] = ret);
        groups.requestGroupList();
        TestServer.await(() -> done[0] != Integer.MIN_VALUE);
        assertEquals(0, done[0]);
        // One query uses lower-case full pinyin and the other upper-case initials; both must
        // return exactly the one group, in a list.
        assertEquals(List.of("研发技术交流群"), names(groups.getGroupList("yanfa")));
        assertEquals(List.of("研发技术交流群"), names(groups.getGroupList("YFJS")));
        assertTrue(groups.getGroupList("zzzz").isEmpty());
    }

    /**
     * Maps the groups to their names in order, so the result can be compared with List.of.
     */
    private static List<String> names(List<TGroupInfoItem> items) {
        List<String> out = new ArrayList<>();
        for (TGroupInfoItem g : items) out.add(g.GetName());
        return out;
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even when the
     * read fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The local server of a downloaded courseware serves the files of its folder, and nothing outside it. */
    @Test
    public void localServerServesOnlyTheCoursewaresFolder() throws Exception {
        File root = Files.createTempDirectory("ware").toFile();
        Files.write(new File(root, "index.html").toPath(), "<p>第一章</p>".getBytes(StandardCharsets.UTF_8));
        // The file is written into the parent of the served folder, so one ".." step from the
        // server's root would reach it.
        Files.write(new File(root.getParentFile(), "secret.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Map<String, String> map = new HashMap<>();
        map.put("@index", "index.html");
        LocalScormWebServer server = LocalScormWebServer.RunSimpleWebServer(root.getPath(), map, true, false);
        server.start();
        try {
            // The port is the class's static PORT, not one picked for this test.
            String base = "http://127.0.0.1:" + LocalScormWebServer.PORT;
            assertEquals("<p>第一章</p>", get(base + "/index.html"));
            // %2e%2e is the percent-encoded form of "..", so URL sends it as is and the server
            // must refuse it with 404.
            HttpURLConnection outside = (HttpURLConnection) new URL(base + "/%2e%2e/secret.txt").openConnection();
            assertEquals(404, outside.getResponseCode());
        } finally {
            server.stop();
        }
    }

    /** The group-create screen refuses a group name with an emoji. */
    @Test
    public void aGroupNameWithAnEmojiIsRefused() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        main.PushFragmentToDetails(CMGroupCreateFragment.newInstance());
        Fragment create = Screens.pushed(main);
        // The group count is taken before the save, so the last assertion can prove that nothing
        // was added. The name ends in a surrogate pair that forms one emoji.
        int groups = TestServer.get().table("groups").size();
        ((EditText) create.getView().findViewById(R.id.groupname)).setText("读书会\uD83D\uDE00");
        ((EditText) create.getView().findViewById(R.id.groupintroduction)).setText("每周共读一本书");
        Screens.show(create.getActivity());
        create.getView().findViewById(R.id.save).performClick();
        // The refusal shows as a toast with this exact text.
        assertEquals("群组名称格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(groups, TestServer.get().table("groups").size());
    }
}
