// Stand-in for Google Play services' GoogleAnalytics: the Robolectric host has no Google Play
// services app. One instance per application context; it makes in-memory Trackers and sends
// nothing, so dispatching and activity reports do nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    // The configuration resource is not read: the tracker has no tracking id.
    public Tracker newTracker(int configResId) {
        return new Tracker(null);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
