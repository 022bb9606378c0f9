/*
 * Drives AppActivity's static hasGSEx jobs and infoSet against a Parse server, with TestSupport's
 * poll and wait helpers. A job that starts server work returns at once, and a paired result job is
 * polled until the answer arrives. Levels come from freshLevel so rows from earlier runs do not
 * mix in. Offsets such as 1000 keep different tests on separate levels.
 */
package com.renvabex.monsterstunts;

import static com.renvabex.monsterstunts.AppActivity.hasGSEx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * AppActivity's Parse jobs, called as the native game calls them, against the Parse server on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityParseTest {
    /** hasGSEx 6: logs off and waits for the new automatic user to reach the server. */
    private static ParseUser newUser() {
        // Job 6 answers 1 at once when it starts the log-off.
        return TestSupport.newUser(() -> assertEquals(1, hasGSEx(6, 0, 0)));
    }

    private static int poll(int flag) {
        // Passes hasGSEx to the shared helper, which keeps asking the given result job until an
        // answer comes back.
        return TestSupport.poll(AppActivity::hasGSEx, flag);
    }

    @Test
    public void beatPercent() {
        TestSupport.launch();
        int level = 1000 + TestSupport.freshLevel();
        // The first score is given time to reach the server, so the second is compared against it.
        hasGSEx(4, level, 100);
        TestSupport.settle(1500);
        hasGSEx(4, level, 200);
        // 200 beats the one stored score of 100, giving 100; then 150 beats the 100 but not the
        // 200, one of two, giving 50.
        assertEquals(100, poll(5));
        hasGSEx(4, level, 150);
        assertEquals(50, poll(5));
    }

    @Test
    public void logOffMakesANewAutomaticUser() {
        TestSupport.launch();
        ParseUser user = newUser();
        assertNotNull(user.getString("UUID"));
        assertEquals("Warning - You just log out or renew the game successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void championSaveUploadsTheFileAndARecord() {
        AppActivity activity = TestSupport.launch();
        int level = TestSupport.freshLevel();
        // Saves score 1200 with truck 3 and wheel 5; the row check then finds each field and the
        // Android device type.
        TestSupport.saveTruckInfo(activity, AppActivity::hasGSEx, level, 1200, 3, 5);
        String rows = TestSupport.rows("MSTruckInfo_v1", "{\"Level\":" + level + "}");
        assertTrue(rows, rows.contains("\"Score\":1200") && rows.contains("\"TruckIndex\":3")
                && rows.contains("\"WheelIndex\":5") && rows.contains("\"DeviceType\":\"Android\""));
        // Job 14 answers 1 for a level that now has a record.
        assertEquals(1, hasGSEx(14, level, 0));

        hasGSEx(7, 256, 10);
        // Job 7 for a level that has no record ends as -1 from job 8.
        assertEquals(-1, poll(8));
    }

    @Test
    public void championLoadPicksTheFirstRecordBelowTheScoreOrTheLast() {
        AppActivity activity = TestSupport.launch();
        int level = TestSupport.freshLevel();
        TestSupport.saveTruckInfo(activity, AppActivity::hasGSEx, level, 900, 1, 2);
        TestSupport.saveTruckInfo(activity, AppActivity::hasGSEx, level, 500, 3, 4);
        // For 700, the first record below is 500 with truck 3, wheel 4, giving 10304. For 1000 it
        // is 900 with truck 1, wheel 2, giving 10102. For 400 none is below, so the last, 500, is
        // taken. After the user changes, the same record gives 304, without the 10000.
        TestSupport.loadTruckInfo(activity, AppActivity::hasGSEx, level, 700, "score 500", 10304);
        TestSupport.loadTruckInfo(activity, AppActivity::hasGSEx, level, 1000, "score 900", 10102);
        TestSupport.loadTruckInfo(activity, AppActivity::hasGSEx, level, 400, "score 500", 10304);
        newUser();
        TestSupport.loadTruckInfo(activity, AppActivity::hasGSEx, level, 700, "score 500", 304);

        hasGSEx(9, 1000 + level, 0);
        // Job 9 for a level with no records ends as -2.
        assertEquals(-2, poll(10));
    }

    @Test
    public void championMarksComeFromThisUsersRecords() {
        TestSupport.launchNewInstall();
        TestSupport.championMarks(AppActivity::hasGSEx, "MSTruckInfo_v1");
    }

    @Test
    public void backupAndRestoreTheSlots() {
        TestSupport.launchNewInstall();
        ParseUser user = ParseUser.getCurrentUser();
        TestSupport.fillSlots(AppActivity::hasGSEx);
        // Job 15 starts the backup and answers 1.
        assertEquals(1, hasGSEx(15, 0, 0));
        TestSupport.waitFor(() -> TestSupport.userRows("MSGameInfo", user).contains("\"Coins\":123456"));
        // Job 18 sets slot 64 to 9. The second backup must update the same row rather than add
        // one, so the key GetProducts appears once; the split count minus one counts its
        // occurrences.
        hasGSEx(18, 64, 9);
        hasGSEx(15, 0, 0);
        TestSupport.waitFor(() -> TestSupport.userRows("MSGameInfo", user).contains("\"WheelIndex\":9"));
        assertEquals(1, TestSupport.userRows("MSGameInfo", user).split("\"GetProducts\"").length - 1);

        assertEquals(1, hasGSEx(16, 0, 0));
        // Job 16 starts the restore and job 17 ends as 1; read again, job 17 answers 0, so the
        // result is handed out once.
        assertEquals(1, poll(17));
        assertEquals(0, hasGSEx(17, 0, 0));
        // Job 20 reads restored slots by the index in its third argument; slot 64 shows the 9
        // written by job 18.
        assertEquals(1, hasGSEx(20, 0, 0));
        assertEquals(9, hasGSEx(20, 0, 64));
        assertEquals(66, hasGSEx(20, 0, 65));
        assertEquals(12, hasGSEx(20, 0, 66));
        assertEquals(3456, hasGSEx(20, 0, 67));
        assertEquals(138, hasGSEx(20, 0, 137));
    }

    @Test
    public void restoreWithoutARecordFails() {
        TestSupport.launch();
        newUser();
        hasGSEx(16, 0, 0);
        // A new user has no backup row, so the restore ends as -1.
        assertEquals(-1, poll(17));
    }

    @Test
    public void registerAndLogIn() {
        TestSupport.launch();
        newUser();
        // Job 21 answers 1 while the current user is the automatic one and 0 once a name is
        // registered.
        assertEquals(1, hasGSEx(21, 0, 0));
        String name = "player" + System.nanoTime();
        // infoSet 2 signs up with name and password; job 22 then answers 1 for sign-up, 2 for
        // log-in (infoSet 3) and -1 on failure, with a toast.
        AppActivity.infoSet(2, name, "secret");
        assertEquals(1, poll(22));
        assertEquals(0, hasGSEx(21, 0, 0));
        assertEquals(name, AppActivity.infoGet(1));

        // Signing up a second time with a name already taken fails.
        AppActivity.infoSet(2, name, "other");
        assertEquals(-1, poll(22));
        assertEquals("Error - Sign up failed! Name available or network error!", ShadowToast.getTextOfLatestToast());

        AppActivity.infoSet(3, name, "secret");
        assertEquals(2, poll(22));
        AppActivity.infoSet(3, name, "wrong");
        assertEquals(-1, poll(22));
        assertEquals("Error - Invalid username or password!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(name, AppActivity.infoGet(2));
    }
}
