/*
 * Checks AppActivity's launch and its static entry points that need no Parse answer. These cover
 * the config row, package-manager answers of hasGSEx, share and URL intents, the consent form,
 * toasts, analytics hits and lifecycle paths. Effects are read back from Robolectric's records of
 * started activities, toasts and dialogs, and from the tracker's hit list.
 * UserMessagingPlatform.privacyOptionsRequired is a static switch shared by all tests, so the
 * After hook always resets it.
 */
package com.renvabex.monsterstunts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.ump.UserMessagingPlatform;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @After
    public void consentNotRequired() {
        // Without this reset, a test that turns the switch on would leak it into later tests in
        // the same JVM.
        UserMessagingPlatform.privacyOptionsRequired = false;
    }

    @Test
    public void launchWithoutConfigRowUsesDefaults() {
        // No config row and no logged-in user, so launch must make an anonymous user and keep the
        // default ads.
        TestSupport.systemConfig(null);
        ParseUser.logOut();
        AppActivity activity = TestSupport.launch();
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // A new MSGameInfo object gets public read access, showing that launch set a default ACL.
        assertTrue(new ParseObject("MSGameInfo").getACL().getPublicReadAccess());
        // The first tracker hit is the one launch sent.
        Map<String, String> hit = ((Application) activity.getApplication()).getTracker().getHits().get(0);
        assertEquals("/ver1.0", hit.get("url"));
        assertEquals("AppActivity", hit.get("action_name"));
    }

    @Test
    public void launchWithConfigRowStartsChartboost() {
        TestSupport.systemConfig("\"AdIndex\":5");
        try {
            AppActivity activity = TestSupport.launchController().get();
            // Loading is retried because Chartboost starts asynchronously, only after the config
            // row has arrived.
            TestSupport.waitFor(() -> {
                ADManager.geneAD(5);
                TestSupport.settle(50);
                return ADManager.geneAD(8) == 1;
            });
            // With AdIndex 5, no AdMob banner view is added to the activity.
            assertNull(TestSupport.findAdView(activity));
        } finally {
            // The finally block clears the shared row even when the wait fails.
            TestSupport.systemConfig(null);
        }
    }

    @Test
    public void hasGSExAnswersFromThePackageManagerAndAntiFake() {
        Activity activity = TestSupport.launch();
        // Job 0 answers whether Play services is installed: 0 at first, then 1 after the package
        // is added and the activity is launched again.
        assertEquals(0, AppActivity.hasGSEx(0, 0, 0));
        assertEquals(1, AppActivity.hasGSEx(51, 0, 0));
        assertEquals(0, AppActivity.hasGSEx(52, 0, 0));
        assertEquals(1, AppActivity.hasGSEx(99, 0, 0));
        assertEquals(0, AppActivity.hasGS(300));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        TestSupport.launch();
        assertEquals(1, AppActivity.hasGSEx(0, 0, 0));
    }

    @Test
    public void shareMEStartsAChooser() {
        Activity activity = TestSupport.launch();
        AppActivity.shareME();
        TestSupport.settle(100);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the intent wrapped inside the chooser.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play with me!  'Monster Stunts'", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openURL() {
        Activity activity = TestSupport.launch();
        // Starts left from the launch are cleared, so the next read sees only openURL's.
        shadowOf(activity).clearNextStartedActivities();
        AppActivity.openURL("http://www.example.org/page");
        assertEquals("http://www.example.org/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // Keyword arguments map to fixed pages; exurl_nearme_more starts nothing at all.
        AppActivity.openURL("exurl_privacypolicy");
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.publisher.example/privacypolicy.html", policy.getDataString());
        AppActivity.openURL("exurl_nearme_more");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyShowsTheConsentFormWhenRequired() {
        // With consent required, the policy keyword shows the privacy options dialog instead of
        // opening a browser. The wait makes sure the consent flag is set before openURL runs.
        UserMessagingPlatform.privacyOptionsRequired = true;
        Activity activity = TestSupport.launch();
        TestSupport.waitFor(() -> WrapperActivity.isPrivacyOptionsRequired);
        shadowOf(activity).clearNextStartedActivities();
        AppActivity.openURL("exurl_privacypolicy");
        TestSupport.settle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void infoSetShowsAToast() {
        TestSupport.launch();
        // infoSet 1 answers 1 and shows its two texts joined by " - " as a toast.
        assertEquals(1, AppActivity.infoSet(1, "Hello", "World"));
        TestSupport.settle(100);
        assertEquals("Hello - World", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackScreenAndTrackEventPutHitsIntoTheTracker() {
        AppActivity activity = TestSupport.launch();
        AppActivity.trackScreen("/garage", "Garage");
        TestSupport.settle(100);
        AppActivity.trackEvent("Level", "Finish", "Level 3", 2.5f);
        TestSupport.settle(100);
        List<Map<String, String>> hits = ((Application) activity.getApplication()).getTracker().getHits();
        // The last two hits are the screen and then the event, in call order; the float 2.5f is
        // sent as "2.5".
        Map<String, String> screen = hits.get(hits.size() - 2);
        assertEquals("/garage", screen.get("url"));
        assertEquals("Garage", screen.get("action_name"));
        Map<String, String> event = hits.get(hits.size() - 1);
        assertEquals("Level", event.get("e_c"));
        assertEquals("Finish", event.get("e_a"));
        assertEquals("Level 3", event.get("e_n"));
        assertEquals("2.5", event.get("e_v"));
    }

    @Test
    public void lifecycleAndAGrantedPermissionRerunTheAdSetup() {
        ActivityController<AppActivity> controller = TestSupport.launchController();
        AppActivity activity = controller.get();
        TestSupport.waitFor(() -> TestSupport.findAdView(activity) != null);
        // Pausing, resuming and onActivityResult must not break the ad setup.
        controller.pause().resume();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        String[] permissions = {android.Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission posts nothing, so the looper stays idle; a granted one posts the ad
        // setup again, so work is pending.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        TestSupport.settle(100);
        controller.pause().stop().destroy();

        // A second instance that is not the task root has no ad manager, and still goes through its lifecycle.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Not being task root takes the path without an ad manager.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().pause().stop().destroy();
    }
}
