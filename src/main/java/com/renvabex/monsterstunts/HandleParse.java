/*
 * Bridges integer-coded game requests to a Parse backend. parseJNI and infoSet take numeric action
 * codes, post the matching Parse work to a handler on the main looper, and return at once. Each
 * asynchronous operation reports through the Callback interface. The callbacks built in parseJNI
 * and infoSet store results in static fields such as beatPercent, infoLoadRet, gsrestoreRet and
 * regResult, which the caller later polls with separate action codes. Game-state arrays move
 * through usSetInts and usGetInts, and truck replay files are cached in app-private files. init
 * must run first, because toasts and file access use the saved Context.
 */
package com.renvabex.monsterstunts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.os.HandlerCompat;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every caller shares one set of pending results; issuing a second request
 * of the same kind resets and then overwrites the same status field.
 */
public class HandleParse {
    /**
     * Logged by init.
     */
    private static final String VER = "0.0.6";
    private static final String TAG = "HandleParse";
    /**
     * Default table names for truck replay records and per-user game state. IS_SETCOL replaces
     * both, and each posted request reads the field when it runs.
     */
    private static String collectionInfo = "MSTruckInfo_v1";
    private static String collectionState = "MSGameInfo";
    /**
     * Last beat percentage from the beatPercent cloud function; GS_SAVESCORE resets it to 0 and
     * GS_GETBEATPER reads it.
     */
    private static int beatPercent = 0;
    /**
     * Status of the last truck-info upload, polled by GS_GETSAVEINFO: 0 while pending, 1 on
     * success, -1 on failure.
     */
    private static int infoSaveRet = 0;
    /**
     * Status of the last truck-info download: 0 pending, 1 success, -1 connection failure, -2
     * nothing found, -3 other failure.
     */
    private static int infoLoadRet = 0;
    /**
     * Truck, wheel and ownership flag of the last downloaded record, which GS_GETTW packs into one
     * int.
     */
    private static int infoTruckIndex = 0;
    private static int infoWheelIndex = 0;
    private static int infoChampionFlag = 0;
    /**
     * Truck and wheel indices staged by GS_SETTW and sent with the next GS_SAVEINFO upload,
     * because parseJNI's two int parameters are already taken by level and score.
     */
    private static int infoSaveTruckIndex = 0;
    private static int infoSaveWheelIndex = 0;
    /**
     * One flag per level at index level-1, set to 1 when the current user has a truck record for
     * that level; GS_CHAMUPDATE fills it and GS_CHAMCHECK reads it.
     */
    private static int[] championShatterFlag = new int[256];
    /**
     * Restore status shared by GS_GSRESTORE and GS_GSRESTORE_SIMPLE; GS_GSCHECK returns it and
     * clears it.
     */
    private static int gsrestoreRet = 0;
    /**
     * Outgoing game-state buffer, written one slot at a time by GS_SETINT and uploaded whole by
     * the backup actions.
     */
    private static int[] usSetInts = new int[1024];
    /**
     * Incoming game-state buffer, filled by the restore actions and read one slot at a time by
     * GS_GETINT.
     */
    private static int[] usGetInts = new int[1024];
    /**
     * Status shared by register, login and account deletion: 0 pending, 1 or 2 success, -1
     * failure; polled by GS_REGLOGINRET.
     */
    private static int regResult = 0;
    private static String toastStr = "";
    private static Context context = null;
    /**
     * Async handler on the main looper. Every posted request runs on the main thread, where the
     * toasts are shown, while parseJNI and infoSet return without waiting.
     */
    private static final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());

    /**
     * Single completion hook for all asynchronous operations here. Every call in this class passes
     * a non-null outInfo, an empty array when there is no extra data.
     */
    public interface Callback {
        // result: positive on success, zero or negative on failure.
        void done(int result, int[] outInfo);
    }

    /**
     * Stores the application context rather than the argument itself, so the static field does not
     * hold a passed Activity. Must run before anything that shows a toast or touches files.
     */
    public static void init(Context context) {
        Log.w(TAG , "version:"+VER);
        HandleParse.context = context.getApplicationContext();
    }

    /**
     * Returns 1 when the current user is linked as anonymous or there is no current user, and 0
     * for a signed-in user; GS_REGANONY hands this value to the caller.
     */
    protected static int isAnonymous() {
        ParseUser user = ParseUser.getCurrentUser();
        if (ParseAnonymousUtils.isLinked(user)) {
            return 1;
        }

        // If current user is not null, it must be a signin user.
        if (ParseUser.getCurrentUser() != null) {
            return 0;
        }

        return 1;
    }

    /**
     * Backs infoGet(IG_USER) and expects a current user to exist.
     */
    protected static String getUserName() {
        ParseUser user = ParseUser.getCurrentUser();
        return user.getUsername();
    }

    /**
     * Enables automatic anonymous users so getCurrentUser yields a user before any login. Sets a
     * default ACL that is publicly readable, with access for the current user, then persists that
     * user in the background.
     */
    protected static void setParseAcl() {
        ParseUser.enableAutomaticUser();
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        ParseACL.setDefaultACL(acl, true);
        ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * Asks the beatPercent cloud function how the score compares for this level and reports the
     * returned fraction as a whole percentage. For example "0.5" becomes 50, and "0.734" becomes
     * 73 because the int cast truncates. A cloud error reports 0.
     */
    protected static void saveLevelScore(int saveLevel, int saveScore, Callback callback)
    {
        Log.d(TAG, "saveLevelScore saveLevel= "+saveLevel+" saveScore= "+saveScore);
        Map<String, Object> params = new HashMap<>();
        params.put("level", saveLevel);
        params.put("devicetype", "Android");
        params.put("score", saveScore);
        ParseCloud.callFunctionInBackground("beatPercent", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                if (e == null) {
                    float val = Float.parseFloat(object);
                    int beatper = (int) (val*100.0);
                    callback.done(beatper, new int[0]);
                }
                else
                    callback.done(0, new int[0]);
            }
        });
    }

    /**
     * Logs out, then reruns setParseAcl so a fresh automatic user replaces the signed-in one
     * before the toast is shown.
     */
    protected static void logOff()
    {
        Log.d(TAG, "Log off!");
        ParseUser.logOut();
        setParseAcl();
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.WARN_LOGOUT_RENEW_MSG), Toast.LENGTH_LONG).show();
    }

    /**
     * Uploads the locally stored replay file for a level, then saves a record that points to it
     * together with score, truck and wheel. The callback gets 1 only after both saves succeed, and
     * -1 if the file upload or record save fails.
     */
    protected static void saveTruckInfo(String saveTable, int saveLevel, int saveScore, int saveTruckIndex, int saveWheelIndex, Callback callback)
    {
        ParseFile infoFile;
        byte[] data = null;
        // Same name that loadTruckInfo writes to, e.g. level 7 gives TruckInfo_7, so a downloaded
        // record replaces the local file for that level.
        String fileName = "TruckInfo_" + Integer.toString(saveLevel);
        FileInputStream in;
        try {
            in = context.openFileInput(fileName);

            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (Exception e) {
            // A missing file fails at openFileInput and leaves data null, so only this -1 report
            // is made and no upload starts.
            e.printStackTrace();
            callback.done(-1, new int[0]);
        }

        if (data != null) {
            infoFile = new ParseFile(fileName, data);
            infoFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // The record is created only inside this success branch, so a saved record
                    // refers to a file that finished uploading.
                    if (e == null) {
                        ParseObject saveObject = new ParseObject(saveTable);
                        saveObject.put("Level", saveLevel);
                        saveObject.put("Score", saveScore);
                        saveObject.put("TruckIndex", saveTruckIndex);
                        saveObject.put("WheelIndex", saveWheelIndex);
                        saveObject.put("DeviceType", "Android");
                        // Links the record to the current user, possibly an automatic anonymous
                        // one; loadTruckInfo compares against this field and getChampionInfo
                        // filters on it.
                        saveObject.put("User", ParseUser.getCurrentUser());

                        saveObject.put("File", infoFile);

                        saveObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    callback.done(1, new int[0]);
                                } else {
                                    callback.done(-1, new int[0]);
                                }
                            }
                        });
                    } else {
                        callback.done(-1, new int[0]);
                    }
                }
            },
                    new ProgressCallback() {
                        @Override
                        public void done(Integer percentDone) {
                            Log.d(TAG, "savePercent=" + percentDone.toString());
                        }
                    });
        }
    }

    /**
     * Finds the Android records for a level, ordered by descending score, and picks one relative
     * to maxScore. Reports its truck, its wheel and whether it belongs to the current user, then
     * caches its file locally as TruckInfo_<level>.
     */
    protected static void loadTruckInfo(String readTable, int level, int maxScore, Callback callback)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(readTable);
        query.whereEqualTo("Level", level);
        query.whereEqualTo("DeviceType", "Android");
        query.orderByDescending("Score");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                ParseObject selObject = null;
                if (e == null) {
                    // The list runs from high to low, so entries at or above maxScore come first
                    // and the first entry below it is taken; if none is below, the last and lowest
                    // entry is taken. Example: scores 900, 700, 500 with maxScore 800 select 700;
                    // with maxScore 400 the walk reaches index 2 = size-1 and selects 500.
                    Iterator<ParseObject> iterator = scoreList.iterator();
                    int size = scoreList.size();
                    int index = 0;
                    while (iterator.hasNext()) {
                        ParseObject object = iterator.next();
                        int score = object.getInt("Score");
                        if (score >= maxScore) {
                            // index is advanced only for entries at or above maxScore, which by
                            // the sort order are exactly the entries visited so far, so it equals
                            // the current entry's position.
                            if (index == size-1)
                                selObject = object;
                            else
                                index ++;
                        }
                        else {
                            selObject = object;
                            break;
                        }
                    }
                }
                // An empty result with no error ends here with -2. A query error maps to -1 for
                // connection failure, -2 for not found, and -3 otherwise.
                if (selObject == null) {
                    Log.d(TAG, "The getFirst request failed.");
                    int reason = -2;
                    if (e!= null)
                    {
                        switch (e.getCode()) {
                            case ParseException.OBJECT_NOT_FOUND:
                                reason = -2;
                                break;
                            case ParseException.CONNECTION_FAILED:
                                reason = -1;
                                break;
                            default:
                                reason = -3;
                                break;
                        }
                    }
                    callback.done(reason, new int[0]);
                    return;
                }

                // Slot 2 is the ownership flag: 1 only when the record's user and the current user
                // have equal, non-null object ids.
                int retIntInfo[] = {0, 0, 0};
                retIntInfo[0] = selObject.getInt("TruckIndex");
                retIntInfo[1] = selObject.getInt("WheelIndex");
                retIntInfo[2] = 0;

                ParseUser findUser = (ParseUser) selObject.get("User");
                ParseUser curUser = ParseUser.getCurrentUser();
                if (findUser != null && curUser != null) {
                    String findId = findUser.getObjectId();
                    String curId = curUser.getObjectId();
                    if (findId != null && curId != null && findId.equals(curId))
                    {
                        retIntInfo[2] = 1;
                    }
                }

                // The callback fires only after the file is downloaded and written, so a success
                // status means the local file is ready for the game to read.
                ParseFile getFile = (ParseFile) selObject.get("File");
                getFile.getDataInBackground(new GetDataCallback() {
                    public void done(byte[] data, ParseException e) {

                        if (e == null) {
                            Log.d(TAG, "get file succ!");

                            FileOutputStream out;
                            String fileName = "TruckInfo_" + Integer.toString(level);

                            // Cache the downloaded truck info locally
                            try {
                                out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                try {
                                    out.write(data);
                                } finally {
                                    out.close();
                                }
                                callback.done(1, retIntInfo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // retIntInfo is passed on failure as well, so the caller still
                                // gets the selected record's truck and wheel.
                                callback.done(-3, retIntInfo);
                            }
                        } else {
                            Log.d(TAG, "get file failed!");
                            int reason = -3;
                            // Same error mapping as the query above, except that the default stays
                            // -3.
                            switch (e.getCode()) {
                                case ParseException.OBJECT_NOT_FOUND:
                                    reason = -2;
                                    break;
                                case ParseException.CONNECTION_FAILED:
                                    reason = -1;
                                    break;
                                default:
                                    break;
                            }

                            // something went wrong
                            callback.done(reason, retIntInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks each level for which the current user has an Android record in the table; only Level
     * and Score are requested from the server.
     */
    protected static void getChampionInfo(String table, Callback callback)
    {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.include("User");
        query.whereEqualTo("DeviceType", "Android");
        query.whereEqualTo("User", user);
        query.selectKeys(Arrays.asList("Level", "Score"));

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> scoreList, ParseException e) {
                int championInfo[] = new int[256];

                if (e != null)
                {
                    Log.d(TAG, "retrieve champion shatter failed!");
                    // The error case still hands over the all-zero array, and GS_CHAMUPDATE copies
                    // it without checking the status, which clears every flag.
                    callback.done(-1, championInfo);
                    return;
                }

                for (ParseObject object : scoreList)
                {
                    int level = object.getInt("Level");

                    // Levels outside 1..256 are skipped so that index level-1 stays in range;
                    // repeated records for one level just set the same flag again.
                    if (level >= 1 && level <= championInfo.length)
                        championInfo[level-1] = 1;
                }

                Log.d(TAG, "retrieve champion shatter successfully!");
                callback.done(1, championInfo);
            }
        });

    }

    /**
     * Packs a fixed 138-int layout into one record per user: slots 0-63 products, 64 wheel, 65
     * truck, 66-67 coins as high and low base-10000 parts, and 68-137 scores. Updates the user's
     * existing Android record, or creates one when the lookup finds none. Outcomes are only logged
     * and never reported back.
     */
    protected static void saveGameState(String table, int[] setInts)
    {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.include("User");
        query.whereEqualTo("DeviceType", "Android");
        query.whereEqualTo("User", user);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject scoreGame, ParseException e) {
                if (scoreGame == null) {
                    Log.d(TAG, "The getFirst request failed.");
                    // Only a not-found error creates a new record; any other lookup error leaves
                    // the server unchanged.
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // First time save.
                        ParseObject saveObject = new ParseObject(table);

                        List<Integer> getProducts = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < 64; i++)
                            getProducts.add(setInts[index++]);
                        int wheelIndex = setInts[index++];
                        int truckIndex = setInts[index++];
                        // Coins are rebuilt from two slots, e.g. 12 and 3456 give 12*10000+3456 =
                        // 123456; loadGameState splits them the same way.
                        int coins = 10000*setInts[index++];
                        coins += setInts[index++];
                        List<Integer> scoreList= new ArrayList<>();
                        for (int i = 0; i < 70; i++)
                            scoreList.add(setInts[index++]);

                        saveObject.put("DeviceType", "Android");
                        saveObject.put("User", ParseUser.getCurrentUser());
                        saveObject.put("Scores", scoreList);
                        saveObject.put("WheelIndex", wheelIndex);
                        saveObject.put("TruckIndex", truckIndex);
                        saveObject.put("Coins", coins);
                        saveObject.put("GetProducts", getProducts);
                        saveObject.saveInBackground(saveException ->
                                Log.d(TAG, saveException == null ? "Save game info succ!" : "Save game info failed."));
                    }
                } else {
                    List<Integer> getProducts = new ArrayList<>();
                    int index = 0;
                    for (int i = 0; i < 64; i++)
                        getProducts.add(setInts[index++]);
                    int wheelIndex = setInts[index++];
                    int truckIndex = setInts[index++];
                    int coins = 10000 * setInts[index++];
                    coins += setInts[index++];
                    List<Integer> scoreList = new ArrayList<>();
                    for (int i = 0; i < 70; i++)
                        scoreList.add(setInts[index++]);

                    scoreGame.put("Scores", scoreList);
                    scoreGame.put("WheelIndex", wheelIndex);
                    scoreGame.put("TruckIndex", truckIndex);
                    scoreGame.put("Coins", coins);
                    scoreGame.put("GetProducts", getProducts);
                    scoreGame.saveInBackground(saveException ->
                            Log.d(TAG, saveException == null ? "Save game info succ!" : "Save game info failed."));
                }
            }
        });
    }

    /**
     * Reads the user's record back into the same 138-int layout that saveGameState writes, leaving
     * the rest of the 1024-int array at zero. A failed lookup reports -1 with an all-zero array.
     */
    protected static void loadGameState(String table, Callback callback)
    {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.include("User");
        query.whereEqualTo("DeviceType", "Android");
        query.whereEqualTo("User", user);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            // The buffer and cursor are fields of this callback instance, so each restore request
            // starts from a fresh zeroed array at index 0.
            int[] ints = new int[1024];
            int index = 0;

            public void done(ParseObject scoreGame, ParseException e) {
                if (scoreGame == null) {
                    Log.d(TAG, "The getFirst restore failed.");
                    callback.done(-1, ints);
                } else {
                    // The stored lists must hold at least 64 products and 70 scores, as
                    // saveGameState writes them.
                    List<Integer> products = (List<Integer>)scoreGame.get("GetProducts");
                    int wheelIndex = scoreGame.getInt("WheelIndex");
                    int truckIndex = scoreGame.getInt("TruckIndex");
                    int coins = scoreGame.getInt("Coins");
                    List<Integer> scores = (List<Integer>)scoreGame.get("Scores");

                    for (int i = 0; i < 64; i++)
                        ints[index++] = products.get(i);
                    ints[index++] = wheelIndex;
                    ints[index++] = truckIndex;
                    // Reverses the coin packing: 123456 gives 12 and 3456.
                    ints[index++] = coins / 10000;
                    ints[index++] = coins % 10000;
                    for (int i = 0; i < 70; i++)
                        ints[index++] = scores.get(i);
                    Log.d(TAG, "restore game info succ!");
                    callback.done(1, ints);
                }
            }
        });
    }

    /**
     * Stores the whole array as one GameState list, with no fixed layout, creating or updating the
     * user's record like saveGameState. GS_GSBACKUP_SIMPLE passes the full 1024-int usSetInts.
     */
    protected static void saveGameStateSimple(String table, int[] saveInts)
    {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.include("User");
        query.whereEqualTo("DeviceType", "Android");
        query.whereEqualTo("User", user);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject scoreGame, ParseException e) {
                if (scoreGame == null) {
                    Log.d(TAG, "The getFirst request failed: "+e.toString());
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // First time save.
                        ParseObject saveObject = new ParseObject(table);

                        List<Integer> getInts = new ArrayList<>();
                        for (int i = 0; i < saveInts.length; i++)
                            getInts.add(saveInts[i]);

                        saveObject.put("DeviceType", "Android");
                        saveObject.put("User", ParseUser.getCurrentUser());
                        saveObject.put("GameState", getInts);
                        saveObject.saveInBackground(saveException ->
                                Log.d(TAG, saveException == null ? "Save game info succ!" : "Save game info failed."));
                    }
                } else {
                    List<Integer> getInts = new ArrayList<>();
                    for (int i = 0; i < saveInts.length; i++)
                        getInts.add(saveInts[i]);

                    scoreGame.put("GameState", getInts);
                    scoreGame.saveInBackground(saveException ->
                            Log.d(TAG, saveException == null ? "Save game info succ!" : "Save game info failed."));
                }
            }
        });
    }

    /**
     * Copies at most 1024 GameState entries into a zeroed array. A record without GameState still
     * reports 1 with all zeros; a missing record reports -1.
     */
    protected static void loadGameStateSimple(String table, Callback callback)
    {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.include("User");
        query.whereEqualTo("DeviceType", "Android");
        query.whereEqualTo("User", user);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject scoreGame, ParseException e) {
                int[] ints = new int[1024];
                if (scoreGame == null) {
                    Log.d(TAG, "The getFirst restore failed.");
                    callback.done(-1, ints);
                } else {
                    List<Integer> getInts = (List<Integer>)scoreGame.get("GameState");
                    if (getInts != null) {
                        int count = Math.min(getInts.size(), ints.length);
                        for (int i = 0; i < count; i++)
                            ints[i] = getInts.get(i);
                    }
                    Log.d(TAG, "restore game info succ!");
                    callback.done(1, ints);
                }
            }
        });
    }

    /**
     * Deletes the current user's records in the table, then the user itself. The callback gets 1
     * only when the user deletion succeeds, and -1 if there is no user, the lookup fails or the
     * record deletion fails.
     */
    protected static void deleteAccount(String table, Callback callback) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            Log.d(TAG, "Error invalid user!");
            callback.done(-1, new int[0]);
            return;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.whereEqualTo("User", user);
        query.findInBackground((objects, e) -> {
            if (e != null) {
                Log.d(TAG, "Error finding objects for deletion: " + e.toString());
                callback.done(-1, new int[0]);
            } else {
                if (objects.isEmpty()) {
                    // No data to delete; directly delete the user
                    user.deleteInBackground(userException -> {
                        Log.d(TAG, "Account deleted successfully (no data).");
                        callback.done((userException == null) ? 1 : -1, new int[0]);
                    });
                } else {
                    // Batch delete all data objects
                    ParseObject.deleteAllInBackground(objects, deleteException -> {
                        // The user stays when its records could not all be deleted.
                        if (deleteException != null) {
                            Log.d(TAG, "Error deleting objects: " + deleteException.toString());
                            callback.done(-1, new int[0]);
                            return;
                        }
                        // After deleting data, delete the user
                        user.deleteInBackground(userException -> {
                            Log.d(TAG, "Account deleted successfully.");
                            callback.done((userException == null) ? 1 : -1, new int[0]);
                        });
                    });
                }
            }
        });
    }


    /**
     * Checks that no user already has the name, then signs up the current automatic user by
     * setting its name and password, rather than creating a new user object. Reports 1 on success
     * and -1 for a taken name, a lookup error or a failed sign-up, each with a toast.
     */
    protected static void register(String name, String passwd, Callback callback)
    {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", name);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            public void done(ParseUser user, ParseException e) {
                if (user != null) {
                    // Don't allow signup with an existing name.
                    callback.done(-1, new int[0]);
                    Log.d(TAG, "Username existed.");
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.ERR_SIGNUP_MSG), Toast.LENGTH_LONG).show();
                } else {
                    // A not-found error is the expected answer for a free name; any other error
                    // leaves the name's status unknown and fails the registration.
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        Log.d(TAG, "Username not exist.");

                        final ParseUser currentUser = ParseUser.getCurrentUser();
                        currentUser.setUsername(name);
                        currentUser.setPassword(passwd);
                        currentUser.signUpInBackground(new SignUpCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.d(TAG, "sign up succ.");
                                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.WELCOME_MSG), Toast.LENGTH_LONG).show();
                                    callback.done(1, new int[0]);
                                } else {
                                    Log.d(TAG, "sign up failed.");
                                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.ERR_SIGNUP_MSG), Toast.LENGTH_LONG).show();
                                    callback.done(-1, new int[0]);
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "do not know username info.");
                        Toast.makeText(context.getApplicationContext(), context.getString(R.string.ERR_SIGNUP_MSG), Toast.LENGTH_LONG).show();

                        callback.done(-1, new int[0]);
                    }
                }
            }
        });
    }

    /**
     * Signs in with name and password and reports 2 on success, unlike register's 1, so a poll of
     * the shared regResult shows which path succeeded. Failures report -1, with a toast that tells
     * bad credentials apart from other errors.
     */
    protected static void login(String name, String passwd, Callback callback)
    {
        ParseUser.logInInBackground(name, passwd, new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                if (e == null && user != null) {
                    Log.d(TAG, "login successfully");
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.WELCOME_MSG),
                            Toast.LENGTH_LONG).show();
                    callback.done(2, new int[0]);
                } else {
                    if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        Log.d(TAG, "username or password invalid");
                        Toast.makeText(context.getApplicationContext(), context.getString(R.string.ERR_LOGIN_FAIL_MSG),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "what is wrong");
                        Toast.makeText(context.getApplicationContext(), context.getString(R.string.ERR_LOGIN_FAIL_UNKNOWN_MSG),
                                Toast.LENGTH_LONG).show();
                    }
                    callback.done(-1, new int[0]);
                }
            }
        });
    }

    /**
     * infoSet operation codes and the infoGet index; IS_TOAST and IG_USER share the value 1
     * because they are used in different switches.
     */
    private final static int IS_TOAST = 1;
    private final static int IG_USER = 1;
    private final static int IS_REGISTER = 2;
    private final static int IS_LOGIN = 3;
    private final static int IS_SETCOL = 4;

    /**
     * Action codes for parseJNI. A start action resets a status field and posts the work, and its
     * paired check action returns that field, which stays 0 until the callback runs.
     */
    private final static int GS_SAVESCORE = 4;
    private final static int GS_GETBEATPER = 5;
    private final static int GS_LOGOFF = 6;
    private final static int GS_SAVEINFO = 7;
    private final static int GS_GETSAVEINFO = 8;
    private final static int GS_LOADINFO = 9;
    private final static int GS_GETLOADINFO = 10;
    private final static int GS_SETTW = 11;
    private final static int GS_GETTW = 12;
    private final static int GS_CHAMUPDATE = 13;
    private final static int GS_CHAMCHECK = 14;
    private final static int GS_GSBACKUP = 15;
    private final static int GS_GSRESTORE = 16;
    private final static int GS_GSCHECK = 17;
    private final static int GS_SETINT = 18;
    private final static int GS_SETINT2 = 19;
    private final static int GS_GETINT = 20;
    private final static int GS_REGANONY = 21;
    private final static int GS_REGLOGINRET = 22;
    private final static int GS_GSBACKUP_SIMPLE = 23;
    private final static int GS_GSRESTORE_SIMPLE = 24;
    private final static int GS_DELETE_ACCOUNT = 25;

    /**
     * Dispatches one action with two int parameters. The caller must poll the paired check action
     * rather than expect a result from the start call. Unknown actions and cases that break out of
     * the switch return 1.
     */
    public static int parseJNI(int action, int param1, int param2)
    {
        switch (action)
        {
            case GS_SAVESCORE: {

                // Reset before posting so GS_GETBEATPER reads 0 until the cloud answer arrives.
                beatPercent = 0;
                handler.post(() -> saveLevelScore(param1, param2, new Callback() {
                    @Override
                    public void done(int ret, int[] info) {
                        beatPercent = ret;
                    }
                }));
                break;
            }

            case GS_GETBEATPER:
            {
                // Values of 0 or below are reported as 0, so 0 covers both pending and failed.
                if (beatPercent > 0)
                    return beatPercent;
                else
                    return 0;
            }

            case GS_LOGOFF: {
                handler.post(() -> logOff());
                return 1;
            }

            case GS_SAVEINFO: {
                infoSaveRet = 0;
                // Truck and wheel come from the last GS_SETTW; param1 is the level and param2 the
                // score.
                handler.post(() -> saveTruckInfo(collectionInfo, param1, param2, infoSaveTruckIndex, infoSaveWheelIndex,
                        new Callback() {
                        @Override
                        public void done(int ret, int[] info) {
                            infoSaveRet = ret;
                        }
                }));
                return 1;
            }

            case GS_GETSAVEINFO:
            {
                return infoSaveRet;
            }

            case GS_LOADINFO:
            {
                infoLoadRet = 0;
                // param1 is the level and param2 the maxScore used to pick a record.
                handler.post(() -> loadTruckInfo(collectionInfo, param1, param2,new Callback() {
                    @Override
                    public void done(int ret, int[] info) {
                        // Failure paths that pass an empty array leave the previous truck, wheel
                        // and flag in place; only the status changes.
                        if (info != null && info.length >= 3) {
                            infoTruckIndex = info[0];
                            infoWheelIndex = info[1];
                            infoChampionFlag = info[2];
                        }
                        infoLoadRet = ret;
                    }
                }));
                return 1;
            }

            case GS_GETLOADINFO:
            {
                return infoLoadRet;
            }

            case GS_SETTW:
            {
                infoSaveTruckIndex = param1;
                infoSaveWheelIndex = param2;
                return 1;
            }

            case GS_GETTW: {
                // Packs the last loaded record as flag*10000 + truck*100 + wheel, e.g. truck 3,
                // wheel 7 and an own record give 10307; unpacking needs truck and wheel below 100.
                return infoTruckIndex*100+infoWheelIndex + infoChampionFlag*10000;
            }

            case GS_CHAMUPDATE:
            {
                handler.post(() -> getChampionInfo(collectionInfo, new Callback() {
                    @Override
                    public void done(int retInt, int[] info) {
                        if (info != null) {
                            // Copies the whole result, zeros included, so flags from an earlier
                            // update are replaced.
                            int len = Math.min(championShatterFlag.length, info.length);
                            for (int i = 0; i < len; i++)
                                championShatterFlag[i] = info[i];
                        }
                    }
                }));

                return 1;
            }

            case GS_CHAMCHECK:
            {
                // param1 is a 1-based level and must be in 1..256; flags stay 0 until a
                // GS_CHAMUPDATE callback has run.
                return championShatterFlag[param1-1];
            }

            case GS_GSBACKUP:
            {
                // usSetInts is read when the posted work runs, not when this action is issued.
                handler.post(() -> saveGameState(collectionState, usSetInts));
                return 1;
            }

            case GS_GSBACKUP_SIMPLE:
            {
                handler.post(() -> saveGameStateSimple(collectionState, usSetInts));
                return 1;
            }

            case GS_GSRESTORE:
            {
                gsrestoreRet = 0;
                // The status is set only after the copy into usGetInts, so a nonzero GS_GSCHECK
                // result means the buffer has been filled.
                handler.post(() -> loadGameState(collectionState, new Callback() {
                    @Override
                    public void done(int ret, int[] info) {
                        if (info != null) {
                            int len = Math.min(usGetInts.length, info.length);
                            for (int i = 0; i < len; i++)
                                usGetInts[i] = info[i];
                        }
                        gsrestoreRet = ret;
                    }
                }));

                return 1;
            }

            case GS_GSRESTORE_SIMPLE:
            {
                gsrestoreRet = 0;
                handler.post(() -> loadGameStateSimple(collectionState, new Callback() {
                    @Override
                    public void done(int ret, int[] info) {
                        if (info != null) {
                            int len = Math.min(usGetInts.length, info.length);
                            for (int i = 0; i < len; i++)
                                usGetInts[i] = info[i];
                        }
                        gsrestoreRet = ret;
                    }
                }));

                return 1;
            }

            case GS_DELETE_ACCOUNT:
            {
                regResult = 0;
                // Purges records in the collectionState table only, then the user.
                handler.post(() -> deleteAccount(collectionState, new Callback() {
                    @Override
                    public void done(int ret, int[] info) {
                        regResult = ret;
                        // On success the player is logged off, which also creates a new automatic
                        // user, before the deletion notice is shown.
                        if (regResult == 1) {
                            handler.post(() -> {
                                logOff();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.NOTICE_DELETE_MSG), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                }));

                return 1;
            }

            case GS_GSCHECK:
            {
                // Read-and-clear: the first poll after completion gets the result, and later polls
                // get 0 until the next restore finishes.
                int ret = gsrestoreRet;
                gsrestoreRet = 0;
                return ret;
            }

            case GS_SETINT:
            {
                // param1 is the slot and param2 the value. param1 must not be negative; an index
                // of 1024 or more stores nothing and still returns 1 through the final return.
                if (param1 < usSetInts.length) {
                    usSetInts[param1] = param2;
                    return 1;
                }
            }
            break;

            case GS_GETINT:
            {
                // The slot index is param2 here, not param1; an index of 1024 or more returns 1
                // through the final return.
                if (param2 < usGetInts.length)
                    return usGetInts[param2];
            }
            break;

            case GS_REGANONY:
            {
                return isAnonymous();
            }

            case GS_REGLOGINRET:
            {
                // Holds the latest register, login or account-deletion result, because all three
                // write this field.
                return regResult;
            }
        }

        return 1;
    }

    /**
     * Handles requests that carry strings. Each op returns 1 at once; register and login results
     * land in regResult for GS_REGLOGINRET.
     */
    public static int infoSet(int op, String param1, String param2) {
        switch (op)
        {
            case IS_TOAST: {
                toastStr = param1 + " - " + param2;
                // The final local lets the posted lambda show this message even if a later toast
                // request changes toastStr before it runs.
                final String toast = toastStr;
                handler.post(() -> Toast.makeText(context.getApplicationContext(), toast, Toast.LENGTH_LONG).show());
                break;
            }

            case IS_REGISTER: {
                regResult = 0;
                handler.post(() -> register(param1, param2, new Callback() {
                    @Override
                    public void done(int result, int[] info) {
                        regResult = result;
                    }
                }));
                break;
            }

            case IS_LOGIN: {
                regResult = 0;
                handler.post(() -> login(param1, param2, new Callback() {
                    @Override
                    public void done(int result, int[] info) {
                        regResult = result;
                    }
                }));
                break;
            }

            case IS_SETCOL: {
                // Posted work that has not run yet also picks up the new names, because it reads
                // these fields when it runs.
                collectionInfo = param1;
                collectionState = param2;
                break;
            }
        }

        return 1;
    }

    /**
     * Returns the current username for IG_USER and the fixed string "hello" for any other index.
     */
    public static String infoGet(int index) {
        switch (index)
        {
            case IG_USER:
                return getUserName();
            default:
                break;
        }

        return "hello";
    }
}
