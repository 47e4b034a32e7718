// Stand-in for Google Play services' MapsInitializer: the Robolectric host has no Google Play
// services app; the in-memory maps need no initialising, so it only answers SUCCESS.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
