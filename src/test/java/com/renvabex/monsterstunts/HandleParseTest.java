/*
 * Runs HandleParse's parseJNI jobs and infoSet/infoGet against a Parse server, after
 * launchNewInstall before each test. The Before hook points the jobs at the HP tables with infoSet
 * 4, and After points them back at the MS tables, since the choice outlives a single test. A job
 * that starts server work returns at once, and its result job is polled through TestSupport.
 */
package com.renvabex.monsterstunts;

import static com.renvabex.monsterstunts.HandleParse.parseJNI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * HandleParse's jobs after launch, called as the native game calls them, against the Parse server
 * on this machine. IS_SETCOL points them at tables of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleParseTest {
    /**
     * Table that receives score and truck records during these tests.
     */
    private static final String INFO = "HPTruckInfo";
    /**
     * Table that receives backed-up game state during these tests.
     */
    private static final String STATE = "HPGameInfo";
    private AppActivity activity;

    @Before
    public void launchWithOwnTables() {
        activity = TestSupport.launchNewInstall();
        // infoSet 4 takes the info table, then the state table, and answers 1.
        assertEquals(1, HandleParse.infoSet(4, INFO, STATE));
    }

    @After
    public void defaultTables() {
        // Runs even after a failing test, so later test classes use the app's own tables.
        HandleParse.infoSet(4, "MSTruckInfo_v1", "MSGameInfo");
    }

    private static int poll(int action) {
        return TestSupport.poll(HandleParse::parseJNI, action);
    }

    private static ParseUser newUser() {
        return TestSupport.newUser(() -> assertEquals(1, parseJNI(6, 0, 0)));
    }

    @Test
    public void beatPercent() {
        int level = 2000 + TestSupport.freshLevel();
        // 200 beats the single stored 100, so job 5 gives 100.
        parseJNI(4, level, 100);
        TestSupport.settle(1500);
        parseJNI(4, level, 200);
        assertEquals(100, poll(5));
    }

    @Test
    public void logOffMakesANewAutomaticUser() {
        ParseUser before = ParseUser.getCurrentUser();
        // Log-off must leave a different current user.
        assertNotEquals(before, newUser());
        assertEquals("Warning - You just log out or renew the game successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveInfoUploadsTheFileAndARecordIntoTheInfoTable() {
        int level = TestSupport.freshLevel();
        TestSupport.saveTruckInfo(activity, HandleParse::parseJNI, level, 1200, 3, 5);
        String rows = TestSupport.rows(INFO, "{\"Level\":" + level + "}");
        // The record lands in the HP info table, not in MSTruckInfo_v1.
        assertTrue(rows, rows.contains("\"Score\":1200") && rows.contains("\"TruckIndex\":3")
                && rows.contains("\"WheelIndex\":5"));

        parseJNI(7, 256, 10);
        // Job 7 for a level without a record ends as -1.
        assertEquals(-1, poll(8));
    }

    @Test
    public void loadInfoPicksTheFirstRecordBelowTheScoreOrTheLast() {
        int level = TestSupport.freshLevel();
        TestSupport.saveTruckInfo(activity, HandleParse::parseJNI, level, 900, 1, 2);
        TestSupport.saveTruckInfo(activity, HandleParse::parseJNI, level, 500, 3, 4);
        // For 700 the first record below is 500 (truck 3, wheel 4), giving 10304. For 1000 it is
        // 900, giving 10102. For 400 nothing is below, so the last, 500, is taken. Under a new
        // user the 10000 part drops, giving 304.
        TestSupport.loadTruckInfo(activity, HandleParse::parseJNI, level, 700, "score 500", 10304);
        TestSupport.loadTruckInfo(activity, HandleParse::parseJNI, level, 1000, "score 900", 10102);
        TestSupport.loadTruckInfo(activity, HandleParse::parseJNI, level, 400, "score 500", 10304);
        newUser();
        TestSupport.loadTruckInfo(activity, HandleParse::parseJNI, level, 700, "score 500", 304);

        parseJNI(9, 1000 + level, 0);
        // Job 9 for a level with no records ends as -2.
        assertEquals(-2, poll(10));
    }

    @Test
    public void championMarksComeFromThisUsersRecords() {
        TestSupport.championMarks(HandleParse::parseJNI, INFO);
    }

    @Test
    public void backupAndRestoreTheSlots() {
        ParseUser user = ParseUser.getCurrentUser();
        TestSupport.fillSlots(HandleParse::parseJNI);
        // Job 15 starts the backup; the wait ends when the state row holds the filled coins.
        assertEquals(1, parseJNI(15, 0, 0));
        TestSupport.waitFor(() -> TestSupport.userRows(STATE, user).contains("\"Coins\":123456"));

        assertEquals(1, parseJNI(16, 0, 0));
        // Job 16 starts the restore, job 17 ends as 1 and then reads 0, and job 20 reads the
        // restored slots by the index in its third argument.
        assertEquals(1, poll(17));
        assertEquals(0, parseJNI(17, 0, 0));
        assertEquals(1, parseJNI(20, 0, 0));
        assertEquals(66, parseJNI(20, 0, 65));
        assertEquals(12, parseJNI(20, 0, 66));
        assertEquals(3456, parseJNI(20, 0, 67));
        assertEquals(138, parseJNI(20, 0, 137));
    }

    @Test
    public void simpleBackupAndRestoreKeepEverySlot() {
        ParseUser user = newUser();
        // Job 18 writes 77 into slot 1000. Job 23's simple backup stores a GameState column, and
        // job 24's restore brings slot 1000 back as 77.
        parseJNI(18, 1000, 77);
        assertEquals(1, parseJNI(23, 0, 0));
        TestSupport.waitFor(() -> TestSupport.userRows(STATE, user).contains("GameState"));
        assertEquals(1, parseJNI(24, 0, 0));
        assertEquals(1, poll(17));
        assertEquals(77, parseJNI(20, 0, 1000));

        newUser();
        parseJNI(24, 0, 0);
        // A new user has nothing to restore, so job 17 ends as -1.
        assertEquals(-1, poll(17));
    }

    @Test
    public void deleteAccountRemovesTheRecordsAndTheUser() {
        // A record that the user may read but not delete keeps the account.
        ParseUser kept = newUser();
        // The state row is readable by everyone but writable by no one, so the deletion cannot
        // remove it. Job 22 ends as -1 and the user still exists, answering no code 101.
        TestSupport.rest("POST", "classes/" + STATE, "{\"User\":" + TestSupport.userPointer(kept)
                + ",\"ACL\":{\"*\":{\"read\":true}}}");
        assertEquals(1, parseJNI(25, 0, 0));
        assertEquals(-1, poll(22));
        assertFalse(TestSupport.rest("GET", "users/" + kept.getObjectId(), null).contains("\"code\":101"));

        ParseUser user = newUser();
        parseJNI(23, 0, 0);
        TestSupport.waitFor(() -> TestSupport.userRows(STATE, user).contains("GameState"));
        // With only rows it may delete, job 25 succeeds. Job 22 ends as 1, a new automatic user
        // takes over, the rows are gone, and looking up the old user gives code 101, object not
        // found.
        assertEquals(1, parseJNI(25, 0, 0));
        assertEquals(1, poll(22));
        // Waits until the replacement user is saved and has an objectId, then settles so the
        // deletion toast has been shown.
        TestSupport.waitFor(() -> ParseUser.getCurrentUser() != user && ParseUser.getCurrentUser().getObjectId() != null);
        TestSupport.settle(200);
        assertEquals("Notice - Your account and its records have been deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"results\":[]}", TestSupport.userRows(STATE, user));
        assertTrue(TestSupport.rest("GET", "users/" + user.getObjectId(), null).contains("\"code\":101"));
    }

    @Test
    public void registerLogInToastAndUserName() {
        newUser();
        assertEquals(1, parseJNI(21, 0, 0));
        String name = "racer" + System.nanoTime();
        HandleParse.infoSet(2, name, "secret");
        // Sign-up answers 1 and log-in 2 through job 22; a taken name or a wrong password gives -1
        // and an error toast.
        assertEquals(1, poll(22));
        assertEquals(0, parseJNI(21, 0, 0));
        assertEquals(name, HandleParse.infoGet(1));
        assertEquals("hello", HandleParse.infoGet(2));

        HandleParse.infoSet(2, name, "other");
        assertEquals(-1, poll(22));
        assertEquals("Error - Sign up failed! Name available or network error!", ShadowToast.getTextOfLatestToast());
        HandleParse.infoSet(3, name, "secret");
        assertEquals(2, poll(22));
        HandleParse.infoSet(3, name, "wrong");
        assertEquals(-1, poll(22));
        assertEquals("Error - Invalid username or password!", ShadowToast.getTextOfLatestToast());

        // infoSet 1 shows the two texts as a toast whichever tables are set.
        HandleParse.infoSet(1, "Garage", "Open");
        TestSupport.settle(100);
        assertEquals("Garage - Open", ShadowToast.getTextOfLatestToast());
    }
}
