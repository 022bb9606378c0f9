/*
 * Helpers for Robolectric tests that run AppActivity against a local Parse server. waitFor is the
 * core: it keeps turning the main looper until a condition holds, so work that the stubs and the
 * Parse client post there actually runs. poll, newUser, settle and the launch methods are all
 * built on it. rest and its wrappers read and change server rows directly with the master key, to
 * set up state or to check what the app saved. The Bridge methods drive either Parse entry by
 * numeric codes, where a poll code answers 0 while pending.
 */
package com.renvabex.monsterstunts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/**
 * Test helpers: turning the main looper while the Parse server answers, launching AppActivity from
 * the manifest, and the server's REST API with the master key (as whoever runs the server would).
 */
final class TestSupport {
    private static final String SERVER = "http://localhost:1337/parse/";

    /**
     * The condition is tested after each idle and before the deadline, so a condition met in the
     * last round still wins; after 20 seconds of false answers it throws AssertionError.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                // The pause gives other threads time to post their results before the next idle;
                // an interrupt fails the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first answer of a poll flag that is no longer 0 (pending). */
    static int poll(IntSupplier flag) {
        // A one-element array lets the lambda keep what it read, so the value that ended the wait
        // is returned without calling flag again: answers 0, 0, 2 return 2 after three rounds.
        int[] answer = new int[1];
        waitFor(() -> (answer[0] = flag.getAsInt()) != 0);
        return answer[0];
    }

    /** Runs a log-off and waits for the new automatic user to reach the server. */
    static ParseUser newUser(Runnable logOff) {
        ParseUser before = ParseUser.getCurrentUser();
        logOff.run();
        // Comparing with before makes the wait ignore the old user, and a non-null object id shows
        // that the new user has been saved on the server.
        waitFor(() -> ParseUser.getCurrentUser() != before && ParseUser.getCurrentUser().getObjectId() != null);
        return ParseUser.getCurrentUser();
    }

