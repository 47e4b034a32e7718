/*
 * Shows a map header above a parallax restaurant list, in one of two modes picked from the
 * launching intent: a nearby mode that loads restaurants around the stored user location, and a
 * direction mode for one restaurant passed in the intent. onCreate sets up the map and moves the
 * camera. It then builds a GoogleApiClient for fused location and either starts a loader or places
 * the given restaurant at once. onLoadFinished passes results to addAnnotationForRestaurantList,
 * which rebuilds the markers and the two lookup maps together. The user location is shared with
 * the rest of the app through GlobalApplication: it is read on create and written whenever a fix
 * arrives.
 */
package vn.solvotia.mobivip.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.BaseResult;
import vn.solvotia.mobivip.loader.ListRestaurantLoader;
import vn.solvotia.mobivip.loader.RestaurantDetailsLoader;
import vn.solvotia.mobivip.model.Promotion;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.MapWrapperLayout;
import vn.solvotia.mobivip.ui.NiceSupportMapFragment;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.ui.ReportWrongRestaurantDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;

public class NearByActivity extends ListMerchantActivity implements AdapterView.OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them to tell the nearby list load
     * from the single restaurant details load.
     */
    private static int LOADER_LISTRES_ID = 0;
    private static int LOADER_RES_ID = 1;
    boolean isCameraMovedOutOfCurrentRegion = false;
    public List<HashMap<String, Object>> listPlace = new ArrayList<HashMap<String, Object>>();
    private MapWrapperLayout wraperLayout;
    private GoogleMap googleMap;
    /**
     * Only read in scrollMapToLocation's cancel callback, where it is dismissed if showing; the
     * null check lets that callback run when no dialog exists.
     */
    private ProgressDialog dialogWaitingDectLocation;
    /**
     * Latest known fix for this screen: seeded from GlobalApplication in onCreate and replaced by
     * onConnected and onLocationChanged; onClick_MyLocation centres on it when set.
     */
    private Location currentUserLocation;
    /**
     * The info window views are inflated once in setupGoogleMap and reused for every marker;
     * getInfoContents refills the title and snippet on each call.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    LinearLayout infoButton;
    /**
     * Resting height of the map wrapper, half the screen; a map tap enlarges it to four fifths and
     * onClick_ShowList restores this value.
     */
    private int mapHeight;

    private View mHeaderMapview;
    private GoogleApiClient googleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Maps a marker id to its restaurant; it is cleared and refilled in the same loop as
     * restaurantMap, so each rebuild replaces both.
     */
    private HashMap<String, Restaurant> markerMap = new HashMap<String, Restaurant>();
    /**
     * Maps a restaurant id, as a string, to its marker; the direction mode camera callback uses it
     * to find which info window to open.
     */
    private HashMap<String, Marker> restaurantMap = new HashMap<String, Marker>();
    /**
     * Non-null only in direction mode, when the intent carries a restaurant.
     */
    private Restaurant mRestaurant = null;
    private boolean isDirection = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
            startFromEvent = getIntent().getIntExtra("Extra_start_from_event", 0);
        // The restaurant extra decides the mode; when present, the promotion extra is attached to
        // it before use.
        mRestaurant = (Restaurant) intent.getParcelableExtra("Restaurant");
        if (mRestaurant != null) {
            mRestaurant.setPromotion((Promotion) intent
                    .getParcelableExtra("vn.solvotia.happyvoucher.extra.promotion"));
            isDirection = true;
            mHeaderMapview = LayoutInflater.from(this).inflate(R.layout.map_nearby_direction, null);
        } else {
            isDirection = false;
            mHeaderMapview = LayoutInflater.from(this).inflate(R.layout.map_nearby, null);
        }
        // For example, a 1920 px screen gives a 960 px map.
        mapHeight = screenHeight / 2;
        // The inflated header holds the map wrapper and the alert bar and becomes the recycler's
        // parallax header.
        restaurantParallaxRecyclerAdapter.setParallaxHeader(mHeaderMapview, recycleView);

        // An initializer failure is only printed, so setup goes on to the Play services check.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // All map and location setup runs only when Play services report SUCCESS; otherwise
        // googleMap and googleApiClient stay null and a dialog is shown instead.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS) {
            LocationManager lm = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            // The alert bar appears only when both the network and the GPS providers are off;
            // either one being on skips it.
            if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                final View notifyView = mHeaderMapview.findViewById(R.id.llAlert);
                notifyView.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                TextView notifyText = (TextView) notifyView
                        .findViewById(R.id.txtAlertMessage);
                notifyText.setText(getResources().getString(R.string.text_alert_gprs));
                notifyView.setVisibility(View.VISIBLE);
                notifyView
                        .startAnimation(AnimationUtils.loadAnimation(this, R.anim.alert_show));
                notifyView.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The bar is hidden before the system location settings screen opens.
                        notifyView.setVisibility(View.GONE);
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
                notifyView.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skip hides the bar with its hide animation and opens nothing.
                        notifyView.setVisibility(View.GONE);
                        notifyView.startAnimation(AnimationUtils.loadAnimation(NearByActivity.this,
                                R.anim.alert_hide));
                    }
                });
            }
            // The app-wide location may be null, in which case the nearby branch below leaves the
            // camera where it is.
            currentUserLocation = GlobalApplication.getInstance().getUserLocation();
            setupGoogleMap();

            if (isDirection == false) {
                scrollMapToLocation(currentUserLocation, 16);

            } else {
                // The camera jumps at once, then animates to the same target so that onFinish
                // fires and can open the restaurant's info window.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mRestaurant
                        .getLatitude(), mRestaurant
                        .getLongitude()), 16);
                googleMap.moveCamera(cu);
                googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        // The lookup is null if the markers are not built yet, for example while
                        // the details loader runs; then no info window opens.
                        Marker mark = restaurantMap.get(String.valueOf(mRestaurant.getId()));
                        if (mark != null)
                            mark.showInfoWindow();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            // build google api client: support detect current position
            // (user location)
            mLocationRequest = LocationRequest.create();
            // Updates every 5000 ms, no faster than 1000 ms, at high accuracy; these settings are
            // used only when onClick_MyLocation requests updates.
            mLocationRequest.setInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(1000);
            // The activity is its own connection and failure callback, so onConnected runs once
            // connect() succeeds.
            googleApiClient = new GoogleApiClient.Builder(NearByActivity.this)
                    .addConnectionCallbacks(NearByActivity.this)
                    .addOnConnectionFailedListener(NearByActivity.this).addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        } else {
            // The positive button tries the store app URI first and falls back to the web store
            // page when no activity can handle it.
            alertDialog
                    .setDialogMessage(getString(R.string.text_alert_googleplay))
                    .setPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.gms"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                startActivity(intent);
                            }

                        }


                    })
                    .setNegativeClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT)
                    .show();
        }
        // With no restaurant, the nearby list is loaded. A restaurant without a name is treated as
        // an id only and fetched by the details loader. A named restaurant is shown directly as a
        // one-item list with no loader.
        if (mRestaurant == null) {
            getSupportLoaderManager().initLoader(LOADER_LISTRES_ID, null, this);
        } else {
            if (mRestaurant.getName() == null) {
                getSupportLoaderManager().initLoader(LOADER_RES_ID, null, this);
            } else {
                restaurants = new ArrayList<Restaurant>();
                restaurants.add(mRestaurant);
                addAnnotationForRestaurantList(restaurants);
            }

        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Marks this screen's entry in the navigation drawer.
        return NAVDRAWER_ITEM_NEAR_BY;
    }

    @Override
    protected void updateFragContentTopClearance() {
        super.updateFragContentTopClearance();
    }

    @Override
    protected void setFragContentTopToolBar() {
    }

    @Override
    public void onLocationChanged(Location arg0) {
        if (arg0 != null) {
            this.currentUserLocation = arg0;
            GlobalApplication.getInstance().setUserLocation(arg0);
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The client is null when Play services were missing, so it is disconnected only if it was
        // built.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnected(Bundle data) {


        // If neither location permission is granted, both are requested with code 100. Otherwise
        // the last known location is read; it may be null and is then ignored, and the camera does
        // not move either way.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (mLastLocation != null) {
                this.currentUserLocation = mLastLocation;
                GlobalApplication.getInstance().setUserLocation(currentUserLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public Loader<BaseResult> onCreateLoader(int id, Bundle arg1) {
        if (id == LOADER_LISTRES_ID) {
            mloader = new ListRestaurantLoader(this);
            mloader.setProgressNotifiable(loading);
            ((ListRestaurantLoader) mloader)
                    .setRequestType(5);
            if (GlobalApplication.getInstance().getUserLocation() != null)
                ((ListRestaurantLoader) mloader).setLocation(GlobalApplication
                        .getInstance().getUserLocation());
        } else if (id == LOADER_RES_ID) {
            // Created only in direction mode, so mRestaurant is set and its id picks the
            // restaurant to fetch.
            mloader = new RestaurantDetailsLoader(this);
            ((RestaurantDetailsLoader) mloader).setResId(mRestaurant.getId());
            mloader.setProgressNotifiable(loading);
        }
        return mloader;
    }

    @Override
    public void onLoadFinished(Loader<BaseResult> loader, BaseResult data) {
        // The superclass handles the result first; in the list case restaurants is not assigned
        // here, so the markers come from what it holds after that call.
        super.onLoadFinished(loader, data);
        if (data != null) {
            if (loader.getId() == LOADER_LISTRES_ID) {
                ListRestaurantLoader.Result result = (ListRestaurantLoader.Result) data;
                // The filter button appears, with the city choice disabled, only when the list
                // load returned at least one restaurant.
                if (result.mRestaurants != null && result.mRestaurants.size() > 0) {
                    Bundle b = new Bundle();
                    b.putBoolean("disableCity", true);
                    showFilterButton(b);
                }
            } else if (loader.getId() == LOADER_RES_ID) {
                // The details loader gives the one restaurant of the direction mode.
                Restaurant res = ((RestaurantDetailsLoader.ProductDetailsResult) data).restaurant;
                // A null details result leaves restaurants as it was.
                if (res != null) {
                    restaurants = new ArrayList<Restaurant>();
                    restaurants.add(res);
                }
            }
            if (restaurants != null) {

                addAnnotationForRestaurantList(restaurants);
            }
        }
    }

    /**
     * The camera animates to the local fix while keeping the current zoom level.
     */
    public void onClick_MyLocation(View v) {
        if (currentUserLocation != null) {
            Location loc = currentUserLocation;
            LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                    googleMap.getCameraPosition().zoom));
        } else {
            Location loc = GlobalApplication.getInstance().getUserLocation();
            if (loc == null) {


                // Updates are requested only when both the local and the app-wide location are
                // null; without permission, both permissions are requested first.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                } else {
                    // With permission granted, location updates are requested and a toast is shown;
                    // the camera does not move.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                            mLocationRequest, this);
                    Toast.makeText(this, "Wating for location...",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void onClick_ShowList(View v) {
        // Restores the map to mapHeight with the scale-up animation and hides the tapped button;
        // the next map tap shows it again.
        wraperLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mapHeight));
        wraperLayout.startAnimation(AnimationUtils
                .loadAnimation(this, R.anim.scale_up));
        v.setVisibility(View.GONE);
    }

    public void onClick_ZoomIn(View v) {
        // Both zoom handlers do nothing when the map was never set up.
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void onClick_ZoomOut(View v) {
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    public void onClick_Direction(View v) {
        // Without the maps app installed, a dialog offers its store page, trying the store app URI
        // first and the web page if starting it throws.
        if (Const.isPackageInstalled("com.google.android.apps.maps") == false) {
            new AlertDialog.Builder(this)
                    .setMessage(
                            getString(R.string.text_error_googlemap_notexist))
                    .setPositiveButton(getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.google.android.apps.maps"));
                                        startActivity(intent);
                                    } catch (Exception anfe) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                        startActivity(intent);
                                    }
                                }

                            })
                    .setNegativeButton(getString(R.string.text_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

        } else {
            Location userLocation = GlobalApplication.getInstance().getUserLocation();
            // Directions need both the app-wide location and a direction mode restaurant; if
            // either is missing the tap does nothing.
            if (userLocation != null && mRestaurant != null) {
                Location loc = GlobalApplication.getInstance().getUserLocation();
                // Builds a driving route URL; a user at 10.77,106.7 and a restaurant at
                // 10.78,106.69 give saddr=10.77,106.7&daddr=10.78,106.69&dirflg=d.
                String uri = "http://maps.google.com/maps?saddr="
                        + loc.getLatitude() + "," + loc.getLongitude()
                        + "&daddr=" + mRestaurant.getLatitude() + ","
                        + mRestaurant.getLongitude() + "&dirflg=d";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // The intent names the maps activity class directly and starts it in a new task
                // with no transition animation.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    public void onClick_ReportWrongPosition(View v) {
        // The dialog gets mRestaurant, the direction mode restaurant.
        ReportWrongRestaurantDialog dialog = new ReportWrongRestaurantDialog(
                v.getContext(), mRestaurant);
        dialog.show();
    }

    /**
     * Markers are added on the UI thread. The old markers go first, so the map marks exactly the
     * listed restaurants.
     */
    private void addAnnotationForRestaurantList(final List<Restaurant> list) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so setData below may run before the markers are rebuilt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // listRestaurant and the markers are emptied before the markers are rebuilt.
                listRestaurant.clear();
                if (googleMap != null)
                    googleMap.clear();
                markerMap.clear();
                restaurantMap.clear();
                // Each restaurant becomes one marker titled with its name and its address as
                // snippet; a failure is printed and skipped so the other markers still get added.
                for (Restaurant restaurant : list) {
                    try {
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(new LatLng(restaurant.getLatitude(),
                                restaurant.getLongitude()));
                        marker.title(restaurant.getName());
                        marker.snippet(restaurant.getAddress());

                        Marker markerPoint = googleMap.addMarker(marker);
                        markerMap.put(markerPoint.getId(), restaurant);
                        // If two restaurants share an id, the later marker replaces the earlier
                        // one here, while markerMap keeps both.
                        restaurantMap.put(String.valueOf(restaurant.getId()), markerPoint);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // The adapter gets the restaurants field rather than the list argument; every caller here
        // passes that field, so the two match.
        restaurantParallaxRecyclerAdapter.setData(this.restaurants);
    }

    private void setupGoogleMap() {
        // The wrapper is sized to mapHeight before the map is read from the fragment inside the
        // header.
        this.wraperLayout = (MapWrapperLayout) mHeaderMapview
                .findViewById(R.id.map_relative_layout);
        wraperLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mapHeight));
        googleMap = ((NiceSupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.mapview)).getMap();
        // The wrapper gets the map and 59 dp converted to pixels by getPixelsFromDp.
        this.wraperLayout.init(googleMap, getPixelsFromDp(59));
        this.infoWindow = (ViewGroup) getLayoutInflater().inflate(
                R.layout.map_info_window, null);
        this.infoTitle = (TextView) infoWindow
                .findViewById(R.id.info_window_title);
        this.infoSnippet = (TextView) infoWindow
                .findViewById(R.id.info_window_snippet);
        this.infoButton = (LinearLayout) infoWindow
                .findViewById(R.id.buttonDirection);

        // Returning null from getInfoWindow keeps the default frame, and getInfoContents supplies
        // the shared view, registered with the wrapper for the marker being shown.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());
                wraperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;
            }

        });
        // My-location display, gesture settings and the listeners below are set only when at least
        // one location permission is granted; otherwise the map keeps its defaults and a tap does
        // not enlarge it.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Enlarge the map and show the list button when the map is tapped
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Acts only while the list button is hidden, so extra taps on an enlarged map
                    // change nothing; a 1920 px screen gives 1536 px.
                    if (findViewById(R.id.btnShowList).isShown() == false) {
                        wraperLayout.findViewById(R.id.btnShowList)
                                .setVisibility(View.VISIBLE);
                        wraperLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                screenHeight * 4 / 5));
                        wraperLayout.startAnimation(AnimationUtils
                                .loadAnimation(NearByActivity.this,
                                        R.anim.scale_down));
                    }
                }
            });
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {
                }
            });
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {
                    // Returning false keeps the map's default marker tap handling.
                    return false;
                }
            });
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                }
            });
        }
    }

    private void scrollMapToLocation(Location loc, int zoom) {
        // onCreate may pass a null location, and the camera then stays put.
        if (loc == null) {
            return;
        }
        // The camera jumps first and then animates to the same target at the given zoom.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc
                .getLongitude()), zoom);
        googleMap.moveCamera(cu);
        googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                // Only the cancel path dismisses the waiting dialog; a finished animation leaves
                // it as it is.
                if (dialogWaitingDectLocation != null
                        && dialogWaitingDectLocation.isShowing()) {
                    dialogWaitingDectLocation.dismiss();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private int getPixelsFromDp(float dp) {
        // Converts dp to pixels with rounding: 59 dp at density 1.5 gives 88.5 + 0.5 = 89 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
