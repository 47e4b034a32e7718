// Stand-in for Google Play services' GooglePlayServicesUtil: the Robolectric host has no Google
// Play services app, so the stand-ins of this package always answer that they are available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
