// Stand-in for Google Play services' LocationServices: the Robolectric host has no Google Play
// services app. The fused location is the device's own: the last known location of Android's
// LocationManager, GPS first, then network, and updates from its GPS provider (under Robolectric a
// run sets them through ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = managerOf(client);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        }

        // Updates stop coming once the client is disconnected, as with the real client.
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            android.location.LocationListener update = location -> {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                }
            };
            updates.put(listener, update);
            managerOf(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, update,
                    Looper.getMainLooper());
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener update = updates.remove(listener);
            if (update != null) {
                managerOf(client).removeUpdates(update);
            }
        }

        private LocationManager managerOf(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    };

    private LocationServices() {
    }
}
