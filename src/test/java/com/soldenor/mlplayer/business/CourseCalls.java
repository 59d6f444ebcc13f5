package com.soldenor.mlplayer.business;

import com.soldenor.mlplayer.TestServer;

/** For the business tests: a listener of every kind that records the result, and a login with a seeded user. */
final class CourseCalls implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener {
    /**
     * Integer.MIN_VALUE means no callback yet, so a real result of that value could not be told
     * apart from waiting.
     */
    private int result = Integer.MIN_VALUE;

    @Override public void OnUpdateDataProgress(int iPercent) { }
    @Override public void OnUpdateDataFinish(int iResult) { result = iResult; }
    @Override public void OnRequestFinish(int iResult) { result = iResult; }
    /**
     * A rating callback records its ID, not the rating, as the result.
     */
    @Override public void OnRating(int iRating, int iID) { result = iID; }

    /** The result of the next callback. */
    int await() throws InterruptedException {
        TestServer.await(() -> result != Integer.MIN_VALUE);
        // Clearing the slot after the read makes the next await wait for a fresh callback instead
        // of returning the old result.
        int r = result;
        result = Integer.MIN_VALUE;
        return r;
    }

    /**
     * Every seeded user is logged in with the same password, and any non-zero code fails the test
     * at once.
     */
    static void login(String user) throws Exception {
        int r = TestServer.login(user, "123456");
        if (r != 0) throw new AssertionError("login " + r);
    }
}
