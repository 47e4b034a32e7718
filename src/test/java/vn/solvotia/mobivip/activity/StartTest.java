package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.util.Const;

/** J1: the launcher's start, from SplashActivity to MainActivity with the backend's categories. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void up() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void down() {
        Backend.stop();
    }

    /** Runs the main looper (and its clock) until what returns non-null, or fails after 30 s. */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = what.get();
            if (t != null) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Prints the text of every shown TextView of the screen, for the README's start command. */
    static void show(android.app.Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        List<android.view.View> views = new ArrayList<>();
        views.add(a.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            android.view.View v = views.get(i);
            if (v instanceof android.view.ViewGroup)
                for (int c = 0; c < ((android.view.ViewGroup) v).getChildCount(); c++) views.add(((android.view.ViewGroup) v).getChildAt(c));
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
                System.out.println("   " + ((TextView) v).getText());
        }
    }

    @Test
    public void laterRunGoesToMainScreenWithCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Facebook SDK binds the ad-id service; Robolectric would connect it with a null binder.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        show(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = await(() -> {
            ListView l = (ListView) main.findViewById(R.id.lvShowGroup);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        show(main);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvCategoryTitle)).getText()));
        }
        assertTrue(shown.toString(), shown.contains("Ẩm thực") && shown.contains("Làm đẹp"));
    }
}
