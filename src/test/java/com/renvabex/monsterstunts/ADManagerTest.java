/*
 * Exercises ADManager's static geneAD entry point by job number after a full launch. It checks
 * banner visibility, the answers of query jobs, the minimum interstitial interval and the turn
 * between networks. TestSupport.systemConfig sets the config row that launch reads, and the After
 * hook clears it so later tests see the defaults. Waits are real sleeps because the interval is
 * measured in wall-clock time.
 */
package com.renvabex.monsterstunts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad jobs that the native game calls through geneAD after launch. A SystemConfig row with
 * ParaInt3 1 keeps the minimum interstitial interval at one second.
 */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {
    @After
    public void removeConfig() {
        TestSupport.systemConfig(null);
    }

    /**
     * 1100 ms is a little over the one-second interval that ParaInt3 1 sets, so the next
     * interstitial is allowed.
     */
    private static void waitPastInterval() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bannerShowsOnceLoadedAndHides() {
        AdView banner = TestSupport.findAdView(TestSupport.launch());
        TestSupport.settle(100);
        // The banner stays hidden until job 2 asks for it.
        assertEquals(View.GONE, banner.getVisibility());
        ADManager.geneAD(2);
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Asked again while the banner is showing, job 2 answers 1.
        assertEquals(1, ADManager.geneAD(2));
        ADManager.geneAD(1);
        TestSupport.settle(100);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialKeepsTheIntervalAndRotatesTheNetworks() {
        TestSupport.systemConfig("\"AdIndex\":35,\"ParaInt3\":1");
        TestSupport.launch();
        TestSupport.waitFor(() -> Chartboost.hasInterstitial("Default"));
        waitPastInterval();
        // Past the interval, job 3 answers 1, meaning an interstitial may be shown.
        assertEquals(1, ADManager.geneAD(3));
        TestSupport.settle(100);
        assertEquals(1, ADManager.geneAD(7));

        // "05": AdMob shows first, and the order turns to "50".
        ADManager.geneAD(4);
        TestSupport.settle(100);
        // Just after a show the interval has not passed, so job 3 answers 0; the Chartboost ad is
        // still loaded because AdMob took this turn.
        assertEquals(0, ADManager.geneAD(3));
        assertTrue(Chartboost.hasInterstitial("Default"));
        waitPastInterval();
        ADManager.geneAD(4);
        TestSupport.settle(100);
        // After the order turned, the second show goes to Chartboost and uses up its cached ad.
        assertFalse(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void interstitialIntervalIsSixtySecondsWithoutParaInt3() {
        TestSupport.launch();
        waitPastInterval();
        ADManager.geneAD(4);
        TestSupport.settle(100);
        waitPastInterval();
        assertEquals(0, ADManager.geneAD(3));
    }

    @Test
    public void rewardedVideoChecksShowsAndRewards() {
        TestSupport.launch();
        ADManager.geneAD(5);
        TestSupport.settle(100);
        // Job 8 answers 1 once job 5 has loaded a rewarded video; job 9 answers 1 after job 6
        // showed it and the reward arrived.
        assertEquals(1, ADManager.geneAD(8));
        ADManager.geneAD(6);
        TestSupport.settle(100);
        assertEquals(1, ADManager.geneAD(9));
    }

    @Test
    public void chartboostTakesChecksShowsAndBackPressesAfterItsInit() {
        Activity activity = TestSupport.launch();
        ADManager manager = new ADManager();
        // Before its init, this manager has nothing on screen to close, so a back press is not
        // consumed.
        assertFalse(manager.onBackPressed());
        ADManager.geneAD(5);
        TestSupport.settle(50);
        // Before this manager's init, job 5 loads nothing, so job 8 answers 0.
        assertEquals(0, ADManager.geneAD(8));
        manager.init(activity, 5, "", "", "", "", 0, 0, 1, 0);
        TestSupport.waitFor(() -> {
            ADManager.geneAD(5);
            return ADManager.geneAD(8) == 1;
        });
        TestSupport.settle(50);
        ADManager.geneAD(6);
        // One task is enough to put the video on screen, so the back press lands while it shows
        // and is consumed; after settling it is gone, and back is no longer consumed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(manager.onBackPressed());
        TestSupport.settle(100);
        assertFalse(manager.onBackPressed());
        assertFalse(Chartboost.hasRewardedVideo("Default"));
        // Chartboost's video earns no reward flag: the new attempt left it at 0.
        assertEquals(0, ADManager.geneAD(9));
    }
}
