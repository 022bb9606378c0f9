// Stand-in for the Matomo analytics SDK, which no registry here serves: the entry that trackers
// are built for; the stand-in keeps nothing in it.
package org.matomo.sdk;

import android.content.Context;

public class Matomo {
    public static Matomo getInstance(Context context) {
        // A new instance on each call; the real getInstance gives a singleton.
        return new Matomo();
    }
}
