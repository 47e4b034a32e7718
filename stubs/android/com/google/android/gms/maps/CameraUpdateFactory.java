// Stand-in for Google Play services' maps CameraUpdateFactory: the Robolectric host has no Google
// Play services app. Zoom levels stay within the normal map's range, 2 to 21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(camera -> CameraPosition.fromLatLngZoom(latLng, clamp(zoom)));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(
                camera -> CameraPosition.fromLatLngZoom(camera.target, clamp(camera.zoom + 1)));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(
                camera -> CameraPosition.fromLatLngZoom(camera.target, clamp(camera.zoom - 1)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
