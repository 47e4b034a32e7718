package vn.solvotia.mobivip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.util.Const;

/**
 * The host as the tests see it: the stand-in backend runs, and, like a device without the Google
 * Play services app, nothing answers a bind to its advertising-id service (the Facebook SDK asks).
 */
public final class TestHost {
	private TestHost() {
	}

	public static void prepare() {
		Backend.start();
		Backend.reset();
		shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		startApp();
	}

	/**
	 * What the splash leaves behind: the meta file from the backend's default/meta, and the meta in
	 * memory with the default city as the current one.
	 */
	public static void afterSplash() {
		String meta = new Request("http://api.app.example/default/meta").getResponse();
		Const.writeDataToFile(meta, "/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/meta");
		MetaInfo.setMetaInfo(MetaInfo.valueOf(meta));
		MetaInfo.getMetaInfo().setCurrentCity(MetaInfo.getMetaInfo().getDefaultCity());
	}

	/**
	 * The app's start as on a new process. The JVM keeps the LoginManager of an earlier start, bound
	 * to that Application: it goes, and GlobalApplication.onCreate makes a new one.
	 */
	public static void startApp() {
		Application app = RuntimeEnvironment.getApplication();
		LoginManager old = LoginManager.getManager();
		try {
			old.unregisterRegisterReceiver(old.getRegisterReceiver());
		} catch (RuntimeException e) {
			// registered on an earlier test's Application
		}
		try {
			Field manager = LoginManager.class.getDeclaredField("sLoginManager");
			manager.setAccessible(true);
			manager.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		app.onCreate();
	}

	/** Signs in through the app's own authenticators, as LoginActivity and LoginManager do. */
	public static User signIn(String email, String password) throws Exception {
		LoginManager manager = LoginManager.getManager();
		String token = manager.getServerAuthenticate().userSignIn(email, password, LoginManager.AUTHTOKEN_TYPE_USER, null);
		return (User) new vn.solvotia.mobivip.accounts.ParseUserAuthenticate().getUserInfo(token);
	}

	/** Runs the main looper (and its clock) until what returns non-null, or fails after 30 s. */
	public static <T> T await(Supplier<T> what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.get();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The text of every shown TextView under root. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
					views.add(((ViewGroup) v).getChildAt(c));
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/**
	 * Runs the tap while the backend holds back its answers (for at most 5 s): true when the tap
	 * returned before the backend answered, as a screen that doesn't wait on the network does.
	 */
	public static boolean tapReturnsWhileBackendWaits(Runnable tap) throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (Backend.get()) {
				held.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		holder.start();
		held.await();
		tap.run();
		boolean returned = holder.isAlive();
		release.countDown();
		holder.join();
		return returned;
	}

	/** Prints what the screen shows, for the README's start command. */
	public static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		for (String text : texts(a.getWindow().getDecorView()))
			System.out.println("   " + text);
	}
}
