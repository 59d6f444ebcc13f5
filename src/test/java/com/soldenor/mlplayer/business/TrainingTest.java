/*
 * Exercises the training calls on the test server as zhangsan: applying to an open training and
 * withdrawing, and signing in with a scanned code. One CourseCalls object is the listener for
 * every request, and each call is followed by await on it before the next call, so results are
 * read in the order the calls were made.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    /**
     * Joins each entry's ID with a trailing comma; for example, entries 1, 2 and 10 give
     * "1,2,10,". The trailing comma keeps "4," from matching inside "40,".
     */
    private static String ids(CMMyTrainList l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.size(); i++) b.append(l.get(i).GetID()).append(',');
        return b.toString();
    }

    @Test
    public void applyingToATrainingHoldsItsWindowAndPlaces() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        CMTrainApplyList open = new CMTrainApplyList();
        open.SetListener(done);
        open.RequestTrainApplyList("noapply");
        assertEquals(0, done.await());
        TTrainApplyItem item = null;
        // Picks the entry with ID 4 from the open list; if no entry has that ID, item stays null
        // and the next line throws.
        for (int i = 0; i < open.size(); i++) if (open.get(i).GetID().equals("4")) item = open.get(i);
        item.SetListener(done, done);
        item.Apply();
        assertEquals(0, done.await());
        assertEquals("applied", item.GetFlag());
        CMMyTrainList mine = new CMMyTrainList();
        mine.SetListener(done);
        mine.RequestTrainApplyList();
        assertEquals(0, done.await());
        assertTrue(ids(mine).contains("4,"));
        // After withdrawing, the list must be exactly 1, 2 and 10, in that order.
        item.CancelApply();
        assertEquals(0, done.await());
        mine.RequestTrainApplyList();
        assertEquals(0, done.await());
        assertEquals("1,2,10,", ids(mine));
        // Each pair is a training ID and the result code that applying to it must give. A fresh
        // item with only its ID set is enough to send the request.
        String[][] refused = {{"5", "-30"}, {"6", "-31"}, {"7", "-34"}};
        for (String[] r : refused) {
            TTrainApplyItem x = new TTrainApplyItem();
            x.SetID(r[0]);
            x.SetListener(done, done);
            x.Apply();
            assertEquals(Integer.parseInt(r[1]), done.await());
        }
    }

    @Test
    public void aScannedCodeSignsInOnce() throws Exception {
        CourseCalls.login("zhangsan");
        CourseCalls done = new CourseCalls();
        TTrainSignInItem scan = new TTrainSignInItem();
        scan.SetID("sg7");
        // The first listener slot is left null, since only the sign-in result is awaited.
        scan.SetListener(null, done);
        scan.SignInTrain();
        assertEquals(0, done.await());
        assertEquals("trainclass", scan.GetType());
        assertEquals("2", scan.GetActivityID());
        assertTrue(scan.GetIsOperation());
        // Signing in again with the same code must be refused with the duplicate result.
        scan.SignInTrain();
        assertEquals(IMCommon.TResult.EDuplicaterating, done.await());
        CMTrainSignInList signed = new CMTrainSignInList();
        signed.SetListener(done);
        signed.RequestTrainApplyList("signin");
        assertEquals(0, done.await());
        boolean listed = false;
        // sg7 must appear in the sign-in list with a non-empty sign-in time, which shows the first
        // sign-in was recorded.
        for (int i = 0; i < signed.size(); i++) listed |= signed.get(i).GetID().equals("sg7") && !signed.get(i).GetSignInTime().isEmpty();
        assertTrue(listed);
        // Each pair is a code and the result code that signing in with it must give. The same item
        // is reused with only its ID changed.
        String[][] refused = {{"sg5", "-33"}, {"sg3", "-30"}, {"sg404", "-26"}};
        for (String[] r : refused) {
            scan.SetID(r[0]);
            scan.SignInTrain();
            assertEquals(Integer.parseInt(r[1]), done.await());
        }
    }
}
