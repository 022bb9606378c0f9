/*
 * Initialises Parse from string resources and only then HandleParse, so HandleParse.init runs with
 * Parse set up; the analytics tracker is built on first request rather than at start.
 */
package com.renvabex.monsterstunts;

import com.parse.Parse;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

/**
 * The app's Application, named in the manifest: it sets up Parse from the app's settings and
 * HandleParse's context, and holds the one analytics Tracker.
 */
public class Application extends android.app.Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        HandleParse.init(this);
    }

    /**
     * synchronized so two first callers cannot build two trackers; every later call returns the
     * same instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = TrackerBuilder.createDefault(getString(R.string.matomo_url), 1).build(Matomo.getInstance(this));
        return tracker;
    }
}
