/*
 * Sets up process-wide services at each process start and holds state that the screens share.
 * onCreate first sets the analytics property id and runs the base class's setup. It then
 * initialises the image loader, configures LoginManager for this app's key, scope, token type and
 * sign-in choices, starts its session data, and stamps the first launch. The static helpers read
 * the Const.PREFERENCE_NAME file, where ReferrerReceiver stores the install referrer before
 * announcing it with a local broadcast. The location, popup, main tab and unread count live only
 * in memory, so a new process starts them at null or 0.
 */
package vn.solvotia.mobivip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.solvotia.account.util.AMBGlobalApplication;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.ParseUserAuthenticate;
import vn.solvotia.mobivip.model.Popup;

/**
 * The app: sets up analytics, the image loader and the sign-in module, and holds what the
 * screens share (the user's location, the start's popup and main tab, the unread hot news).
 */
public class GlobalApplication extends AMBGlobalApplication {
	public static final String PROPERTY_ID = "UA-00000000-1";
	public static final String ACCOUNT_TYPE = "vn.solvotia.mobivip";
	public static final String APP_KEY = "mobivip";
	public static final String APP_SCOPE = "mobivip";

	/**
	 * These keys live in the Const.PREFERENCE_NAME file, which SharedPreferencesUtil and
	 * PreferenceManager also use, so keys added there must not collide with these.
	 */
	private static final String PREF_FIRST_LAUNCH = "FIRST_LAUNCH";
	private static final String PREF_REFERRER_DATA_RAW = "REFERRER_DATA_RAW";

	private Location userLocation;
	private Popup popup;
	private int mainTab;
	private int numHotNewsUnread;

	public static GlobalApplication getInstance() {
		// The cast holds only while the base class's instance is this class; any other Application
		// subclass makes it throw ClassCastException.
		return (GlobalApplication) AMBGlobalApplication.getInstance();
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so the id is already in place while the base class's onCreate
		// runs.
		setPropertyID(PROPERTY_ID);
		super.onCreate();

		// Universal Image Loader throws on any display call made before init; the per-display
		// caching comes from ImageLoadOption.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		Bundle options = new Bundle();
		options.putString(LoginManager.KEY_APPKEY, APP_KEY);
		options.putString(LoginManager.KEY_APP_SCOPE, APP_SCOPE);
		options.putString(LoginManager.KEY_AUTHTOKEN_TYPE, LoginManager.AUTHTOKEN_TYPE_USER);
		options.putBoolean(LoginManager.KEY_SHOW_REGISTER, true);
		options.putBoolean(LoginManager.KEY_SHOW_THIRDPARTY, true);
		LoginManager.init(this, new ParseUserAuthenticate(), options, ACCOUNT_TYPE);
		// getManager returns the manager that init just made, so this line must stay after it;
		// AccountSignInTest waits for the account-init listener after each start.
		LoginManager.getManager().initData();

		SharedPreferences pref = getPreferences(this);
		// The contains check writes the stamp only on an install's first launch, so later starts
		// keep it; Locale.US keeps the digits ASCII whatever the device language.
		if (!pref.contains(PREF_FIRST_LAUNCH)) {
			pref.edit().putString(PREF_FIRST_LAUNCH,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).apply();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/* install referrer: the raw referrer of the install, when one was received */
	public static boolean isReferrerDetected(Context context) {
		// putString with a null value removes the key, so a referrer broadcast without a
		// "referrer" extra still leaves this false.
		return getReferrerDataRaw(context) != null;
	}

	public static String getReferrerDataRaw(Context context) {
		return getPreferences(context).getString(PREF_REFERRER_DATA_RAW, null);
	}

	/** The store's install-referrer broadcast: keeps the referrer and tells the splash, which posts it. */
	public static class ReferrerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// commit writes synchronously, so the value is stored before the local broadcast goes
			// out and a receiver that calls getReferrerDataRaw sees it.
			getPreferences(context).edit().putString(PREF_REFERRER_DATA_RAW, intent.getStringExtra("referrer")).commit();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DATA"));
		}
	}

	public static String getFirstLaunch(Context context) {
		return getPreferences(context).getString(PREF_FIRST_LAUNCH, "");
	}

	/* shared state */
	public Location getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(Location userLocation) {
		this.userLocation = userLocation;
	}

	public Popup getPopup() {
		return popup;
	}

	public void setPopup(Popup popup) {
		this.popup = popup;
	}

	public int getMainTab() {
		return mainTab;
	}

	public void setMainTab(int mainTab) {
		this.mainTab = mainTab;
	}

	/** 0 once the hot news list was viewed at the server's newest news (HotNewsActivity, HotNewsLoader). */
	public int getNumHotNewsUnread() {
		// This reads a separate file from Const.PREFERENCE_NAME. The count is 0 only when the
		// stored server value equals the stored viewed value, e.g. both "x". With neither key set,
		// "empty" does not equal null, so the in-memory count is returned.
		SharedPreferences pref = getSharedPreferences("happy_voucher", Context.MODE_PRIVATE);
		String serverBoot = pref.getString("happy_voucher_server_boot_hotnews", "empty");
		return serverBoot.equals(pref.getString("happy_voucher_viewed_hotnews", null)) ? 0 : numHotNewsUnread;
	}

	public void setNumHotNewsUnread(int numHotNewsUnread) {
		this.numHotNewsUnread = numHotNewsUnread;
	}

	/* device and app */
	public String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public int getAppVersionCode() {
		return getVersionCode();
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The device id, or "" when the phone-state permission is not granted. */
	public String getEmeiInfo() {
		try {
			// getDeviceId throws SecurityException without the phone-state permission, which is
			// turned into ""; it can still return null on a device that has no such id.
			return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** "manufacture" gives the manufacturer; anything else the model. */
	public String getDeviceName(String name) {
		return LoginManager.getManager().getDeviceName(name);
	}
}
