/*
 * Runs the app's launch screen. It checks the app version and remote settings, loads the meta
 * data, settles on a user location and city, then opens the next screen. Control passes in a
 * chain: onResume sends message 1 to the handler, and the UpdateTask result starts a Google
 * location client or calls onConnected directly. Each client callback starts the single
 * MetaInfoLoader, whose result starts a CityLoader plus a 2-second timeout, and both of those end
 * in gotonextActivity. updateResponeObj, the shared MetaInfo instance and GlobalApplication carry
 * data between the steps, while a local broadcast received during resume triggers a post of
 * install referrer data.
 */
package vn.solvotia.mobivip.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.ErrorDescription;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.accounts.ParseUserAuthenticate;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.loader.ReferrerAsyncTask;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.City;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Popup;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.PreferenceManager;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;
import vn.solvotia.updatepackage.UpdateTask;

public class SplashActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Request code used when opening system settings from the network dialog; onActivityResult
	 * does not match it, so the return from settings is handled only by onResume checking the
	 * connection again.
	 */
	static final int key_exit = 1;
	static final String INTENT_ACTION_PREBOOK = "intent_action_prebook";
	TextView tvVersion;

	/**
	 * Created at most once by startMetaLoaderTask, so the several location client callbacks share
	 * one loader and run it at most once.
	 */
	MetaInfoLoader sMetaInfoLoader;
	Boolean isGoogleServiceAvailable = false;
	User loggedUser;
	ParseUserAuthenticate userAuth;
	NotifyAlertDialog networkAlertDlg;
	TextView loadingStatus;
	Handler mHandler = new Handler();
	/**
	 * Kept as a single instance so removeCallbacks in CityLoader cancels the exact runnable queued
	 * by postDelayed.
	 */
	private OnTimeOutRequestCity onTimeOutRequestCity = new OnTimeOutRequestCity();

	String versionName;
	int versionCode = 0;
	int metaCode = 0;

	String updateUrl = "";
	/**
	 * Non-null once the handler has started a version check, which stops later onResume calls from
	 * starting another.
	 */
	UpdateTask updateTask = null;
	/**
	 * Version check response, read by startMetaLoaderTask as the loader's input and by the
	 * loader's onPostExecute for the start type; stays null if the check returned nothing.
	 */
	JSONObject updateResponeObj;

	String referrerValue;

	private static final int REQUEST_LOCATION = 100;

	private GoogleApiClient googleApiClient;

	LocationRequest mLocationRequest;
	/**
	 * Registered in onResume and unregistered in onPause, so referrer posting reacts to the
	 * "ACTION_UPDATE_DATA" local broadcast only while this screen is in the foreground.
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateReferrerData();
		}
	};

	/**
	 * Posts install data to the referrer service until one post succeeds: IS_REFERRER_POSTED is
	 * set only in onPostSuccess, so with no internet or a failed post nothing is stored and the
	 * next broadcast tries again.
	 */
	private void updateReferrerData() {
		Log.d(TAG, "Run updateReferrerData()");
		boolean isReferrerDetected = GlobalApplication
				.isReferrerDetected(getApplicationContext());
		String firstLaunch = GlobalApplication
				.getFirstLaunch(getApplicationContext());
		String referrerDataRaw = GlobalApplication
				.getReferrerDataRaw(getApplicationContext());

		final SharedPreferencesUtil sharedUtil = new SharedPreferencesUtil(
				getApplicationContext());

		boolean isReferrerPosted = sharedUtil
				.getItem("IS_REFERRER_POSTED", false);
		Log.d(TAG, "isReferrerPosted: " + isReferrerPosted);
		if (!isReferrerPosted) {
			Log.d(TAG, "updateData referrerDataRaw: " + referrerDataRaw);
			List<NameValuePair> referrerParams = new ArrayList<NameValuePair>();
			referrerParams.add(new BasicNameValuePair("app_id", 4 + ""));
			referrerParams.add(new BasicNameValuePair("android_id",
					GlobalApplication.getInstance().getAndroidId()));
			referrerParams.add(new BasicNameValuePair("package_name",
					GlobalApplication.getInstance().getAppPackageName(this)));
			referrerParams.add(new BasicNameValuePair("version_name",
					GlobalApplication.getInstance().getVersionName()));
			referrerParams.add(new BasicNameValuePair("version_code",
					GlobalApplication.getInstance().getVersionCode() + ""));
			referrerParams.add(new BasicNameValuePair("imei",
					GlobalApplication.getInstance().getEmeiInfo()));
			referrerParams.add(new BasicNameValuePair("install_datetime",
					firstLaunch));
			referrerParams.add(new BasicNameValuePair("model", GlobalApplication
					.getInstance().getDeviceName("full")));

			Log.d(TAG, "isReferrerDetected: " + isReferrerDetected);
			// The raw referrer is stored and then read back, so when detection failed the stored
			// null makes referrerValue null and the post carries "Undefined" instead.
			if (isReferrerDetected) {
				sharedUtil.saveItem("REFERRER", referrerDataRaw);
			} else {
				sharedUtil.saveItem("REFERRER", null);
			}

			referrerValue = sharedUtil.getItem("REFERRER", null);
			Log.d(TAG, "referrerValue: " + referrerValue);
			if (referrerValue != null && !referrerValue.equals(null)) {
				referrerParams.add(new BasicNameValuePair("referrer",
						referrerValue));
				if (Const.haveInternet(getApplicationContext())) {
					new ReferrerAsyncTask(
							"https://service.referrer.example/service/referrer/post-referrer/") {
						@Override
						public void onPostSuccess() {
							Log.d(TAG, "ReferrerAsyncTask onPostSuccess");
							sharedUtil.saveItem("IS_REFERRER_POSTED", true);
						}
					}.execute(referrerParams);
				}
			} else {
				referrerParams.add(new BasicNameValuePair("referrer",
						"Undefined"));
				if (Const.haveInternet(getApplicationContext())) {
					new ReferrerAsyncTask(
							"https://service.referrer.example/service/referrer/post-referrer/") {
						@Override
						public void onPostSuccess() {
							Log.d(TAG, "ReferrerAsyncTask onPostSuccess");
							sharedUtil.saveItem("IS_REFERRER_POSTED", true);
						}
					}.execute(referrerParams);
				}
			}
		}
	}

	/**
	 * Shows the version label, refreshes the logged-in user's info off the main thread, builds the
	 * network warning dialog and records whether Google Play services can be used; the start chain
	 * itself begins in onResume.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		tvVersion = (TextView) findViewById(R.id.tvVersion);

		// If the package lookup fails, versionName stays null and string concatenation shows the
		// label followed by "null".
		try {
			versionName = getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		tvVersion.setText(getResources().getString(R.string.app_version) + " "
				+ versionName);

		// Runs only with a connection and a logged-in user holding a session token; the fetch uses
		// the access token, nothing waits for it, and errors are only printed.
		if (Const.haveInternet(getApplicationContext())) {
			loggedUser = (User) LoginManager.getManager().getLoggedInUser();
			if (loggedUser != null && loggedUser.getSessionToken() != null) {
				userAuth = new ParseUserAuthenticate();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							userAuth.getUserInfo(loggedUser.getAccessToken());
						} catch (ErrorDescription e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		}
		// Shown by onResume on a first run without connection: the negative button closes the app,
		// the positive one opens system settings.
		networkAlertDlg = new NotifyAlertDialog(this).setDialogType(
				NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT)
				.setDialogTitle(getString(R.string.text_dialog_title_notify))
				.setDialogMessage(getString(R.string.warn_network_unavaliable))
				.setNegativeClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						networkAlertDlg.hide();
						finish();
					}
				}).setPositiveClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						networkAlertDlg.hide();
						startActivityForResult(new Intent(
								android.provider.Settings.ACTION_SETTINGS),
								key_exit);
					}
				});
		loadingStatus = (TextView) findViewById(R.id.txt_loading_status);
		// Decides the later path: when false, no location client is built and the city falls back
		// to a fixed id instead of a location lookup.
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(SplashActivity.this) == ConnectionResult.SUCCESS) {
			isGoogleServiceAvailable = true;
		}
		loadingStatus.setText(getString(R.string.connect_location_serives));
	}

	/**
	 * The receiver is registered before the start chain so a broadcast arriving during startup is
	 * not missed by this screen.
	 */
	@Override
	protected void onResume() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mUpdateReceiver,
				new IntentFilter("ACTION_UPDATE_DATA"));
		super.onResume();
		// On a first run without internet the chain waits behind the dialog; coming back from
		// settings runs onResume again and rechecks.
		if (PreferenceManager.checkisFirstTime()) {
			if (!Const.haveInternet(this)) {
				networkAlertDlg.show();
			} else {
				networkAlertDlg.hide();
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION) {
			Log.i(TAG, "== onRequestPermissionsResult ==");
			// the start goes on as when the permission was there: the last location, else the
			// default city's
			Location location = null;
			// A value of 0 is PERMISSION_GRANTED; only the first entry, fine location, is checked,
			// and a null or unconnected client also falls through to the default city.
			if (grantResults.length > 0 && grantResults[0] == 0
					&& googleApiClient != null && googleApiClient.isConnected()) {
				location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			}
			if (location == null) {
				City defaultCity = MetaInfo.getMetaInfo().getDefaultCity();
				location = new Location("mockLocation");
				location.setLatitude(defaultCity.getLatitude());
				location.setLongitude(defaultCity.getLongitude());
			}
			GlobalApplication.getInstance().setUserLocation(location);
			// If CityLoader has not finished within 2000 ms the timeout runnable moves on by
			// itself; CityLoader removes it when it finishes first.
			mHandler.postDelayed(onTimeOutRequestCity, 2000);
			new CityLoader().execute(new Location[] { location });
		}
	}

	/**
	 * Message 1 is the only handled case: it runs the version check once, then starts the location
	 * client and stores the popup and main tab from the response.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (updateTask == null) {
					updateTask = new UpdateTask(SplashActivity.this,
							"https://api.app.example/default/meta/checkversion") {
						@Override
						public void onUpdateComplete(JSONObject responeObject) {
							// Stored before the runnable is posted, so the meta loader started
							// from the connection callbacks gets this response as its input.
							updateResponeObj = responeObject;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Without Play services onConnected is called directly, so the
									// meta loader starts with no location client; later code
									// checks googleApiClient for null for this case.
									if (isGoogleServiceAvailable) {
										mLocationRequest = LocationRequest
												.create();
										mLocationRequest.setInterval(5000);
										mLocationRequest
												.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
										mLocationRequest
												.setFastestInterval(1000);

										googleApiClient = new GoogleApiClient.Builder(
												SplashActivity.this)
												.addConnectionCallbacks(SplashActivity.this)
												.addOnConnectionFailedListener(
														SplashActivity.this)
												.addApi(
														LocationServices.API)
												.build();
										googleApiClient.connect();
									} else {
										onConnected(null);
									}
								}
							});
							// A missing "popup" clears any stored popup; a popup that fails to
							// parse keeps the earlier value and only prints the error.
							if (responeObject != null) {
								if (!responeObject.isNull("popup")) {
									try {
										JSONObject popupObj = responeObject
												.getJSONObject("popup");

										Popup popup = Popup.getPopup(popupObj);
										GlobalApplication.getInstance().setPopup(
												popup);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									GlobalApplication.getInstance().setPopup(null);
								}

							}
							// Main tab becomes 0 when the key is missing or not an int, and a null
							// response leaves it unchanged; gotonextActivity later passes it to
							// MainActivity as "mainactivity_tab".
							if (responeObject != null) {
								if (!responeObject.isNull("main_tab")) {
									try {
										final int mainTab = responeObject
												.getInt("main_tab");
										GlobalApplication.getInstance()
												.setMainTab(mainTab);
									} catch (JSONException e) {
										e.printStackTrace();
										GlobalApplication.getInstance().setMainTab(0);
									}
								} else {
									GlobalApplication.getInstance().setMainTab(0);
								}
							}
						}
					};
					updateTask.execute();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Handles the guide's result: RESULT_OK carries the action to open next and runs
	 * gotonextActivity with it, while a cancelled guide closes the splash screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Const.GUIDE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				String action = data
						.getStringExtra(Const.INTENT_FLASH_ACTION_NAME);
				if (!action.isEmpty()) {
					gotonextActivity(action);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}


	/**
	 * Picks the next screen from the meta start type and the first-run flag. Prebook opens
	 * PrebookMainActivity; otherwise a first run opens the guide for a result, and a later run
	 * opens MainActivity with the stored tab and, when not empty, the action.
	 */
	protected void gotonextActivity(String action) {
		Intent intent = new Intent(SplashActivity.this,
				vn.solvotia.mobivip.activity.MainActivity.class);
		if (PreferenceManager.isFirstTime()) {
			if(MetaInfo.getMetaInfo().getStartType() == MetaInfo.StartType.Prebook) {
				intent = new Intent(this, PrebookMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent guideIntent = new Intent(SplashActivity.this,
						GuideActivity.class);
				guideIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The splash screen stays open here; onActivityResult calls this method again with
				// the action the guide returns.
				startActivityForResult(guideIntent, Const.GUIDE_REQUEST);
			}

		} else {
			if(MetaInfo.getMetaInfo().getStartType() == MetaInfo.StartType.Prebook) {
				intent = new Intent(this, PrebookMainActivity.class);
			} else {
				intent.putExtra("mainactivity_tab", GlobalApplication
						.getInstance().getMainTab());
				if (!action.isEmpty()) {
					intent.putExtra(Const.INTENT_FLASH_ACTION_NAME, action);
				}
			}

			startActivity(intent);
			finish();

		}
	}

	/**
	 * Loads meta info in the background, preferring the cached file and downloading only when
	 * needed. On the UI thread it then applies the start type and picks the location for the city
	 * lookup, or shows an error that restarts the app when no meta is available.
	 */
	class MetaInfoLoader extends AsyncTask<Void, String, MetaInfo> {

		Request request;
		JSONObject updateJsonObj;

		public MetaInfoLoader(JSONObject jsonObj) {
			this.updateJsonObj = jsonObj;

		}

		@Override
		protected MetaInfo doInBackground(Void... params) {
			String appPackageName = GlobalApplication.getInstance().getPackageName();
			String file = "/data/data/" + appPackageName + "/meta";
			MetaInfo oldMeta = MetaInfo.getMetaFromFile();
			try {
				// Downloads when there is no cache, no version response, or the response's
				// metaCode is above the cached version; for example cached version 5 with metaCode
				// 6 downloads, while metaCode 5 keeps the cache. A metaCode that is not an int
				// throws JSONException, caught below, so the cache is returned.
				if (oldMeta == null
						|| updateJsonObj == null
						|| (oldMeta != null && updateJsonObj != null && !updateJsonObj
								.isNull("metaCode") && oldMeta.getVersion() < updateJsonObj
								.getInt("metaCode"))) {
					request = new Request("https://api.app.example/default/meta");
					// status 0: request completed
					if (request.getStatus() == Request.STATUS_OK) {
						String respone = request.getResponse();
						if (!respone.isEmpty()) {
							// Only a body that parses is written to the file and made current; a
							// failed request, empty body or unparsable body leaves oldMeta, which
							// may be null.
							MetaInfo newMeta = MetaInfo.valueOf(respone);
							if (newMeta != null) {
								Const.writeDataToFile(respone, file);
								MetaInfo.setMetaInfo(newMeta);
								oldMeta = newMeta;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oldMeta;
		}

		@Override
		protected void onPostExecute(final MetaInfo result) {
			super.onPostExecute(result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						// startType 2 maps to Prebook, 3 to mobiVIP_Prebook, and 1, any other
						// value or a parse error to mobiVIP; without the key the type is left as
						// MetaInfo has it.
						if (updateResponeObj != null
								&& !updateResponeObj.isNull("startType")) {

							try {
								int type = updateResponeObj.getInt("startType");
								if(type == 1) {
									MetaInfo.getMetaInfo().setStartType(MetaInfo.StartType.mobiVIP);
								} else if(type == 2) {
									MetaInfo.getMetaInfo().setStartType(MetaInfo.StartType.Prebook);
								} else if(type == 3) {
									MetaInfo.getMetaInfo().setStartType(MetaInfo.StartType.mobiVIP_Prebook);
								} else {
									MetaInfo.getMetaInfo().setStartType(MetaInfo.StartType.mobiVIP);
								}
							} catch (JSONException e) {
								MetaInfo.getMetaInfo().setStartType(MetaInfo.StartType.mobiVIP);
								e.printStackTrace();
							}

						}
						if (isGoogleServiceAvailable) {
							// The prompt is shown only when neither fine nor coarse location is
							// granted; the flow then continues in onRequestPermissionsResult.
							if (ActivityCompat.checkSelfPermission(
									SplashActivity.this,
									android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
									&& ActivityCompat
											.checkSelfPermission(
													SplashActivity.this,
													android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(
										new String[] {
												android.Manifest.permission.ACCESS_FINE_LOCATION,
												android.Manifest.permission.ACCESS_COARSE_LOCATION },
										REQUEST_LOCATION);
							} else {
								// The client can be null or unconnected here after a failed or
								// suspended connection, so the null location path below uses the
								// meta's default city.
								Location location = googleApiClient != null
										&& googleApiClient.isConnected() ? LocationServices.FusedLocationApi
										.getLastLocation(googleApiClient) : null;
								if (location != null) {
									loadingStatus
											.setText(getString(R.string.request_location));
									GlobalApplication.getInstance().setUserLocation(
											location);
									mHandler.postDelayed(onTimeOutRequestCity,
											2000);
									new CityLoader()
											.execute(new Location[] { location });
								} else {
									Log.d(TAG, "Location is null");
									Location newlocation = new Location(
											"mockLocation");
									City defaultCity = result
											.getDefaultCity();
									newlocation.setLatitude(defaultCity
											.getLatitude());
									newlocation.setLongitude(defaultCity
											.getLongitude());
									GlobalApplication.getInstance().setUserLocation(
											newlocation);
									mHandler.postDelayed(onTimeOutRequestCity,
											2000);
									new CityLoader()
											.execute(new Location[] { newlocation });
								}
							}
						} else {
							// Without Play services no city lookup runs; the city is set from the
							// fixed id and only the 2-second timeout moves on to the next screen.
							MetaInfo.getMetaInfo().setCurrentCity(
									MetaInfo.getMetaInfo().getCityById(79));
							mHandler.postDelayed(onTimeOutRequestCity, 2000);
						}

					} else {
						// With no meta at all, touching outside does not dismiss the dialog, and
						// its OK button restarts the app to try again.
						NotifyAlertDialog alertDlg = new NotifyAlertDialog(
								SplashActivity.this).setDialogMessage(
								getString(R.string.text_error_meta))
								.setPositiveClickListener(
										getString(R.string.text_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												restartApp();
											}
										});
						alertDlg.setCanceledOnTouchOutside(false);
						alertDlg.show();
					}
				}
			});
		}
	}

	/**
	 * Its background step does no work; onPostExecute cancels the pending timeout and, if no
	 * current city is set, uses the fixed city id before opening the next screen.
	 */
	class CityLoader extends AsyncTask<Location, String, Void> {

		@Override
		protected Void doInBackground(Location... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mHandler.removeCallbacks(onTimeOutRequestCity);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (MetaInfo.getMetaInfo().getCurrentCity() == null)
						MetaInfo.getMetaInfo().setCurrentCity(
								MetaInfo.getMetaInfo().getCityById(79));
					gotonextActivity("");
				}
			});

		}
	}

	/**
	 * Success, failure and suspension all lead to the same meta loader start, so a failed
	 * connection still proceeds, only without a location.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Log.i(TAG, "== onConnectionFailed ==");
		startMetaLoaderTask();
	}

	@Override
	public void onConnected(Bundle arg0) {
		startMetaLoaderTask();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i(TAG, "== onConnectionSuspended ==");
		startMetaLoaderTask();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mUpdateReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Creates the loader once with the current updateResponeObj and runs it only while PENDING,
	 * since an AsyncTask can be executed only once and repeated callbacks would otherwise throw.
	 */
	private void startMetaLoaderTask() {
		if (sMetaInfoLoader == null) {
			sMetaInfoLoader = new MetaInfoLoader(updateResponeObj);
		}
		if (sMetaInfoLoader.getStatus() == AsyncTask.Status.PENDING) {
			sMetaInfoLoader.execute();
		}
	}

	/**
	 * Fallback after 2000 ms: sets the current city from the fixed id if none is set and opens the
	 * next screen, whether or not a city lookup finished.
	 */
	private class OnTimeOutRequestCity implements Runnable {

		@Override
		public void run() {
			if (MetaInfo.getMetaInfo().getCurrentCity() == null)
				MetaInfo.getMetaInfo().setCurrentCity(
						MetaInfo.getMetaInfo().getCityById(79));
			gotonextActivity("");
		}

	}

	/**
	 * Schedules this activity to start again about 100 ms later through AlarmManager, then ends
	 * the process with System.exit, so the restart depends on the alarm firing after exit.
	 */
	private void restartApp() {
		Intent mStartActivity = new Intent(SplashActivity.this,
				SplashActivity.class);
		int mPendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id, so repeated
		// restarts leave only one scheduled launch.
		PendingIntent mPendingIntent = PendingIntent.getActivity(
				SplashActivity.this, mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				mPendingIntent);
		System.exit(0);
	}
}
