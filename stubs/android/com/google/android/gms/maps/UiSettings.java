// Stand-in for Google Play services' maps UiSettings: the Robolectric host has no Google Play
// services app. The in-memory map draws no controls and takes no gestures, so the settings are
// accepted and change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
