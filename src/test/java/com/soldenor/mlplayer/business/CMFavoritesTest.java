/*
 * Adds and removes a favourite course for lisi through the CMFavorites singleton. It checks both
 * the server's list and a separate course item refreshed by id.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMFavoritesTest {
    /**
     * Scans the singleton's current list for the id; the list is only as fresh as the last
     * RequestList or toggle.
     */
    private static boolean listed(String id) {
        for (int i = 0; i < CMFavorites.GetInstance().size(); i++) {
            if (CMFavorites.GetInstance().get(i).GetID().equals(id)) return true;
        }
        return false;
    }

    @Test
    public void anAddedFavouriteIsListedAndARemovedOneIsNot() throws Exception {
        CourseCalls.login("lisi");
        CourseCalls done = new CourseCalls();
        CMFavorites favorites = CMFavorites.GetInstance();
        favorites.SetListener(done);
        // The second argument gives the course's current state: false adds it to the favourites,
        // true removes it.
        favorites.ToggleFavorite("k105", false);
        assertEquals(0, done.await());
        favorites.RequestList();
        assertEquals(0, done.await());
        assertTrue(listed("k105"));
        TClassItem course = new TClassItem();
        course.SetID("k105");
        // A course item built from the id alone and refreshed shows the favourite flag as the
        // server now has it.
        course.Refresh();
        assertTrue(course.GetIsFav());

        favorites.ToggleFavorite("k105", true);
        assertEquals(0, done.await());
        assertFalse(listed("k105"));
        course.Refresh();
        assertFalse(course.GetIsFav());
        // An unknown course id is refused with ENOResource.
        favorites.ToggleFavorite("k999", false);
        assertEquals(IMCommon.TResult.ENOResource, done.await());
    }
}
