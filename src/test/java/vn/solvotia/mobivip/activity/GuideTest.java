package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.show;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.PreferenceManager;

/** The first run asks for the location, shows the guide and its tour, and goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Before
    public void setUp() {
        TestHost.prepare();
    }

    /** A first run up to the guide, the location permission granted when asked. */
    static ShadowActivity.IntentForResult firstRunToGuide(SplashActivity splash) throws Exception {
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(splash).getLastRequestedPermission());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        // the permission request itself is started for a result too: the next screen is the one after it
        return await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null ? next : null;
        });
    }

    @Test
    public void tourStartAndLoginReturnToTheSplashWhichOpensTheMainScreen() throws Exception {
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/meta").delete();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult guideIntent = firstRunToGuide(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.intent.getComponent().getClassName());
        // the version check and the app's settings come over an encrypted connection
        assertEquals("[https, https]", Backend.requests("/default/meta").stream().map(r -> r.scheme).toList().toString());
        assertNotNull(GlobalApplication.getInstance().getUserLocation());
        assertFalse("a later start skips the guide", PreferenceManager.checkisFirstTime());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent.intent).setup().get();
        show(guide);
        guide.findViewById(R.id.getstarted_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        show(guide);
        guide.findViewById(R.id.btnTourStart).performClick();
        shadowOf(splash).receiveResult(guideIntent.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Const.INTENT_FLASH_ACTION_START, main.getStringExtra(Const.INTENT_FLASH_ACTION_NAME));

        // "login" on the guide: the main screen opens with the sign-in
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, guideIntent.intent).setup().get();
        again.findViewById(R.id.login_button).performClick();
        shadowOf(splash).receiveResult(guideIntent.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(Const.INTENT_FLASH_ACTION_LOGIN, login.getStringExtra(Const.INTENT_FLASH_ACTION_NAME));
        Robolectric.buildActivity(MainActivity.class, login).setup();
    }

    @Test
    public void installReferrerIsPostedByTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        // (a splash of an earlier test may still listen and post its own answer)
        Backend.Req posted = await(() -> Backend.requests("/service/referrer/post-referrer").stream()
                .filter(r -> "utm_source=news".equals(r.get("referrer"))).findFirst().orElse(null));
        assertEquals("4", posted.get("app_id"));
        // the device's ids go over an encrypted connection
        assertEquals("https", posted.scheme);
    }
}
