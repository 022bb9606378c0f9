// Stand-in for the Matomo SDK's Tracker: it sends nothing, and records and logs each hit, whose
// values stay readable through getHits().
package org.matomo.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public void track(Map<String, String> hit) {
        // Only recorded and logged; the real tracker dispatches hits to a server.
        hits.add(hit);
        Log.i("Tracker", apiUrl + " site " + siteId + ": " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
