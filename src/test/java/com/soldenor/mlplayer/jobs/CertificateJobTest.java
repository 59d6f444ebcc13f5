/*
 * Opens the certificate app as zhangsan and waits for more than one item. It checks the first row
 * and opens the certificate on its right side. That certificate's detail screen must show its own
 * name and a line with its authority and grade.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMCertificateInfoFragment;
import com.soldenor.mlplayer.CMCertificateListFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: my certificates, two a row; one opens with its authority and grade. */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobTest {

    @Test
    public void aCertificateOpensWithItsAuthorityAndGrade() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment list = Screens.app(main, "certificate");
        assertTrue(list instanceof CMCertificateListFragment);
        RecyclerView rows = Screens.list(list.getView());
        TestServer.await(() -> rows.getAdapter().getItemCount() > 1);
        View first = Screens.row(rows, 0);
        Screens.show(list.getActivity());
        assertTrue(Screens.texts(first).contains("Java开发工程师认证"));
        // layout_right opens a different certificate from the Java one checked in the same row.
        first.findViewById(R.id.layout_right).performClick();

        Fragment info = Screens.pushed(list.getActivity());
        assertTrue(info instanceof CMCertificateInfoFragment);
        assertTrue(Screens.texts(info.getView()).contains("信息安全意识合格证"));
        // Authority and grade appear as one text, separated by two spaces.
        assertTrue(Screens.texts(info.getView()).contains("信息安全部  合格"));
    }
}
