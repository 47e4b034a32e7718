/*
 * Drives a later launch end to end under Robolectric. Location permissions are granted and the
 * first-run flag is cleared in the app's preferences, then SplashActivity is built and the intent
 * it starts is captured and replayed into MainActivity. The test reads every row of the category
 * list through its adapter and checks that two categories from the backend appear among them.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.show;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.util.Const;

/** The launcher's start, from SplashActivity to MainActivity with the backend's categories. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void laterRunGoesToMainScreenWithCategories() throws Exception {
        TestHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the flag false the splash should go straight to MainActivity; commit writes
        // synchronously, so the value is in place before the splash is created.
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash may start its next screen asynchronously, so the started intent is polled for
        // rather than read once.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        show(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is passed on, so MainActivity receives whatever extras the splash
        // put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = await(() -> {
            ListView l = (ListView) main.findViewById(R.id.lvShowGroup);
            // Yields the list only once its adapter holds at least one row, otherwise null,
            // because the categories come from the backend after setup.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        show(main);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh through getView with no recycled view, and its title is
            // read from it, so the check covers what the adapter would display and not only its
            // data.
            shown.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvCategoryTitle)).getText()));
        }
        // The collected titles are the assertion message, so a failure shows what was actually
        // listed.
        assertTrue(shown.toString(), shown.contains("Ẩm thực") && shown.contains("Làm đẹp"));
    }
}
