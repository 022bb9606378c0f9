// Stand-in for Google Mobile Ads' interstitial ad, which no registry here serves: a load hands an
// ad to the callback later on the main looper; show() is shown and then dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        Log.i("InterstitialAd", "loading " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // Nothing is displayed: shown and dismissed fire together on the next turn, while the real
        // ad waits for the user to close it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null)
                return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
