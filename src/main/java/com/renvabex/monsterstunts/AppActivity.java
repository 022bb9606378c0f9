/*
 * Bridges the game's static calls to Android and the Parse backend. Callers invoke hasGSEx,
 * infoSet and infoGet with a numeric flag. Each call either posts a message code to handler2 or
 * reads a result field that a handler case filled in. Each handler case launches a background
 * Parse request, and its callback writes a status or value into a static field. The caller polls
 * that field later through another flag, typically reading 0 while pending, 1 or 2 on success and
 * negative codes on failure. onCreate must build handler2 before any of these static entry points
 * run, because they all post to it without checking.
 */
package com.renvabex.monsterstunts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.matomo.sdk.extra.TrackHelper;

/**
 * Keeps all game-facing state in static fields so the static entry points can reach it without an
 * instance. The handler callbacks, created in onCreate, read and write those same fields.
 */
public class AppActivity extends WrapperActivity {
    /**
     * Receives every numbered request, from static methods and from the permission and Parse
     * callbacks. It is created on the thread that runs onCreate, so all handler cases run there in
     * posting order.
     */
    private static Handler handler2;
    /**
     * Static reference to the created activity, used by openURL, which has no instance of its own
     * to start activities from.
     */
    private static Activity me;
    private static AntiFake antiAddiction;
    /**
     * Credentials set by infoSet flags 2 and 3 and read later by handler cases 11 and 12. A second
     * call before the handler runs replaces the pair the first call stored.
     */
    private static String regName = "";
    private static String regPwd = "";
    /**
     * Level and score passed through hasGSEx flag 4 to the beatPercent cloud call in handler case
     * 3.
     */
    private static int saveLevel;
    private static int saveScore;
    private static int beatBig;
    private static int beatAll;
    /**
     * Percentage result of the beatPercent cloud call. It is reset to 0 when flag 4 starts a
     * request and stays 0 if the call fails.
     */
    private static int beatPercent;
    /**
     * 1 when isGMSInstalled reported true in onCreate, else 0; returned by hasGSEx flag 0.
     */
    private static int gsCode;
    private static int gsTmp;
    /**
     * Status of the last sign-up or log-in. 0 means pending, 1 means signed up, 2 means logged in,
     * and -1 means failed. Read through hasGSEx flag 22.
     */
    private static int regResult;
    /**
     * One slot per level, indexed by level minus 1. A slot becomes 1 once the current user's
     * champion record for that level is saved (case 5) or found on the server (case 7).
     */
    private static int[] championShatterFlag = new int[256];
    /**
     * Tracking arguments staged by trackScreen and trackEvent. They are read only when handler
     * cases 102 and 103 run.
     */
    private static String trackTitle, trackScreen, trackCategory, trackName, trackAction;
    private static float trackValue;

    private static int infoLoadLevel;
    private static int infoLoadScore;
    /**
     * Load status for handler case 6. 0 means pending, 1 means the file was written locally, -1
     * means connection failed, -2 means not found, and -3 covers any other error.
     */
    private static int infoLoadRet;
    private static int infoSaveLevel;
    private static int infoScore;
    /**
     * Upload status for handler case 5. 0 means pending, 1 means the file and record were both
     * saved, and -1 means any step failed.
     */
    private static int infoSaveRet;
    private static int infoSaveTruckIndex;
    private static int infoSaveWheelIndex;
    /**
     * 1 when the loaded champion record belongs to the current user, else 0. It is packed into the
     * hasGSEx flag 12 result.
     */
    private static int infoChampionFlag;
    private static int infoTruckIndex;
    private static int infoWheelIndex;
    /**
     * Held statically so the nested save callback in case 5 can attach the already-uploaded file
     * to the new record.
     */
    private static ParseFile infoFile;
    private static String toastStr = "";
    /**
     * Restore status for handler case 9: 0 pending, 1 success, -1 no record. hasGSEx flag 17
     * resets it to 0 after reading.
     */
    private static int gsrestoreRet;
    /**
     * Outgoing game-info slots filled one at a time by hasGSEx flag 18. Case 8 reads the first
     * 138: 64 product flags, wheel, truck, coins high part, coins low part, then 70 level scores.
     */
    private static int[] usSetInts = new int[1024];
    /**
     * Incoming game-info slots filled by handler case 9 in the same 138-slot layout as usSetInts.
     * Read one at a time through hasGSEx flag 20.
     */
    private static int[] usGetInts = new int[1024];

    private static Handler handler;
    /**
     * Stays null when onCreate returns early for a non-root task, which is why the lifecycle
     * methods check it before forwarding.
     */
    private ADManager admanager;
    private boolean isFocus = false;

