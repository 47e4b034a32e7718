// Stand-in for Google Play services' Api: the Robolectric host has no Google Play services app.
// A name for an API a GoogleApiClient is built with (e.g. LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
