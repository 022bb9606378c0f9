// Stand-in for the Matomo SDK's TrackHelper: it builds screen and event hits, named by Matomo's
// query parameters, and hands them to a Tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class BaseEvent {
        final Map<String, String> hit = new LinkedHashMap<>();

        public void with(Tracker tracker) {
            tracker.track(hit);
        }
    }

    public static class Screen extends BaseEvent {
        Screen(String path) {
            hit.put("url", path);
        }

        public Screen title(String title) {
            hit.put("action_name", title);
            return this;
        }
    }

    public static class EventBuilder extends BaseEvent {
        EventBuilder(String category, String action) {
            hit.put("e_c", category);
            hit.put("e_a", action);
        }

        public EventBuilder name(String name) {
            hit.put("e_n", name);
            return this;
        }

        /**
         * A null value is stored here as the text "null"; Matomo's own event builder leaves e_v
         * out instead.
         */
        public EventBuilder value(Float value) {
            hit.put("e_v", String.valueOf(value));
            return this;
        }
    }
}
