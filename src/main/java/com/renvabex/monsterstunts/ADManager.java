/*
 * Drives banner, interstitial and rewarded-video ads from AdMob and Chartboost inside one
 * Activity. init stores the Activity and caller parameters, turns the integer network code into a
 * digit string that sets the order networks are tried in, and createADs sets up each network that
 * string names. Callers use the static geneAD with a code; it posts that code to a Handler built
 * by the constructor, whose handleMessage does the SDK work and writes results to static fields. A
 * later geneAD call reads those results, so a check must be followed by its matching result code.
 * After each full-screen show attempt the digit order rotates so networks take turns.
 */
package com.renvabex.monsterstunts;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The constructor must run before any geneAD call, and init must run before ads exist; static
 * state is shared by all instances.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    private static final String VER = "1.18";
    /**
     * Each index is one decimal digit of strADIndex; index 3 is rewritten to 0 in init and
     * createADs, so both digits select AdMob.
     */
    private static final int AD_IDX_ADMOB = 0;
    private static final int AD_IDX_REM1 = 1;
    private static final int AD_IDX_GDT = 2;
    private static final int AD_IDX_ADMOB2 = 3;
    private static final int AD_IDX_TT = 4;
    private static final int AD_IDX_CB = 5;
    private static final int AD_IDX_MI = 6;
    private static final int AD_IDX_OPPO = 7;
    private static final int AD_IDX_VIVO = 8;
    /**
     * Message codes shared by geneAD and the Handler; geneAD also accepts the three result codes
     * 7, 8 and 9, which the Handler never receives.
     */
    private static final int AD_CODE_BA_HIDE = 1;
    private static final int AD_CODE_BA_SHOW = 2;
    private static final int AD_CODE_IT_CHECK = 3;
    private static final int AD_CODE_IT_SHOW = 4;
    private static final int AD_CODE_VD_CHECK = 5;
    private static final int AD_CODE_VD_SHOW = 6;
    private static final int AD_CODE_IT_RET = 7;
    private static final int AD_CODE_VD_RET = 8;
    private static final int AD_CODE_VD_REWARD = 9;
    /**
     * Set once by init; a non-null value makes every later init call return at once.
     */
    Activity context = null;
    /**
     * Static but assigned by each constructor, so the most recently constructed instance handles
     * every geneAD request, and geneAD before any construction fails on a null handler.
     */
    private static Handler handler;
    /**
     * Starts at class load, so the first interstitial is held back for the full interval after the
     * class is first used.
     */
    private static long lastAdTick = System.currentTimeMillis();
    /**
     * Remembers the last requested banner state so updateBanners can reapply it once the banner
     * finishes loading.
     */
    private int lastAdVisible = View.GONE;

    public int magic_code = 1;

    public ADManager()
    {
        Log.w(TAG, "version:" + VER);
        magic_code = magic_code * 10;
        // The no-argument Handler binds to the Looper of the constructing thread, so all ad SDK
        // calls below run on that thread.
        handler  = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    case AD_CODE_BA_HIDE: {
                        hideBanners();
                        lastAdVisible = View.GONE;
                        break;
                    }
                    case AD_CODE_BA_SHOW: {
                        // Hiding first means only the network found by this pass ends up visible.
                        hideBanners();
                        baResult = 0;
                        // networks are tried in the order of the digits in strADIndex
                        for (int i = 0; i < strADIndex.length(); ++i) {
                            int ADIndex = strADIndex.charAt(i) - '0';
                            if (showBanner(ADIndex)) {
                                baResult = 1;
                                break;
                            }
                        }
                        // Marked visible even when no banner was shown, so a banner that loads
                        // later is shown by updateBanners.
                        lastAdVisible = View.VISIBLE;
                        break;
                    }
                    case AD_CODE_IT_CHECK: {
                        // A missing AdMob interstitial starts a load so a later check can succeed;
                        // a cached Chartboost interstitial also counts as ready.
                        itResult = 0;
                        if (gadInterstitial != null)
                            itResult = 1;
                        else
                            gadLoadInterAd();
                        if (cbReady == 1 && Chartboost.hasInterstitial("Default"))
                            itResult = 1;
                        break;
                    }
                    case AD_CODE_IT_SHOW: {
                        // Shows at the first network that has an ad ready; if none does, nothing
                        // is shown but the order still rotates.
                        for (int i = 0; i < strADIndex.length(); ++i) {
                            int ADIndex = strADIndex.charAt(i) - '0';
                            if (showInterstitial(ADIndex))
                                break;
                        }
                        wrapIndex();
                        break;
                    }
                    case AD_CODE_VD_CHECK: {
                        // Same pattern as the interstitial check: a missing AdMob rewarded ad
                        // starts a load, and a cached Chartboost video also counts.
                        videoResult = 0;
                        if (gadRewardedAd != null)
                            videoResult = 1;
                        else
                            gadLoadRewardAd();
                        if (cbReady == 1 && Chartboost.hasRewardedVideo("Default"))
                            videoResult = 1;
                        break;
                    }
                    case AD_CODE_VD_SHOW: {
                        for (int i = 0; i < strADIndex.length(); ++i) {
                            int ADIndex = strADIndex.charAt(i) - '0';
                            if (showRewardVideoAd(ADIndex))
                                break;
                        }
                        wrapIndex();
                        break;
                    }
                }
            }
        };
    }
    // Rotates the network order so the next full-screen ad starts with another network.
    public void wrapIndex() {
        // Strings shorter than two digits are left unchanged. Example: "05" becomes "50", and the
        // next rotation makes it "05" again.
        if (strADIndex.length() < 2)
            return;
        strADIndex = strADIndex.substring(1) + strADIndex.charAt(0);
        Log.i(TAG, "strADIndex: " + strADIndex);
    }
    /**
     * Called from the banner's onAdLoaded; showing goes through the Handler so the network order
     * in strADIndex is respected.
     */
    public void updateBanners() {
        if (lastAdVisible == View.GONE)
            hideBanners();
        if (lastAdVisible == View.VISIBLE)
            handler.sendEmptyMessage(AD_CODE_BA_SHOW);
    }
    public void hideBanners() {
        // gadReady guards against touching the AdView before its first banner has loaded.
        if (gadView != null && gadReady == 1)gadView.setVisibility(View.GONE);
    }
    /**
     * Only the AdMob digit can show a banner; any other digit returns false so the loop in the
     * Handler moves on.
     */
    public boolean showBanner(int ADIndex) {
        Log.i(TAG, "showBanner: " + ADIndex);
        if (ADIndex == AD_IDX_ADMOB &&
                gadView != null && gadReady == 1) {
            gadView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
    /**
     * Digit 0 uses AdMob and digit 5 uses Chartboost's "Default" location; any other digit returns
     * false.
     */
    public boolean showInterstitial(int ADIndex) {
        Log.i(TAG, "showInterstitial: " + ADIndex);
        if (ADIndex == AD_IDX_ADMOB && gadInterstitial != null) {
            gadShowInterAd();
            return true;
        }
        if (ADIndex == AD_IDX_CB && cbReady == 1 && Chartboost.hasInterstitial("Default")) {
            Chartboost.showInterstitial("Default");
            return true;
        }
        return false;
    }
    public boolean showRewardVideoAd(int ADIndex) {
        Log.i(TAG, "showRewardVideoAd: " + ADIndex);
        // Cleared before every attempt, including digits that return false, so a reward from an
        // earlier video is never reported for this one.
        videoReward = 0;
        if (ADIndex == AD_IDX_ADMOB && gadRewardedAd != null) {
            gadShowRewardAd();
            return true;
        }
        if (ADIndex == AD_IDX_CB && cbReady == 1 && Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
            return true;
        }
        return false;
    }
    /**
     * These statics carry data between the static geneAD and the Handler running in an instance.
     */
    private static String strADIndex = "";
    /**
     * paraStr1 to paraStr3 can replace the AdMob banner, interstitial and rewarded ids, and
     * paraInt3 sets the interstitial interval in seconds.
     */
    private static String paraStr1 = "", paraStr2 = "", paraStr3 = "", paraStr4 = "";
    private static int videoReward = 0, videoResult = 0, baResult = 0, itResult = 0;
    private static int paraInt1 = 0, paraInt2 = 0, paraInt3 = 0, paraInt4 = 0;
    private static int adIndex;

    /**
     * Example: inAdIndex 305 gives "305", then every '3' becomes '0' to give "005". An int cannot
     * carry a leading 0, so AdMob is put first with digit 3, e.g. 35 becomes "05".
     */
    public void init(Activity thisContext, int inAdIndex,
                     String inParaStr1, String inParaStr2, String inParaStr3, String inParaStr4,
                     int inParaInt1, int inParaInt2, int inParaInt3, int inParaInt4) {
        if (context != null) {
            return;
        }

        context = thisContext;

        adIndex = inAdIndex;
        paraStr1 = inParaStr1;
        paraStr2 = inParaStr2;
        paraStr3 = inParaStr3;
        paraStr4 = inParaStr4;
        paraInt1 = inParaInt1;
        paraInt2 = inParaInt2;
        paraInt3 = inParaInt3;
        paraInt4 = inParaInt4;

        strADIndex = String.valueOf(adIndex);
        strADIndex = strADIndex.replace(String.valueOf(AD_IDX_ADMOB2), String.valueOf(AD_IDX_ADMOB));
        createADs();
    }

    /**
     * Landscape: height is 15% of the short side and width 6.4 times that, e.g. 1920x1080 gives
     * 1037x162. Portrait: width is 80% of screen width and height width/6.4, e.g. 1080x1920 gives
     * 864x135.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point outSize = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(outSize);
        if (outSize.x > outSize.y) {
            return new FrameLayout.LayoutParams(Math.round(outSize.y * 0.15f * 6.4f), Math.round(outSize.y * 0.15f));
        }
        return new FrameLayout.LayoutParams(Math.round(outSize.x * 0.8f), Math.round(outSize.x * 0.8f / 6.4f));
    }

    private boolean isLandscape() {
        Point outSize = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(outSize);
        // A square screen counts as portrait.
        return outSize.x > outSize.y;
    }

    private AdView gadView = null;
    private InterstitialAd gadInterstitial = null;
    private RewardedAd gadRewardedAd = null;
    private String gadRewardId = "";
    private boolean gadRewardLoading = false;
    private String gadInterId = "";
    private boolean gadInterLoading = false;
    /**
     * Becomes 1 once the banner has loaded; banner show and hide calls are skipped until then.
     */
    private int gadReady = 0;

    public void gadLoadRewardAd() {
        // Needs the AdView created in createADs, so nothing loads when AdMob is not among the
        // network digits.
        if (gadView == null) return;
        if (gadRewardLoading) return;
        // The old ad is dropped before loading, so checks report 0 until the callback stores the
        // new one.
        if (gadRewardedAd != null)
            gadRewardedAd = null;
        gadRewardLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, gadRewardId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.i(TAG, "GAD reward onAdLoaded");
                        gadRewardedAd = ad;
                        gadRewardLoading = false;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "GAD reward onAdFailedToLoad: " + loadAdError.getMessage());
                        gadRewardedAd = null;
                        gadRewardLoading = false;
                    }
                });
    }

    public void gadShowRewardAd() {
        if (gadRewardedAd != null) {
            // After dismissal a new ad is loaded, which also drops the shown one; after a show
            // failure the ad is just dropped, so the next check starts a load.
            gadRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.i(TAG, "GAD reward onAdShowedFullScreenContent");
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.i(TAG, "GAD reward onAdFailedToShowFullScreenContent");
                    gadRewardedAd = null;
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.i(TAG, "GAD reward onAdDismissedFullScreenContent");
                    gadLoadRewardAd();
                }
            });
            gadRewardedAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "GAD User earned the reward.");
                    // Read by geneAD with code 9; stays 1 until the next show attempt clears it.
                    videoReward = 1;
                }
            });
        } else {
            Log.i(TAG, "GAD The rewarded ad wasn't loaded yet.");
        }
    }
    public void gadLoadInterAd() {
        // Same rules as gadLoadRewardAd: needs the AdView, skips while a load is in flight, and
        // drops the old ad first.
        if (gadView == null) return;
        if (gadInterLoading) return;
        if (gadInterstitial != null)
            gadInterstitial = null;
        gadInterLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, gadInterId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i(TAG, "GAD inter onAdLoaded");
                        gadInterstitial = interstitialAd;
                        gadInterLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "GAD inter onAdFailedToLoad: " + loadAdError.getMessage());
                        gadInterstitial = null;
                        gadInterLoading = false;
                    }
                });
    }
    public void gadShowInterAd() {
        if (gadInterstitial != null) {
            // Dismissal loads a replacement, and a show failure drops the ad so the next check
            // triggers a load.
            gadInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.i(TAG, "GAD inter dismissed.");
                    gadLoadInterAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.i(TAG, "GAD inter failed to show.");
                    gadInterstitial = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.i(TAG, "GAD inter was shown.");
                }
            });
            gadInterstitial.show(context);
        } else {
            Log.i(TAG, "GAD The interstitial ad wasn't loaded yet.");
        }
    }

    /**
     * Set to 1 only by didInitialize; Chartboost checks and back-press forwarding are skipped
     * until then.
     */
    private int cbReady = 0;
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
        @Override
        public void didInitialize() {
            Log.i(TAG, "CB SDK is initialized");
            // Once the SDK is ready, caching both ad types at "Default" lets the later has-checks
            // succeed.
            cbReady = 1;
            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheRewardedVideo("Default");
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "CB INTERSTITIAL '" + location + "' CACHED");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "CB INTERSTITIAL failed to load at " + location + " with error: " + error.name());
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "CB INTERSTITIAL '" + location + "' DISMISSED");
        }
        @Override
        public void didCacheRewardedVideo(String location) {
            Log.i(TAG, "CB REWARDED '" + location + "' CACHED");
        }
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "CB REWARDED failed to load at " + location + " with error: " + error.name());
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            Log.i(TAG, "CB REWARDED '" + location + "' DISMISSED");
        }
    };

    /**
     * The early returns stop a second setup of AdMob or Chartboost if this runs again.
     */
    private void createADs() {
        Log.w(TAG, "adIndex:" + adIndex);

        if (gadView != null) return;
        if (cbReady == 1)
            return;

        String sAdIndex = String.valueOf(adIndex);
        sAdIndex = sAdIndex.replace(String.valueOf(AD_IDX_ADMOB2), String.valueOf(AD_IDX_ADMOB));
        // The first digit decides whether custom AdMob ids are allowed, e.g. "05" gives 0 and "50"
        // gives 5.
        int nAdIndex = sAdIndex.charAt(0) - '0';

        if (sAdIndex.contains(String.valueOf(AD_IDX_ADMOB))) {
            // custom unit ids are only used when AdMob is the first network
            boolean admobFirst = nAdIndex == AD_IDX_ADMOB;
            Log.i(TAG, "init admob");

            MobileAds.initialize(context, null);
            // A full-screen vertical layout is added over the Activity content so the banner sits
            // at its top edge.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            context.addContentView(linearLayout, linearParam);

            gadView = new AdView(context);
            if (admobFirst && paraStr1.length() > 0)
                gadView.setAdUnitId(paraStr1);
            else
                gadView.setAdUnitId(ADDefaultId.gad_default_banid);
            gadView.setBackgroundColor(Color.TRANSPARENT);
            gadView.setAdSize(AdSize.BANNER);
            linearLayout.addView(gadView);

            AdRequest adRequest = new AdRequest.Builder().build();
            gadView.loadAd(adRequest);
            gadView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "GAD banner onAdLoaded");
                    gadReady = 1;
                    updateBanners();
                }

                public void onAdFailedToLoad(int i) {
                    Log.i(TAG, "GAD banner onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "GAD banner onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "GAD banner onAdClosed");
                }

                public void onAdLeftApplication() {
                    Log.i(TAG, "GAD banner onAdLeftApplication");
                }
            });

            // The interstitial and rewarded ids follow the same override rule as the banner, using
            // paraStr2 and paraStr3.
            gadInterId = ADDefaultId.gad_default_interid;
            if (admobFirst && paraStr2.length() > 0)
                gadInterId = paraStr2;
            gadLoadInterAd();

            gadRewardId = ADDefaultId.gad_default_rewardid;
            if (admobFirst && paraStr3.length() > 0)
                gadRewardId = paraStr3;
            gadLoadRewardAd();
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_REM1))) {
            Log.i(TAG, "init rem1");
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_GDT))) {
            Log.i(TAG, "init gdt");
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_CB))) {
            Log.i(TAG, "init cb");
            String appId = ADDefaultId.cb_default_appid;
            String appSign = ADDefaultId.cb_default_sign;
            // The delegate must be set before starting so didInitialize reaches it and sets
            // cbReady.
            Chartboost.setDelegate(chartBoostDelegate);
            Chartboost.startWithAppId(context, appId, appSign);
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_TT))) {
            Log.i(TAG, "init tt");
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_MI))) {
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_OPPO))) {
        }
        if (sAdIndex.contains(String.valueOf(AD_IDX_VIVO))) {
        }
    }

    public void onStart() {
    }
    public void onStop() {
    }
    /**
     * The Activity must forward its lifecycle calls here for the AdView to pause, resume and
     * release.
     */
    public void onDestroy() {
        if (gadView != null) gadView.destroy();
    }
    public void onPause() {
        if (gadView != null) gadView.pause();
    }
    public void onResume() {
        if (gadView != null) gadView.resume();
    }
    public boolean onBackPressed() {
        // Chartboost gets the first chance to consume Back once it is ready; false lets the
        // Activity handle it.
        if (cbReady == 1)
            return Chartboost.onBackPressed();
        return false;
    }

    /**
     * Used when paraInt3 is zero or negative.
     */
    private static int min_interstitial_interval = 60;
    /**
     * Returns at once without waiting for the Handler; codes that post work return 1, meaning the
     * request was sent, and unknown codes also return 1.
     */
    public static int geneAD(int inCode) {
        int ret = 1;
        switch (inCode) {
            case AD_CODE_BA_HIDE:
                handler.sendEmptyMessage(AD_CODE_BA_HIDE);
                break;
            case AD_CODE_BA_SHOW:
                handler.sendEmptyMessage(AD_CODE_BA_SHOW);
                // baResult is read right after posting, so it holds the result of the previous
                // show request.
                ret = baResult;
                break;
            case AD_CODE_IT_CHECK:
                // Example: paraInt3 0 gives 60 s; 45 s after lastAdTick the check returns 0
                // without posting, while after 60 s it posts and returns 1, with the answer read
                // later by code 7.
                int skipSecs = paraInt3;
                if (skipSecs <= 0)
                    skipSecs = min_interstitial_interval;
                long elapsed = System.currentTimeMillis() - lastAdTick;
                if (elapsed < skipSecs * 1000)
                    ret = 0;
                else
                    handler.sendEmptyMessage(AD_CODE_IT_CHECK);
                break;
            // Returns 1 even when held back by the interval.
            case AD_CODE_IT_SHOW:
                skipSecs = paraInt3;
                if (skipSecs <= 0)
                    skipSecs = min_interstitial_interval;
                elapsed = System.currentTimeMillis() - lastAdTick;
                if (elapsed < skipSecs * 1000)
                    break;
                // The timer restarts when the request is sent, whether or not any network ends up
                // showing an ad.
                lastAdTick = System.currentTimeMillis();
                handler.sendEmptyMessage(AD_CODE_IT_SHOW);
                break;
            case AD_CODE_IT_RET:
                ret = itResult;
                break;
            case AD_CODE_VD_CHECK:
                handler.sendEmptyMessage(AD_CODE_VD_CHECK);
                break;
            case AD_CODE_VD_RET:
                try {
                    // Pauses 10 ms before reading videoResult, which the Handler writes after a
                    // video check is posted.
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {}
                ret = videoResult;
                break;
            case AD_CODE_VD_SHOW:
                handler.sendEmptyMessage(AD_CODE_VD_SHOW);
                break;
            case AD_CODE_VD_REWARD:
                ret = videoReward;
                break;
            default:
                break;
        }
        return ret;
    }
}