    /** Turns the main looper for a while, for work that leaves no sign when it is done. */
    static void settle(long millis) {
        // The end is fixed before waiting; because waitFor throws after 20 seconds, a settle of
        // about 20 seconds or more fails instead of returning.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts AppActivity as the launcher does, and leaves the looper to the caller. */
    static ActivityController<AppActivity> launchController() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Launches AppActivity and waits until its ad manager has shown the AdMob banner's view. */
    static AppActivity launch() {
        AppActivity activity = launchController().get();
        waitFor(() -> findAdView(activity) != null);
        return activity;
    }

    /** Launches as on a new install, with no current user, and waits for the automatic user to reach the server. */
    static AppActivity launchNewInstall() {
        ParseUser.logOut();
        AppActivity activity = launch();
        waitFor(() -> ParseUser.getCurrentUser().getObjectId() != null);
        return activity;
    }

    /**
     * Breadth-first search of the window's view tree: the list serves as the queue, children are
     * appended while it is walked, and the loop re-reads its size so they are visited too. The
     * first AdView met in that order is returned, or null when there is none.
     */
    static AdView findAdView(Activity activity) {
        ArrayList<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof AdView)
                return (AdView) views.get(i);
            if (views.get(i) instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++)
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
        }
        return null;
    }

    /**
     * Sends one request with the app id and master key headers and returns the response body
     * whatever the status, so a 4xx or 5xx answer reaches the caller as the server's JSON. Any
     * exception is rethrown as AssertionError, which fails the test.
     */
    static String rest(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "monsterstunts");
            c.setRequestProperty("X-Parse-Master-Key", "monsterstunts-master-key");
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet; a status of 400 or above
            // has its body on the error stream rather than the input stream.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of table whose fields match whereJson, as the server's JSON answer. */
    static String rows(String table, String whereJson) {
        try {
            return rest("GET", "classes/" + table + "?where=" + URLEncoder.encode(whereJson, "UTF-8"), null);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    static String userPointer(ParseUser user) {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}";
    }

    static void writeFile(Context context, String name, String content) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String readFile(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A Parse bridge's entry, AppActivity.hasGSEx or HandleParse.parseJNI: both take the same codes. */
    interface Bridge {
        int call(int code, int x, int y);
    }

    /** The first answer of a bridge's poll code that is no longer 0 (pending). */
    static int poll(Bridge bridge, int code) {
        return poll(() -> bridge.call(code, 0, 0));
    }

    /** Writes the level's local file, then saves it as a champion record (codes 11, 7 and 8). */
    static void saveTruckInfo(Context context, Bridge bridge, int level, int score, int truck, int wheel) {
        // For level 3 and score 120, this writes "score 120" to TruckInfo_3. Code 11 then takes
        // the truck and wheel and code 7 the level and score, and each must return 1 at once; code
        // 8 is polled until it answers, and that answer must be 1.
        writeFile(context, "TruckInfo_" + level, "score " + score);
        assertEquals(1, bridge.call(11, truck, wheel));
        assertEquals(1, bridge.call(7, level, score));
        assertEquals(1, poll(bridge, 8));
    }

    /** Loads the level's champion (codes 9 and 10), then checks its file and code 12's packing. */
    static void loadTruckInfo(Context context, Bridge bridge, int level, int maxScore, String file, int packed) {
        // Code 9's own return is ignored: only the poll of code 10 decides success. After it, the
        // file must hold the given text and code 12 must return the given packed value.
        bridge.call(9, level, maxScore);
        assertEquals(1, poll(bridge, 10));
        assertEquals(file, readFile(context, "TruckInfo_" + level));
        assertEquals(packed, bridge.call(12, 0, 0));
    }

    /** Puts a record of a fresh level for the current user into table, then checks its mark (codes 13 and 14). */
    static void championMarks(Bridge bridge, String table) {
        // The row goes straight to the server without passing through the app. Code 13 must answer
        // 1, and code 14 for that level is retried until it reports 1.
        int level = freshLevel();
        rest("POST", "classes/" + table, "{\"Level\":" + level + ",\"Score\":1,\"DeviceType\":\"Android\",\"User\":"
                + userPointer(ParseUser.getCurrentUser()) + "}");
        assertEquals(1, bridge.call(13, 0, 0));
        waitFor(() -> bridge.call(14, level, 0) == 1);
    }

    /** Fills backup slots 0 to 137 with 1 to 138 (code 18), but coins 12 and 3456 in slots 66 and 67. */
    static void fillSlots(Bridge bridge) {
        // Slot i gets i + 1, so slot 0 holds 1 and slot 137 holds 138, and each of these writes
        // must return 1; the two overriding writes after the loop are not checked.
        for (int i = 0; i < 138; i++)
            assertEquals(1, bridge.call(18, i, i + 1));
        bridge.call(18, 66, 12);
        bridge.call(18, 67, 3456);
    }

    /** The rows of table whose User is user. */
    static String userRows(String table, ParseUser user) {
        return rows(table, "{\"User\":" + userPointer(user) + "}");
    }

    /** A level from 1 to 255 that earlier runs against the same server are unlikely to have used. */
    static int freshLevel() {
        // nextInt(255) gives 0 to 254, so levels run from 1 to 255; any two runs still pick the
        // same level about once in 255.
        return 1 + new Random().nextInt(255);
    }

    /** Puts the app's SystemConfig row in, or with null takes every row out. */
    static void systemConfig(String fields) {
        // Only object ids are fetched, and the answer is split at each objectId key. The first
        // piece is the opening {"results":[{ and is skipped; every other piece starts with an id
        // that ends at the next quote. So {"results":[{"objectId":"a"},{"objectId":"b"}]} deletes
        // a and b, and an empty result deletes nothing.
        String rows = rest("GET", "classes/SystemConfig?keys=objectId", null);
        for (String part : rows.split("\"objectId\":\"")) {
            if (part.startsWith("{"))
                continue;
            rest("DELETE", "classes/SystemConfig/" + part.substring(0, part.indexOf('"')), null);
        }
        // fields is a JSON fragment of extra pairs, such as "Flag":1, written after AppName; since
        // every row was deleted first, this leaves a single row.
        if (fields != null)
            rest("POST", "classes/SystemConfig", "{\"AppName\":\"MonsterStunts\"," + fields + "}");
    }

    private TestSupport() {}
}
