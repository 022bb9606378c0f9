// Stand-in for the Chartboost ad SDK, which no registry here serves. Start-up and caching finish
// later on the main looper and tell the delegate; a shown ad uses its cached location up and is
// dismissed on the next turn of the main looper.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static boolean showing;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        Log.i(TAG, "start " + appId);
        handler.post(() -> delegate.didInitialize());
    }

    public static void cacheInterstitial(String location) {
        handler.post(() -> {
            interstitials.add(location);
            delegate.didCacheInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(String location) {
        handler.post(() -> {
            rewardedVideos.add(location);
            delegate.didCacheRewardedVideo(location);
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!interstitials.remove(location))
            return;
        showing = true;
        // No ad is displayed: dismissal is posted for the next main-looper turn, whereas the real
        // SDK's dismissal waits for the user to close the ad.
        handler.post(() -> {
            showing = false;
            delegate.didDismissInterstitial(location);
        });
    }

    public static void showRewardedVideo(String location) {
        if (!rewardedVideos.remove(location))
            return;
        showing = true;
        handler.post(() -> {
            showing = false;
            delegate.didDismissRewardedVideo(location);
        });
    }

    /** True when an ad is showing: the press is then the ad's. */
    public static boolean onBackPressed() {
        return showing;
    }
}
