/*
 * Base activity that does setup on create and offers checkIpRegion. The create-time setup is
 * optional immersive mode and the phone-state permission request. checkIpRegion fires two
 * independent asynchronous requests: a consent update that sets the static
 * isPrivacyOptionsRequired, and a Parse query whose row fills the protected ad fields before the
 * parseCallback hook runs. Subclasses should read those fields in parseCallback, the only point
 * where the query is known to be done. The consent update may still be pending then.
 */
package com.renvabex.monsterstunts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Base of AppActivity. It hides the navigation bar when asked to, asks for the phone-state
 * permission that the device-id lookups need, and checkIpRegion reads the consent answer and the
 * app's ad configuration before calling parseCallback.
 */
public class WrapperActivity extends Activity {
    private static final String TAG = "WrapperActivity";
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set from the consent SDK's answer, which depends on the device's IP region.
     */
    public static boolean isPrivacyOptionsRequired = false;
    /**
     * Set only when the request made below is granted; nothing here ever sets it back to false.
     */
    protected boolean permissionAllowedCalled = false;
    /**
     * Read only in onCreate, so setEnableVirtualButton has effect only if called before it runs.
     */
    private boolean enableVirtualButton = true;
    /**
     * Ad configuration handed to ADManager.init, filled from the app's SystemConfig row.
     */
    protected int adIndex = 0;
    /**
     * Empty strings and zeros are what stays when no config row is found.
     */
    protected String paraStr1 = "", paraStr2 = "", paraStr3 = "", paraStr4 = "";
    protected int paraInt3 = 0, paraInt4 = 0;

    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IMMERSIVE_STICKY with HIDE_NAVIGATION lets a swipe show the bar briefly before it hides
        // again.
        if (!enableVirtualButton)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Asked on every create while not granted; the answer comes back through
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since one permission is requested; an empty result
        // array (a cancelled dialog) or a denial leaves the flag as it was.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            permissionAllowedCalled = true;
    }

    /**
     * Reads the consent answer, then the row of table whose AppName is appName. Without a row, or
     * on an error, the default configuration stays. parseCallback runs when the query ends.
     */
    protected void checkIpRegion(String appName, String table) {
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The consent answer is not awaited: the query below starts at once, so parseCallback can
        // run before isPrivacyOptionsRequired changes.
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                () -> isPrivacyOptionsRequired = consentInformation.getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED,
                formError -> Log.w(TAG, "consent info update failed: " + formError.getMessage()));

        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.whereEqualTo("AppName", appName);
        // The callback gets either a row or an exception; no matching row gives a null config.
        query.getFirstInBackground((config, e) -> {
            if (config != null) {
                // ParseObject.getInt gives 0 for a missing column, so a partial row still fills
                // every int field.
                adIndex = config.getInt("AdIndex");
                paraStr1 = configString(config, "ParaStr1");
                paraStr2 = configString(config, "ParaStr2");
                paraStr3 = configString(config, "ParaStr3");
                paraStr4 = configString(config, "ParaStr4");
                paraInt3 = config.getInt("ParaInt3");
                paraInt4 = config.getInt("ParaInt4");
            } else {
                Log.w(TAG, "no " + table + " row for " + appName + ": " + e);
            }
            // Called on both branches, so every checkIpRegion ends in exactly one parseCallback.
            parseCallback();
        });
    }

    /**
     * Turns a missing or null column into "", so the string fields never hold null.
     */
    private static String configString(ParseObject config, String key) {
        String value = config.getString(key);
        return value == null ? "" : value;
    }

    /**
     * Runs when checkIpRegion's query ends.
     */
    protected void parseCallback() {
    }

    protected void showUMPPrivacyOption() {
        // A form error is only logged; no state changes.
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
            if (formError != null)
                Log.w(TAG, "privacy options form failed: " + formError.getMessage());
        });
    }

    protected boolean isGMSInstalled() {
        try {
            // The Play services package being installed is the whole test; NameNotFoundException
            // means it is absent.
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty string if the app's own package cannot be found.
            return "";
        }
    }
}
