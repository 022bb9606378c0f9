// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which no registry here serves.
// It answers "privacy options not required" unless a test sets privacyOptionsRequired, and shows
// the privacy options form as a plain dialog.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class UserMessagingPlatform {
    /** The answer of the consent server; only a test's own call sets it. */
    public static boolean privacyOptionsRequired = false;

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        // A new object per call, unlike the real SDK's shared one, so an update stays on the
        // object that made it.
        return new ConsentInformation();
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setPositiveButton("OK", null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
