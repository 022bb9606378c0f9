package com.renvabex.monsterstunts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.Tracker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchWithDefaults() {
        TestSupport.systemConfig(null);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestSupport.settle(3000);
        Tracker tracker = ((Application) activity.getApplication()).getTracker();
        Map<String, String> hit = tracker.getHits().get(0);
        assertEquals("/ver1.0", hit.get("url"));
    }
}
