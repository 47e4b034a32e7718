package vn.solvotia.mobivip.ui;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the nearby screen's header (layouts map_nearby and map_nearby_direction);
 * getMap() gives its map.
 */
public class NiceSupportMapFragment extends SupportMapFragment {
}
