// Stand-in for Google Play services' maps Projection: the Robolectric host has no Google Play
// services app. Web Mercator, as the real map: the world is 256 dp wide at zoom 0 and doubles with
// each zoom level; the camera's target sits at the centre of the map's view.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        double worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        double x = worldX(location) - worldX(camera.target);
        double y = worldY(location) - worldY(camera.target);
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Point((int) Math.round(x * worldSize + width / 2.0),
                (int) Math.round(y * worldSize + height / 2.0));
    }

    /** 0 at longitude -180, 1 at 180. */
    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the Mercator square, 1 at its bottom. */
    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
