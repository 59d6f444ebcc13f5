/*
 * Opens the live app as zhangsan, taps the first live and expects a CMWmlMycenterFragment whose
 * WebView ends up on the test server's live page. It then taps the replay tag on the second live
 * of the same list and checks that at least two replays are listed. Tapping the first replay opens
 * another CMWmlMycenterFragment, given id lv2-1, that loads the same live page.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMLiveListFragment;
import com.soldenor.mlplayer.CMLivePlaybackListFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMWmlMycenterFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: the live list opens a live's page; a live with replays lists them and a replay plays. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {

    @Test
    public void aLiveOpensItsPageAndAReplayPlays() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment lives = Screens.app(main, "live");
        assertTrue(lives instanceof CMLiveListFragment);
        RecyclerView list = Screens.list(lives.getView());
        // Five or more lives must load so that rows 0 and 1 both exist.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 5);
        View live = Screens.row(list, 0);
        Screens.show(lives.getActivity());
        assertTrue(Screens.texts(live).contains("年度战略解读直播"));
        live.performClick();

        Fragment page = Screens.pushed(lives.getActivity());
        assertTrue(page instanceof CMWmlMycenterFragment);
        WebView web = page.getActivity().findViewById(R.id.webview);
        // The WebView's URL is set asynchronously, so the wait checks for null before matching the
        // path ending.
        TestServer.await(() -> web.getUrl() != null && web.getUrl().endsWith("files/live.html"));
        Screens.show(page.getActivity());

        // Row 1 is read from the same list object after the page push, with no back navigation in
        // between.
        View withReplays = Screens.row(list, 1);
        assertTrue(Screens.texts(withReplays).contains("Java并发编程公开课"));
        // The tap goes to the playbackTag view rather than the row, since a row tap opened the
        // live page above.
        withReplays.findViewById(R.id.playbackTag).performClick();
        Fragment replays = Screens.pushed(lives.getActivity());
        assertTrue(replays instanceof CMLivePlaybackListFragment);
        RecyclerView replayList = Screens.list(replays.getView());
        TestServer.await(() -> replayList.getAdapter().getItemCount() >= 2);
        View replay = Screens.row(replayList, 0);
        Screens.show(replays.getActivity());
        assertTrue(Screens.texts(replay).contains("Java并发编程公开课 回放1"));
        replay.performClick();

        Fragment player = Screens.pushed(replays.getActivity());
        assertTrue(player instanceof CMWmlMycenterFragment);
        // The player receives the first replay's id, lv2-1, in its arguments.
        assertEquals("lv2-1", player.getArguments().getString("id"));
        WebView replayWeb = player.getActivity().findViewById(R.id.webview);
        TestServer.await(() -> replayWeb.getUrl() != null && replayWeb.getUrl().endsWith("files/live.html"));
        Screens.show(player.getActivity());
    }
}
