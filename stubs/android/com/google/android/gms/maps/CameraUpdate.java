// Stand-in for Google Play services' maps CameraUpdate: the Robolectric host has no Google Play
// services app. A change of the in-memory camera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return change.apply(camera);
    }
}
