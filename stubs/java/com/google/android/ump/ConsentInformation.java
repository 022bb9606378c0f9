// Stand-in for the UMP SDK's ConsentInformation: the update answers later on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private PrivacyOptionsRequirementStatus status = PrivacyOptionsRequirementStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The status comes from UserMessagingPlatform.privacyOptionsRequired, not from a
            // consent server, and the failure listener is never called.
            status = UserMessagingPlatform.privacyOptionsRequired
                    ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status;
    }
}
