/*
 * Drives the app under Robolectric through two entry points: the contact page reached from the
 * main screen's drawer, and deep links given to JoinActivity as ACTION_VIEW intents. Link tests
 * never open the target screens; they read the intent JoinActivity asked the application to start
 * and check its class and extras. The account link is opened before and after signing in, because
 * its route depends on who is signed in.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.show;
import static vn.solvotia.mobivip.activity.MainScreenTest.startMain;
import static vn.solvotia.mobivip.activity.MainScreenTest.tapDrawer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.accounts.User;

/** Contact us from the drawer; the app's links through JoinActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndLinksTest {
    @Before
    public void setUp() {
        TestHost.prepare();
    }

    @Test
    public void contactUsShowsTheContactPage() throws Exception {
        ContactWithUsActivity contact = Robolectric.buildActivity(ContactWithUsActivity.class,
                tapDrawer(startMain(), "About")).setup().get();
        show(contact);
        // The Robolectric shadow does not render the page, so the test reads back the URL the
        // WebView last loaded.
        String url = shadowOf((WebView) contact.findViewById(R.id.webViewContactInfo)).getLastLoadedUrl();
        // Fetches that URL itself and decodes it as UTF-8 so the Vietnamese text compares
        // correctly; try-with-resources closes the stream even if the assertion fails.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Tổng đài: 1900 1234"));
        }
    }

    /**
     * Each call takes the next intent from the application's queue, so it sees only what this link
     * started, or null if nothing was started.
     */
    static Intent open(String link) {
        Robolectric.buildActivity(JoinActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenMerchantEventHotNewsAndProfile() throws Exception {
        Intent merchant = open("mobivip://giam-gia?id=3");
        assertEquals(DetailsActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(3, merchant.getIntExtra("Pro_ID", 0));
        // A second id shows the Pro_ID extra follows the link's query value.
        assertEquals(4, open("mobivip://giam-gia?id=4").getIntExtra("Pro_ID", 0));
        Intent event = open("mobivip://su-kien?id=2");
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(2, event.getIntExtra("Event_Id", 0));
        assertEquals(HotNewsActivity.class.getName(), open("mobivip://tin-moi").getComponent().getClassName());
        // With nobody signed in, the account link falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), open("mobivip://thong-tin-tai-khoan").getComponent().getClassName());
        User an = TestHost.signIn("an@example.com", "secret1");
        Intent profile = open("mobivip://thong-tin-tai-khoan");
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Compares by email so the check does not depend on how User defines equality.
        assertEquals(an.getEmail(), ((User) profile.getParcelableExtra("User")).getEmail());
    }
}
