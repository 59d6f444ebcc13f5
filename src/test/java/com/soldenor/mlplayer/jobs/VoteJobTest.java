/*
 * Casts a vote as a user and checks it on screen, on the server and in the ranking. The vote list
 * is awaited until it has at least three rows, and the first one is opened. Option row 4 is voted
 * for, and the test then waits for a "voterecords" row with id "v1o4" whose user and voteid fields
 * match. Row 4's vote button must become disabled. The rank button of option row 0 opens the
 * ranking, whose first row must show the voted option.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.vote.CMVoteDetailsFragment;
import com.soldenor.mlplayer.vote.CMVoteListFragment;
import com.soldenor.mlplayer.vote.CMVoteRankFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Job 41: a vote's option gets the user's ticket, and the ranking puts the leader first. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobTest {

    @Test
    public void aTicketIsCastAndTheRankingShowsTheLeader() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Server server = TestServer.get();
        Fragment votes = Screens.app(main, "vote");
        assertTrue(votes instanceof CMVoteListFragment);
        RecyclerView list = Screens.list(votes.getView());
        // Waiting for a count of at least 3 rather than checking one row lets the adapter finish
        // loading before row 0 is read.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 3);
        View vote = Screens.row(list, 0);
        Screens.show(votes.getActivity());
        assertTrue(Screens.texts(vote).contains("2026年度优秀员工评选"));
        vote.performClick();

        Fragment details = Screens.pushed(votes.getActivity());
        assertTrue(details instanceof CMVoteDetailsFragment);
        RecyclerView options = Screens.list(details.getView());
        // At least 13 options must be loaded so that row index 4 exists and is bound.
        TestServer.await(() -> options.getAdapter().getItemCount() >= 13);
        View option = Screens.row(options, 4);
        Screens.show(details.getActivity());
        assertTrue(Screens.texts(option).contains("孙七"));
        option.findViewById(R.id.voteForHer).performClick();
        // The ticket is looked up on the server by its record id; the test polls until the app's
        // request has been stored.
        TestServer.await(() -> server.find("voterecords", "id", "v1o4") != null);
        Server.Row ticket = server.find("voterecords", "id", "v1o4");
        assertEquals("zhangsan", ticket.get("user"));
        assertEquals("v1", ticket.get("voteid"));
        // The row is fetched again on each poll instead of reusing option, so the check reads the
        // view the list shows after the vote.
        TestServer.await(() -> !Screens.row(options, 4).findViewById(R.id.voteForHer).isEnabled());
        Screens.show(details.getActivity());
        assertFalse(Screens.row(options, 4).findViewById(R.id.voteForHer).isEnabled());

        Screens.row(options, 0).findViewById(R.id.rankBtn).performClick();
        Fragment rank = Screens.pushed(details.getActivity());
        assertTrue(rank instanceof CMVoteRankFragment);
        RecyclerView ranking = Screens.list(rank.getView());
        // With at least 12 ranking rows loaded, row 0 must show the option that just got the
        // ticket.
        TestServer.await(() -> ranking.getAdapter().getItemCount() >= 12);
        Screens.show(rank.getActivity());
        assertTrue(Screens.texts(Screens.row(ranking, 0)).contains("孙七"));
    }
}