    /**
     * Posts code 13 so the ad manager is initialised on handler2's thread with the configuration
     * fields inherited from WrapperActivity.
     */
    @Override
    protected void parseCallback() {
        AppActivity.handler2.sendEmptyMessage(13);
    }

    /**
     * Posts the same code 13 as parseCallback, but only once permissionAllowedCalled is set and
     * handler2 exists. A permission result arriving before onCreate built the handler is therefore
     * ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionAllowedCalled && null != AppActivity.handler2) {
            AppActivity.handler2.sendEmptyMessage(13);
        }
    }

    /**
     * Turns on automatic anonymous users so ParseUser.getCurrentUser returns a user even before
     * any sign-up. It then makes public read the default ACL for objects created afterwards; with
     * the second argument true, Parse also grants the current user access on each such object.
     */
    protected void setParseAcl()
    {
        ParseUser.enableAutomaticUser();

        ParseACL defaultACL = new ParseACL();
        // Enable public read access.
        defaultACL.setPublicReadAccess(true);
        ParseACL.setDefaultACL(defaultACL, true);
        // Saving the automatic user creates it on the server, so later queries filtering on "User"
        // have an object to match.
        ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * Stages the screen name and title, then posts code 102. The handler reads the fields when it
     * runs, so a second call made before then replaces these values for both messages.
     */
    protected static void trackScreen(String name, String title) {
        trackScreen = name;
        trackTitle = title;
        AppActivity.handler2.sendEmptyMessage(102);
    }

    /**
     * Stages an event in the shared track fields and posts code 103. Like trackScreen, the values
     * are only read when the message is handled.
     */
    protected static void trackEvent(String cat, String action, String name, float value) {
        trackCategory = cat;
        trackAction = action;
        trackName = name;
        trackValue = value;
        AppActivity.handler2.sendEmptyMessage(103);
    }

    /**
     * Order matters here: the super call and the ACL setup come before the task-root check. Only a
     * root task goes on to create the ad manager, both handlers and the AntiFake helper. The
     * method ends by recording a version screen view, which relies on handler2 already existing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        setParseAcl();
        AppActivity.me = this;
        Log.w("TASKACTIVITY", "AppActivity onCreate" + android.os.Process.myPid());
        // A non-root launch stops here with me set but admanager, handler2 and antiAddiction left
        // unassigned by this instance.
        if (false == isTaskRoot()) {
            Log.w("TASKACTIVITY", "AppActivity onCreate break");
            return;
        }

        admanager = new ADManager();
        checkIpRegion("MonsterStunts", "SystemConfig");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };

        // Computed once; later reads through hasGSEx flag 0 never re-check.
        gsCode = isGMSInstalled() ? 1 : 0;
        Log.w("", "gsCode = " + gsCode);

        // Dispatches the request codes posted by the static methods. Each Parse case starts a
        // background call and returns at once; results arrive later in callbacks that write the
        // static status fields.
        handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2: {
                        // Code 2: opens a system chooser with a plain-text share built from the
                        // share_content and app_name strings.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + "  '" + getString(R.string.app_name) + "'");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                    break;
                    case 3: {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("level", AppActivity.saveLevel);
                        params.put("devicetype", "Android");
                        params.put("score", AppActivity.saveScore);
                        // Code 3: asks the beatPercent cloud function for the fraction of Android
                        // players beaten at saveLevel with saveScore.
                        ParseCloud.callFunctionInBackground("beatPercent", params, new FunctionCallback<String>() {
                            public void done(String result, ParseException e) {
                                if (e == null) {
                                    // The result string is a fraction scaled to a percentage and
                                    // truncated, e.g. "0.734" gives 73.4 and is stored as 73. Any
                                    // error leaves the 0 set by hasGSEx flag 4.
                                    AppActivity.beatPercent = (int) (Float.parseFloat(result) * 100.0);
                                }
                            }
                        });
                    }
                    break;
                    case 4: {
                        // Code 4: logs out, and because automatic users are re-enabled just below,
                        // a fresh anonymous user takes over. That user is tagged with a
                        // device-derived UUID and saved.
                        ParseUser.logOut();
                        String deviceId = "None";
                        try {
                            final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                            final String tmDevice;
                            final String tmSerial;
                            final String androidId;

                            // Concatenating with "" turns a null id into the text "null", so
                            // hashCode below always has a string to work on.
                            tmDevice = "" + tm.getDeviceId();
                            tmSerial = "" + tm.getSimSerialNumber();
                            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                            // The UUID's high 64 bits come from the Android id hash, and the low
                            // bits combine the device id hash shifted left 32 with the SIM serial
                            // hash. If any lookup throws, deviceId stays "None".
                            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                            deviceId = deviceUuid.toString();

                        } catch (Exception ex) {
                            Log.e("Exception when getDeviceId", ex.toString());
                        }
                        ParseUser.enableAutomaticUser();

                        ParseACL defaultACL = new ParseACL();
                        // Enable public read access.
                        defaultACL.setPublicReadAccess(true);
                        ParseACL.setDefaultACL(defaultACL, true);
                        // The UUID stored here is what code 12 compares against at log-in, to tell
                        // a same-device login from a login on another device.
                        ParseUser user = ParseUser.getCurrentUser();
                        user.put("UUID", deviceId);
                        user.saveInBackground();

                        Toast.makeText(getApplicationContext(),
                                "Warning - You just log out or renew the game successfully!",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                    case 5: {
                        // Code 5: reads the local file TruckInfo_<infoSaveLevel>, uploads it, then
                        // saves an MSTruckInfo_v1 record that points to the upload. infoSaveRet
                        // moves from 0 to 1 only after both saves succeed.
                        String filename = "TruckInfo_" + Integer.toString(infoSaveLevel);
                        byte[] data = null;
                        try {
                            FileInputStream fis = openFileInput(filename);
                            // The buffer size comes from available() on the file stream, and a
                            // single read fills it.
                            data = new byte[fis.available()];
                            fis.read(data);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            infoSaveRet = -1;
                        }
                        // When reading fails, data stays null and nothing is uploaded; infoSaveRet
                        // was already set to -1 in the catch.
                        if (null != data) {
                            infoFile = new ParseFile(filename, data);
                            // The record is saved only inside this callback, so it never points at
                            // a file that failed to upload.
                            infoFile.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {

                                    if (e == null) {
                                        // Store the champion record pointing at the uploaded file
                                        ParseObject myTruckInfo = new ParseObject("MSTruckInfo_v1");
                                        myTruckInfo.put("Level", infoSaveLevel);
                                        myTruckInfo.put("Score", infoScore);
                                        myTruckInfo.put("TruckIndex", infoSaveTruckIndex);
                                        myTruckInfo.put("WheelIndex", infoSaveWheelIndex);
                                        myTruckInfo.put("DeviceType", "Android");
                                        ParseUser currentUser = ParseUser.getCurrentUser();
                                        myTruckInfo.put("User", currentUser);
                                        myTruckInfo.put("File", infoFile);
                                        myTruckInfo.saveInBackground(new SaveCallback() {
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    infoSaveRet = 1;
                                                    // Marks this level as holding the user's own
                                                    // champion record, so hasGSEx flag 14 reports it
                                                    // without another query.
                                                    championShatterFlag[infoSaveLevel - 1] = 1;
                                                } else
                                                    infoSaveRet = -1;
                                            }
                                        });
                                    } else {
                                        infoSaveRet = -1;
                                    }
                                }
                            }, new ProgressCallback() {
                                @Override
                                public void done(Integer savePercent) {
                                    Log.d("MSTruckInfo_v1", "savePercent=" + savePercent.toString());
                                }
                            });
                        }
                    }
                    break;
                    // Code 6: fetches all Android champion records for infoLoadLevel, highest
                    // score first. It then picks one to download into the local file for that
                    // level.
                    case 6: {
                        // Query for all champion stored information
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("MSTruckInfo_v1");
                        query.whereEqualTo("Level", infoLoadLevel);
                        query.whereEqualTo("DeviceType", "Android");
                        query.orderByDescending("Score");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> scoreList, ParseException e) {
                                ParseObject result = null;
                                if (e == null) {
                                    // find number of item
                                    int counter = 0;
                                    int totalSize = scoreList.size();
                                    // take the first record scoring below infoLoadScore, or the last one
                                    for (ParseObject finder : scoreList) {
                                        // Skips records scoring at or above infoLoadScore unless
                                        // the record is the last one. With scores [900, 700, 500]
                                        // and infoLoadScore 800, 900 is skipped and 700 is chosen.
                                        // With infoLoadScore 400, all are skipped until 500, the
                                        // last, is taken.
                                        if (finder.getInt("Score") >= infoLoadScore) {
                                            if (counter != (totalSize - 1)) {
                                                counter++;
                                                continue;
                                            }
                                            result = finder;
                                            break;
                                        }
                                        result = finder;
                                        break;
                                    }
                                }
                                // Do relevant handler
                                if (null == result) {
                                    Log.d("MSTruckInfo_v1", "The getFirst request failed.");
                                    // A null error with no result means the list came back empty,
                                    // which is reported like OBJECT_NOT_FOUND as -2.
                                    if (null == e) {
                                        infoLoadRet = -2;
                                    } else {
                                        switch (e.getCode()) {
                                            case ParseException.OBJECT_NOT_FOUND:
                                                infoLoadRet = -2;
                                                break;
                                            case ParseException.CONNECTION_FAILED:
                                                infoLoadRet = -1;
                                                break;
                                            default:
                                                infoLoadRet = -3;
                                                break;
                                        }
                                    }
                                } else {
                                    infoTruckIndex = result.getInt("TruckIndex");
                                    infoWheelIndex = result.getInt("WheelIndex");
                                    // infoChampionFlag starts at 0 and becomes 1 only when the
                                    // record's User and the current user both have object ids and
                                    // those ids are equal.
                                    infoChampionFlag = 0;
                                    ParseUser thisUser = (ParseUser) result.get("User");
                                    ParseUser currentUser = ParseUser.getCurrentUser();
                                    if (null != thisUser && null != currentUser) {
                                        String thisUserId = thisUser.getObjectId();
                                        String currentUserId = currentUser.getObjectId();
                                        if (null != thisUserId && null != currentUserId && thisUserId.equals(currentUserId))
                                            infoChampionFlag = 1;
                                    }
                                    // The truck and wheel indices and the champion flag are
                                    // already set here, before the download completes. infoLoadRet
                                    // stays 0 until the data callback below finishes.
                                    ParseFile thisFile = (ParseFile) result.get("File");

                                    thisFile.getDataInBackground(new GetDataCallback() {
                                        public void done(byte[] data, ParseException e) {
                                            if (e == null) {
                                                Log.d("MSTruckInfo_v1", "get file succ!");
                                                // The download overwrites the same TruckInfo_<level>
                                                // name that code 5 uploads from, in private app
                                                // storage.
                                                String fileName = "TruckInfo_" + Integer.toString(infoLoadLevel);
                                                try {
                                                    FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                                                    fos.write(data);
                                                    fos.close();
                                                    infoLoadRet = 1;
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    infoLoadRet = -3;
                                                }
                                            } else {
                                                Log.d("MSTruckInfo_v1", "get file failed!");
                                                // Download errors map to the same -1/-2/-3 codes as
                                                // the query errors above.
                                                switch (e.getCode()) {
                                                    case ParseException.OBJECT_NOT_FOUND:
                                                        infoLoadRet = -2;
                                                        break;
                                                    case ParseException.CONNECTION_FAILED:
                                                        infoLoadRet = -1;
                                                        break;
                                                    default:
                                                        infoLoadRet = -3;
                                                        break;
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    }
                    break;
                    // Code 7: loads the level numbers of every Android champion record owned by
                    // the current user and sets the matching championShatterFlag slots. Existing
                    // flags are never cleared here.
                    case 7: {
                        // Check current account
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        // Create the query
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("MSTruckInfo_v1");
                        query.include("User");
                        query.whereEqualTo("DeviceType", "Android");
                        query.whereEqualTo("User", currentUser);
                        // Only Level and Score are fetched, since the callback needs just the
                        // level.
                        query.selectKeys(Arrays.asList("Level", "Score"));

                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> avGames, ParseException e) {
                                if (e != null) {
                                    Log.d("MSTruckInfo_v1", "retrieve champion shatter failed!");
                                } else {
                                    for (ParseObject g : avGames) {
                                        int thisLevel = g.getInt("Level");
                                        // Levels of 256 or more are ignored, since the flag array
                                        // holds 256 slots.
                                        if( thisLevel < 256 )
                                            championShatterFlag[thisLevel-1] = 1;
                                    }
                                    Log.d("MSTruckInfo_v1", "retrieve champion shatter successfully!");
                                }
                            }
                        });
                    }
                    break;
                    // Code 8: uploads the usSetInts snapshot as the user's MSGameInfo record. It
                    // updates the first existing record, or creates one when the query reports
                    // OBJECT_NOT_FOUND.
                    case 8: {
                        // Check current account
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        // Create the query
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("MSGameInfo");
                        query.include("User");
                        query.whereEqualTo("DeviceType", "Android");
                        query.whereEqualTo("User", currentUser);
                        // get the first one of information
                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject result, ParseException e) {
                                // A new record is created only for OBJECT_NOT_FOUND; any other
                                // failure just logs.
                                if (result == null) {
                                    Log.d("MSGameInfo", "The getFirst request failed.");
                                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                        ParseObject gameInfo = new ParseObject("MSGameInfo");
                                        // layout: 64 product flags, wheel, truck, coins / 10000, coins % 10000, 70 level scores
                                        ArrayList usSetIntsAry = new ArrayList();
                                        // Reads usSetInts in order: indices 0–63 are product
                                        // flags, 64 wheel, 65 truck, 66 and 67 coins, and 68–137
                                        // the 70 level scores.
                                        int tmp, index = 0;
                                        for (tmp = 0; tmp < 64; tmp++) {
                                            usSetIntsAry.add(usSetInts[index++]);
                                        }
                                        int wheelIndex = usSetInts[index++];
                                        int truckIndex = usSetInts[index++];
                                        // Coins arrive split in two slots and are rebuilt as high
                                        // * 10000 + low, e.g. slots 12 and 3456 give 123456.
                                        int coins = usSetInts[index++] * 10000;
                                        coins += usSetInts[index++];
                                        ArrayList usScoreAry = new ArrayList();
                                        for (tmp = 0; tmp < 70; tmp++)
                                            usScoreAry.add(usSetInts[index++]);

                                        // save the result
                                        gameInfo.put("DeviceType", "Android");
                                        ParseUser currentUser = ParseUser.getCurrentUser();
                                        gameInfo.put("User", currentUser);
                                        gameInfo.put("Scores", usScoreAry);
                                        gameInfo.put("WheelIndex", wheelIndex);
                                        gameInfo.put("TruckIndex", truckIndex);
                                        gameInfo.put("Coins", coins);
                                        gameInfo.put("GetProducts", usSetIntsAry);
                                        gameInfo.saveInBackground(new SaveCallback() {
                                            public void done(ParseException e) {
                                                Log.d("MSGameInfo", e == null ? "Save game info succ!" : "Save game info failed.");
                                            }
                                        });
                                    }
                                } else {
                                    // The existing record is updated with the same 138-slot
                                    // layout. DeviceType and User are already on it, so only the
                                    // game fields are rewritten.
                                    ArrayList usSetIntsAry = new ArrayList();
                                    int tmp, index = 0;
                                    for (tmp = 0; tmp < 64; tmp++) {
                                        usSetIntsAry.add(usSetInts[index++]);
                                    }
                                    int wheelIndex = usSetInts[index++];
                                    int truckIndex = usSetInts[index++];
                                    int coins = usSetInts[index++] * 10000;
                                    coins += usSetInts[index++];
                                    ArrayList usScoreAry = new ArrayList();
                                    for (tmp = 0; tmp < 70; tmp++)
                                        usScoreAry.add(usSetInts[index++]);

                                    // save the result
                                    result.put("Scores", usScoreAry);
                                    result.put("WheelIndex", wheelIndex);
                                    result.put("TruckIndex", truckIndex);
                                    result.put("Coins", coins);
                                    result.put("GetProducts", usSetIntsAry);
                                    result.saveInBackground(new SaveCallback() {
                                        public void done(ParseException e) {
                                            Log.d("MSGameInfo", e == null ? "Save game info succ!" : "Save game info failed.");
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                    // Code 9: reads the user's first MSGameInfo record back into usGetInts in the
                    // layout code 8 writes. gsrestoreRet becomes 1 on success or -1 when no record
                    // comes back.
                    case 9: {
                        // Check current account
                        ParseUser currentUser = ParseUser.getCurrentUser();
                        // Create the query
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("MSGameInfo");
                        query.include("User");
                        query.whereEqualTo("DeviceType", "Android");
                        query.whereEqualTo("User", currentUser);
                        // get the first one of information
                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject result, ParseException e) {
                                if (result == null) {
                                    gsrestoreRet = -1;
                                    Log.d("MSGameInfo", "The getFirst restore failed.");
                                } else {
                                    // get the retrieve result
                                    ArrayList products = (ArrayList) result.get("GetProducts");
                                    int wheelIndex = result.getInt("WheelIndex");
                                    int truckIndex = result.getInt("TruckIndex");
                                    int coins = result.getInt("Coins");
                                    ArrayList scores = (ArrayList) result.get("Scores");
                                    // save result
                                    int tmp;
                                    int index = 0;
                                    for (tmp = 0; tmp < 64; tmp++) {
                                        // Expects at least 64 product entries and 70 score
                                        // entries, the counts code 8 always stores.
                                        usGetInts[index++] = (Integer) products.get(tmp);
                                    }
                                    usGetInts[index++] = wheelIndex;
                                    usGetInts[index++] = truckIndex;
                                    // Coins are split back into two slots, e.g. 123456 gives 12
                                    // and 3456, matching the rebuild in code 8.
                                    usGetInts[index++] = (coins / 10000);
                                    usGetInts[index++] = (coins % 10000);
                                    for (tmp = 0; tmp < 70; tmp++) {
                                        usGetInts[index++] = (Integer) scores.get(tmp);
                                    }

                                    gsrestoreRet = 1;
                                    Log.d("MSGameInfo", "restore game info succ!");
                                }
                            }
                        });
                    }
                    break;
                    // Code 10: shows the text carried in msg.obj, which infoSet flag 1 supplies.
                    case 10:
                        Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    // Code 11: signs up the current anonymous user under regName/regPwd, but only
                    // if no user already has that name. regResult becomes 1 on success or -1 on
                    // any failure.
                    case 11: {
                        // Check if exist such account
                        ParseQuery<ParseUser> query2 = ParseUser.getQuery();
                        // Taking the first user with this name decides availability;
                        // OBJECT_NOT_FOUND from this lookup is the only path that proceeds to
                        // sign-up.
                        query2.whereEqualTo("username", AppActivity.regName);
                        query2.getFirstInBackground(new GetCallback<ParseUser>() {
                            public void done(ParseUser user, ParseException e) {
                                if (null != user) {
                                    AppActivity.regResult = -1;
                                    Log.d("User", "Username existed.");
                                    Toast.makeText(getApplicationContext(), "Error - Sign up failed! Name available or network error!", Toast.LENGTH_LONG).show();
                                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    Log.d("User", "Username not exist.");
                                    // The current user is renamed and signed up in place rather
                                    // than replaced, so data already tied to this anonymous user
                                    // stays with it.
                                    ParseUser currentUser = ParseUser.getCurrentUser();
                                    currentUser.setUsername(AppActivity.regName);
                                    currentUser.setPassword(AppActivity.regPwd);
                                    currentUser.signUpInBackground(new SignUpCallback() {
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Log.d("User", "sign up succ.");
                                                Toast.makeText(getApplicationContext(), "Welcome - Congratulations! You log in successfully!", Toast.LENGTH_LONG).show();
                                                AppActivity.regResult = 1;
                                            } else {
                                                Log.d("User", "sign up failed.");
                                                Toast.makeText(getApplicationContext(), "Error - Sign up failed! Name available or network error!", Toast.LENGTH_LONG).show();
                                                AppActivity.regResult = -1;
                                            }
                                        }
                                    });
                                } else {
                                    AppActivity.regResult = -1;
                                    Log.d("User", "do not know username info.");
                                    Toast.makeText(getApplicationContext(), "Error - Sign up failed! Name available or network error!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    break;
                    case 12:
                        // Code 12: logs in with regName/regPwd. Success sets regResult to 2, while
                        // invalid credentials and other errors both set -1 with different toasts.
                        ParseUser.logInInBackground(AppActivity.regName, AppActivity.regPwd, new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                if (e == null && user != null) {
                                    Log.d("User", "login successfully");
                                    String deviceId = "None";
                                    try {
                                        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                                        final String tmDevice;
                                        final String tmSerial;
                                        final String androidId;

                                        tmDevice = "" + tm.getDeviceId();
                                        tmSerial = "" + tm.getSimSerialNumber();
                                        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                                        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                                        deviceId = deviceUuid.toString();

                                    } catch (Exception ex) {
                                        Log.e("Exception when getDeviceId", ex.toString());
                                    }
                                    // Rebuilds the same device UUID as code 4 and compares it with
                                    // the one stored on the account. Any mismatch, including a
                                    // missing stored UUID, shows the multiple-devices warning, but
                                    // the login still counts as successful.
                                    String deviceId2 = user.getString("UUID");
                                    if (null != deviceId && null != deviceId2 && deviceId.equals(deviceId2))
                                        Toast.makeText(getApplicationContext(), "Welcome - Congratulations! You log in successfully!", Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getApplicationContext(), "Warning - You just log in the same account with multiple devices!", Toast.LENGTH_LONG).show();
                                    AppActivity.regResult = 2;
                                } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    AppActivity.regResult = -1;
                                    Log.d("User", "username or password invalid");
                                    Toast.makeText(getApplicationContext(), "Error - Invalid username or password!", Toast.LENGTH_LONG).show();
                                } else {
                                    AppActivity.regResult = -1;
                                    Log.d("User", "what is wrong");
                                    Toast.makeText(getApplicationContext(), "Error - Log in failed!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                    // Code 13, posted by parseCallback and the permission result, initialises the
                    // ad manager.
                    case 13:
                        handleSystemConfig();
                        break;
                    // Codes 15 and 17 only clear gsTmp.
                    case 15:
                    case 17:
                        gsTmp = 0;
                        break;
                    // Code 101 shows the consent privacy options, posted by openURL when they are
                    // required.
                    case 101:
                        showUMPPrivacyOption();
                        break;
                    // Codes 102 and 103 send the staged tracking fields through the tracker held
                    // by the Application object.
                    case 102:
                        TrackHelper.track().screen(AppActivity.trackScreen).title(AppActivity.trackTitle).with(((Application) getApplication()).getTracker());
                        break;
                    case 103:
                        TrackHelper.track().event(AppActivity.trackCategory, AppActivity.trackAction).name(AppActivity.trackName).value(AppActivity.trackValue).with(((Application) getApplication()).getTracker());
                        break;
                    default:
                        break;
                }
            }
        };
        antiAddiction = new AntiFake();

        trackScreen("/ver" + getVersionName(), "AppActivity");
    }

    /**
     * Passes the configuration fields inherited from WrapperActivity to the ad manager. The two
     * zeros fill the positions between paraStr4 and paraInt3.
     */
    private void handleSystemConfig() {
        admanager.init(this, adIndex, paraStr1, paraStr2, paraStr3, paraStr4, 0, 0,
                paraInt3, paraInt4);
    }

    /**
     * Posts code 2 so the share chooser starts on handler2's thread.
     */
    public static void shareME() {
        handler2.sendEmptyMessage(2);
    }

    /**
     * Flags above 256 return 0; every other flag is forwarded to hasGSEx with x and y set to 0.
     */
    public static int hasGS(int flag) {
        if (flag > 256)
            return 0;
        else
            return hasGSEx(flag, 0, 0);
    }

    /**
     * Dispatches on flag. Some flags store x and y and post a request, returning 1 at once; others
     * read a result field a handler case filled in. Unknown flags return 1.
     */
    public static int hasGSEx(int flag, int x, int y) {
        int dwRet = 0;
        switch (flag) {
            case 0:
                dwRet = gsCode;
                break;
            case 4:
                // Stores the inputs for code 3 and clears beatPercent, so flag 5 reads 0 until the
                // cloud call answers.
                AppActivity.saveLevel = x;
                AppActivity.saveScore = y;
                AppActivity.beatPercent = 0;
                AppActivity.handler2.sendEmptyMessage(3);
                dwRet = 1;
                break;
            case 5:
                // Negative values are clamped to 0.
                dwRet = AppActivity.beatPercent;
                if (dwRet <= 0)
                    dwRet = 0;
                break;
            case 6:
                AppActivity.handler2.sendEmptyMessage(4);
                dwRet = 1;
                break;
            case 7:
                {
                    // Flag 7 must follow flag 11, which stages the truck and wheel indices, so
                    // code 5 saves the record with the right indices. infoSaveRet is cleared so
                    // flag 8 reads 0 while the upload runs.
                    AppActivity.infoSaveLevel = x;
                    AppActivity.infoScore = y;
                    AppActivity.infoSaveRet = 0;
                    AppActivity.handler2.sendEmptyMessage(5);
                    dwRet = 1;
                }
                break;
            case 8:
                // Polled after flag 7: 0 pending, 1 saved, -1 failed.
                dwRet = AppActivity.infoSaveRet;
                break;
            case 9:
                // Starts code 6. Poll flag 10 for the status and read flag 12 for the packed
                // indices once it is 1.
                AppActivity.infoLoadLevel = x;
                AppActivity.infoLoadScore = y;
                AppActivity.infoLoadRet = 0;
                AppActivity.handler2.sendEmptyMessage(6);
                dwRet = 1;
                break;
            case 10:
                dwRet = AppActivity.infoLoadRet;
                break;
            case 11:
                // Only stages the indices; nothing is sent until flag 7.
                AppActivity.infoSaveTruckIndex = x;
                AppActivity.infoSaveWheelIndex = y;
                dwRet = 1;
                break;
            case 12:
                // Packs three values into one int, e.g. flag 1, truck 3, wheel 7 gives 10307. Each
                // part can be recovered by division only while both indices stay below 100.
                dwRet = AppActivity.infoChampionFlag * 10000 + AppActivity.infoTruckIndex * 100 + AppActivity.infoWheelIndex;
                break;
            case 13:
                AppActivity.handler2.sendEmptyMessage(7);
                dwRet = 1;
                break;
            case 14:
                // x is the level, starting at 1, so level 1 reads slot 0.
                dwRet = AppActivity.championShatterFlag[x - 1];
                break;
            case 15:
                AppActivity.handler2.sendEmptyMessage(8);
                dwRet = 1;
                break;
            case 16:
                // Clears the restore status before posting code 9, so flag 17 reads 0 until the
                // callback runs.
                AppActivity.gsrestoreRet = 0;
                AppActivity.handler2.sendEmptyMessage(9);
                dwRet = 1;
                break;
            case 17:
                // Returns the restore status once and resets it to 0, so a later poll won't see
                // the same success again.
                dwRet = AppActivity.gsrestoreRet;
                AppActivity.gsrestoreRet = 0;
                break;
            case 18:
                // Writes one outgoing slot. Indices of 1024 or more are skipped, but the call
                // still returns 1.
                if (x < 1024)
                    usSetInts[x] = y;
                dwRet = 1;
                break;
            case 19:
                dwRet = 1;
                break;
            case 20:
                // Reads incoming slot y. Out-of-range indices return 1 instead of a slot value.
                if (y < 1024)
                    dwRet = usGetInts[y];
                else
                    dwRet = 1;
                break;
            // dwRet keeps its initial 0 when the current user exists and is not linked as
            // anonymous.
            case 21:
                // 1 while the player is anonymous or not logged in
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) || null == ParseUser.getCurrentUser())
                    dwRet = 1;
                break;
            case 22:
                // Polled after infoSet flags 2 or 3, as described on regResult.
                dwRet = AppActivity.regResult;
                break;
            case 51:
                // Flags 51 and 52 turn the AntiFake results into 1 or 0.
                dwRet = AppActivity.antiAddiction.passAnti() ? 1 : 0;
                break;
            case 52:
                dwRet = AppActivity.antiAddiction.onBackPressed() ? 1 : 0;
                break;
            default:
                // Any flag not listed, including 19, reports 1.
                dwRet = 1;
                break;
        }
        return dwRet;
    }

    /**
     * Takes two strings for a toast or for credentials and always returns 1. Flags other than 1–3
     * do nothing.
     */
    public static int infoSet(int flag, String x, String y) {
        int dwRet = 1;
        switch (flag) {
            case 1:
                // Joins the two strings as "x - y" and sends them as the message object for code
                // 10.
                AppActivity.toastStr = x + " - " + y;
                AppActivity.handler2.obtainMessage(10, AppActivity.toastStr).sendToTarget();
                break;
            case 2:
                // Flag 2 stages credentials and starts the sign-up in code 11. regResult is
                // cleared so flag 22 reads 0 until it finishes.
                AppActivity.regName = x;
                AppActivity.regPwd = y;
                AppActivity.regResult = 0;
                AppActivity.handler2.sendEmptyMessage(11);
                break;
            // Flag 3 stages the same credential fields but starts the log-in in code 12.
            case 3:
                AppActivity.regName = x;
                AppActivity.regPwd = y;
                AppActivity.regResult = 0;
                AppActivity.handler2.sendEmptyMessage(12);
                break;
        }
        return dwRet;
    }

    /**
     * Flag 1 returns the current user's username; any other flag returns the fixed string "hello".
     */
    public static String infoGet(int flag) {
        String ret = "hello";
        switch (flag) {
            case 1:
                ParseUser currentUser = ParseUser.getCurrentUser();
                ret = currentUser.getUsername();
                break;
        }
        return ret;
    }

    /**
     * Forwards lifecycle events to the ad manager when one exists, before handing off to the
     * superclass.
     */
    @Override
    public void onDestroy() {
        if (admanager != null)
            admanager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (admanager != null)
            admanager.onPause();
        super.onPause();
    }

    /**
     * Forwards every activity result to the AntiFake helper after the superclass handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        antiAddiction.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        if (admanager != null)
            admanager.onResume();
        super.onResume();
    }

    /**
     * Two keys get special handling before anything is opened: the nearme key goes to AntiFake and
     * the privacy key may show consent options. Any other string is opened as a URI through a VIEW
     * intent started from the static activity.
     */
    public static void openURL(String uri) {
        // Hands off to the AntiFake helper with argument 1 and opens nothing.
        if( uri.equals("exurl_nearme_more") ) {
            antiAddiction.commonCall(1);
            return;
        } else if( uri.equals("exurl_privacypolicy") ) {
            // When consent privacy options are required, they are shown instead of the policy
            // page.
            if( isPrivacyOptionsRequired ) {
                handler2.sendEmptyMessage(101);
                return;
            }
            // Otherwise the privacy key is replaced with the fixed policy page address.
            uri = "http://www.publisher.example/privacypolicy.html";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        try {
            me.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("http://www.publisher.example"));
            me.startActivity(intent);
        }
    }
}
