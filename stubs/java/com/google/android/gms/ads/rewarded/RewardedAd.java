// Stand-in for Google Mobile Ads' rewarded ad, which no registry here serves: a load hands an ad to
// the callback later on the main looper; show() is shown, earns its reward and is dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        Log.i("RewardedAd", "loading " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null)
                callback.onAdShowedFullScreenContent();
            // Nothing plays: the reward is always granted at once with an empty RewardItem, while
            // the real ad grants it only after the user views it.
            rewardListener.onUserEarnedReward(new RewardItem() {});
            if (callback != null)
                callback.onAdDismissedFullScreenContent();
        });
    }
}
