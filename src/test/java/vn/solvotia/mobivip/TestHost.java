package vn.solvotia.mobivip;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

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
	}
}
