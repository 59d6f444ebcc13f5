/*
 * Stars one course from its detail page and checks that the server recorded a favourite with the
 * course id. It then expects that course in the first row of the favourites app.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMFavoriteFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: a course starred on its detail page is listed under the favourites [collect]. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteJobTest {

    @Test
    public void starredCourseIsListedInFavourites() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment info = CourseScreens.openCourse(main, "SMART原则与目标分解");
        info.getView().findViewById(R.id.favoriteBtn).performClick();
        // The server row is checked only after the button reports selected, so the star request
        // has been handled first.
        TestServer.await(() -> info.getView().findViewById(R.id.favoriteBtn).isSelected());
        assertNotNull(TestServer.get().find("favorites", "id", "k110"));
        info.getActivity().finish();

        Fragment favourites = Screens.app(main, "collect");
        assertTrue(favourites instanceof CMFavoriteFragment);
        RecyclerView list = Screens.list(favourites.getView());
        // The adapter is null-checked first, since the list may be found before an adapter is set
        // on it.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Screens.show(favourites.getActivity());
        // Only row 0 is read, so the starred course must be listed first.
        assertTrue(Screens.texts(Screens.row(list, 0)).contains("SMART原则与目标分解"));
    }
}
