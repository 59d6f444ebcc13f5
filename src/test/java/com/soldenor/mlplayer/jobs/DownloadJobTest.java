/*
 * Downloads one course from its detail page and waits until the download singleton reports it with
 * status 3. It then opens the download manager and checks the single group and its HTML courseware
 * child. That courseware must open in the page fragment from a file URL under the local download
 * folder. The download is deleted at the end because the singleton's state outlives this test.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMCourseDownloadFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewWmlFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.wdxuexi.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: a course downloaded from its detail page is listed in the download manager, and its HTML courseware opens from the local copy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Test
    public void downloadedCourseOpensLocally() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment info = CourseScreens.openCourse(main, "客户投诉处理");
        info.getView().findViewById(R.id.downloadBtn).performClick();
        // The confirm dialog may be an AppCompat or a framework AlertDialog, so both classes are
        // tried and the positive button is pressed on whichever it is.
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else if (ask instanceof android.app.AlertDialog) ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CMCourseDownload download = CMCourseDownload.GetInstance();
        // Both parts sit in one condition: IndexOf gives a negative index until the course is
        // listed, and the test goes on only once its status reads 3.
        TestServer.await(() -> download.IndexOf("k121") >= 0 && download.Status(download.IndexOf("k121")) == 3);
        // Finishing the detail activity returns to main before the next app is opened from it.
        info.getActivity().finish();

        Fragment manager = Screens.app(main, "download");
        assertTrue(manager instanceof CMCourseDownloadFragment);
        ExpandableListView list = manager.getView().findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Exactly one group is expected, the course downloaded above.
        assertEquals(1, adapter.getGroupCount());
        list.expandGroup(0);
        Screens.show(manager.getActivity());
        // Child 1 of group 0 is built straight from the adapter, with no view to reuse, to get the
        // HTML courseware's row.
        View html = adapter.getChildView(0, 1, true, null, list);
        assertTrue(Screens.texts(html).contains("客户投诉处理（图文课件2）"));
        html.findViewById(R.id.downlinear).performClick();

        Fragment page = Screens.pushed(manager.getActivity());
        assertTrue(page instanceof CMNewWmlFragment);
        WebView web = VideoJobTest.find(page.getView(), WebView.class);
        // A file URL under the download folder for this courseware shows the page came from the
        // local copy, not the server.
        assertTrue(web.getUrl().startsWith("file://") && web.getUrl().contains("/dld/download/w1212/"));
        download.Delete(download.IndexOf("k121"));   // the other tests open the course's courseware from the server
    }
}
