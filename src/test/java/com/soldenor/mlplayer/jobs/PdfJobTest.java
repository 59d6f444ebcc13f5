package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMNewPdfViewFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: a PDF courseware found by search opens in CMNewPdfViewFragment on the signed URL of the PDF with the courseware's comments (pdfium's rendering can't run on the JVM). */
@RunWith(RobolectricTestRunner.class)
public class PdfJobTest {

    @Test
    public void pdfCoursewareOpens() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment pdf = CourseScreens.openWare(main, "客户投诉处理（学习手册1）");
        assertTrue(pdf instanceof CMNewPdfViewFragment);
        // The comments line appears once the courseware has loaded, so this waits for it.
        TestServer.await(() -> Screens.texts(pdf.getView()).contains("暂无评论"));
        Screens.show(pdf.getActivity());
        // The viewer's URL must be the PDF file with a session id appended.
        assertTrue(pdf.getArguments().getString("URL").contains("/files/handbook.pdf?sid="));
        assertNotNull(pdf.getView().findViewById(R.id.pdfView));
    }
}
