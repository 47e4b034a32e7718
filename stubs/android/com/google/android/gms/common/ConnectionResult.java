// Stand-in for Google Play services' ConnectionResult: the Robolectric host has no Google Play
// services app. Only the status the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
