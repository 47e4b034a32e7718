// Stand-in for Google Play services' maps Marker: the Robolectric host has no Google Play services
// app. A marker of the in-memory GoogleMap, holding the options it was added with; its info window
// is the map's (one at a time), shown through the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> showInfoWindow;
    private final Predicate<Marker> infoWindowShown;

    /** Made by GoogleMap.addMarker, which passes how its info window is shown and asked about. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> showInfoWindow,
            Predicate<Marker> infoWindowShown) {
        this.id = id;
        this.options = options;
        this.showInfoWindow = showInfoWindow;
        this.infoWindowShown = infoWindowShown;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        showInfoWindow.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown.test(this);
    }
}
