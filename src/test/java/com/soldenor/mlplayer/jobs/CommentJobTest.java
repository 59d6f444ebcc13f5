/*
 * Sends a comment from a course's courseware comment panel and checks three things: it reaches the
 * server's comments table, the success toast appears, and it shows in the list's first row. The
 * stored comment is then removed from the table.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMCommentFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: a comment sent on a courseware's comment screen (CMCommentFragment) is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    @Test
    public void sentCommentIsListed() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment info = CourseScreens.openCourse(main, "客户投诉处理");
        info.getView().findViewById(R.id.startStudy).performClick();
        // The comment panel is a child fragment added once study starts. It is waited for by its
        // container ID, and then again until its view exists.
        TestServer.await(() -> info.getChildFragmentManager().findFragmentById(R.id.coursewareCommentLayout) != null);
        Fragment comments = info.getChildFragmentManager().findFragmentById(R.id.coursewareCommentLayout);
        assertTrue(comments instanceof CMCommentFragment);
        TestServer.await(() -> comments.getView() != null);
        ((EditText) comments.getView().findViewById(R.id.edit)).setText("处理流程讲得清楚");
        comments.getView().findViewById(R.id.replaycomit).performClick();
        mlserver.Server server = TestServer.get();
        // The waits check storage, then the toast, then the list, each in turn.
        TestServer.await(() -> server.find("comments", "comment", "处理流程讲得清楚") != null);
        TestServer.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = Screens.list(comments.getView().findViewById(R.id.list));
        // The new comment must be in the list's first row, not merely somewhere in the list.
        TestServer.await(() -> list.getAdapter().getItemCount() > 0 && Screens.texts(Screens.row(list, 0)).contains("处理流程讲得清楚"));
        Screens.show(info.getActivity());
        server.table("comments").remove(server.find("comments", "comment", "处理流程讲得清楚"));   // the courseware's other tests expect none
    }
}
