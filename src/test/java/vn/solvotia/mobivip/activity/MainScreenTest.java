/*
 * Builds the main screen the way a later launch reaches it and checks what it shows. startMain
 * marks the first run done and grants location, then builds the screen from the intent the splash
 * starts. tapDrawer clicks a drawer row by title and returns the intent that row started.
 * HotNewsTest reuses both helpers. The popup tests put a popup map into the backend's version data
 * before startMain, so the version check made during start carries it. The slider tests compare
 * the indicator's drawn circles with an expected list built by dots.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.show;
import static vn.solvotia.mobivip.TestHost.texts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.account.util.LoginManager;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.accounts.User;
import vn.solvotia.mobivip.util.Const;

/** The main screen, the drawer and toolbar, the promo popup: each from the launcher's later-run start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        TestHost.prepare();
    }

    /** A later run: the splash with location granted, then the main screen it opens. */
    static MainActivity startMain() throws Exception {
        // Granting location up front keeps the splash from asking for it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With is_first_time false, the splash skips the guide. commit writes synchronously, so
        // the flag is in place before the splash is built.
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the main screen after its own work, so this polls until an intent is
        // recorded. That intent, with its extras, then builds MainActivity.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps the drawer row titled title and returns what it starts. */
    static Intent tapDrawer(Activity a, String title) throws Exception {
        // Every row whose title matches is clicked. getNextStartedActivity removes the intent it
        // returns, so repeated calls each get the intent of their own tap.
        ViewGroup items = (ViewGroup) a.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = (TextView) items.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText()))
                items.getChildAt(i).performClick();
        }
        return await(() -> shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsSliderAndTheTabTheExtraChooses() throws Exception {
        MainActivity main = startMain();
        ViewPager slider = (ViewPager) main.findViewById(R.id.main_slider);
        // The slider's pages arrive from the backend after setup, so this waits for at least one.
        await(() -> slider.getAdapter().getCount() > 0 ? true : null);
        // Without a mainactivity_tab extra, the pager stays on its first page.
        assertEquals(((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem(), 0);
        // the merchants the backend marks for the slide, each opening its details
        long slides = ((List<Map<String, Object>>) Backend.data().get("merchants")).stream().filter(m -> Boolean.TRUE.equals(m.get("slide"))).count();
        // The slide count must equal the number of merchants the backend data flags with slide
        // true.
        assertEquals(slides, slider.getAdapter().getCount());
        // a dot a slide, the current one marked
        assertEquals(dots(main, slides, 0), drawnDots(main));
        slider.setCurrentItem(1);
        assertEquals(dots(main, slides, 1), drawnDots(main));
        // light texts on the blue bars
        for (TextView t : barTexts(main))
            assertEquals(t.getText().toString(), Color.WHITE, t.getCurrentTextColor());
        ((View) slider.getAdapter().instantiateItem(slider, 0)).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("Pro_ID", 0));

        // The extra mainactivity_tab 1 opens the screen on the second page.
        MainActivity events = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("mainactivity_tab", 1)).setup().get();
        assertEquals(1, ((ViewPager) events.findViewById(R.id.main_pager)).getCurrentItem());
        // The text is waited for with its trailing space, as it is matched exactly among the texts
        // under the decor view.
        await(() -> texts(events.getWindow().getDecorView()).contains("REGISTER ") ? true : null);
        show(events);
    }

    /** The circles the slider's indicator draws: radius, and whether it is the marked colour. */
    static List<String> drawnDots(MainActivity main) {
        // Draws the indicator into a Canvas subclass that only records circles. Each circle
        // becomes its radius, plus " marked" when its paint is not LTGRAY. A radius of 4f prints
        // as "4.0", matching dots.
        List<String> dots = new ArrayList<>();
        main.findViewById(R.id.main_slider_indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(radius + (paint.getColor() == Color.LTGRAY ? "" : " marked"));
            }
        });
        return dots;
    }

    static List<String> dots(MainActivity main, long n, int current) {
        // The expected list for n circles, with the one at index current marked. Here n is a long
        // because it comes from a stream count.
        List<String> dots = new ArrayList<>();
        for (int i = 0; i < n; i++)
            dots.add("4.0" + (i == current ? " marked" : ""));
        return dots;
    }

    /** The toolbar's title and the tab strip's titles. */
    static List<TextView> barTexts(MainActivity main) {
        // Collects the non-empty TextViews that are direct children of the toolbar or of the tab
        // strip's first child. Empty texts are left out. The assertion requires exactly four, and
        // shows the collected list if not.
        List<TextView> texts = new ArrayList<>();
        for (ViewGroup bar : new ViewGroup[] { main.getToolBar(), (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0) })
            for (int i = 0; i < bar.getChildCount(); i++)
                if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().length() > 0)
                    texts.add((TextView) bar.getChildAt(i));
        assertTrue(texts.toString(), texts.size() == 4);
        return texts;
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        // A fresh install shows this city as selected, and the sign-in box is visible while nobody
        // is signed in.
        assertEquals("Hồ Chí Minh", ((TextView) main.findViewById(R.id.txt_selected_city)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.signin_box).getVisibility());
        // A LinkedHashMap keeps the taps in the listed order, and each assertion message names the
        // row tapped.
        Map<String, String> opens = new LinkedHashMap<>();
        opens.put("Nearby", NearByActivity.class.getName());
        opens.put("Hot news", HotNewsActivity.class.getName());
        opens.put("Top members", TopMemberActivity.class.getName());
        opens.put("Introduction", GuideActivity.class.getName());
        opens.put("About", ContactWithUsActivity.class.getName());
        for (Map.Entry<String, String> e : opens.entrySet())
            assertEquals(e.getKey(), e.getValue(), tapDrawer(main, e.getKey()).getComponent().getClassName());
        // Sharing starts a chooser. The wrapped intent's text must contain the package name.
        Intent share = tapDrawer(main, "Share the app");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("vn.solvotia.mobivip"));
        // Search comes from the options menu, not the drawer, so it is selected with a
        // RoboMenuItem.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The Events row restarts the main screen on tab 1, the same extra the tab test uses.
        assertEquals(1, tapDrawer(main, "Events").getIntExtra("mainactivity_tab", 0));
    }

    @Test
    public void signedInDrawerShowsTheAccount() throws Exception {
        // Signing in before startMain builds the drawer signed in. The sign-in box is then gone
        // and the profile shows the account.
        User an = TestHost.signIn("an@example.com", "secret1");
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.signin_box).getVisibility());
        assertEquals("Nguyễn Văn An", ((TextView) main.findViewById(R.id.profile_name_text)).getText().toString());
        assertEquals("an@example.com", ((TextView) main.findViewById(R.id.profile_email_text)).getText().toString());
        ViewGroup userItems = (ViewGroup) main.findViewById(R.id.account_list);
        // Only a row titled "Comments" is checked, against the user's total comment count. If no
        // such row exists, the loop passes without checking anything.
        for (int i = 0; i < userItems.getChildCount(); i++) {
            TextView title = (TextView) userItems.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Comments".contentEquals(title.getText()))
                assertEquals(String.valueOf(an.getTotalComment()), ((TextView) userItems.getChildAt(i).findViewById(R.id.value)).getText().toString());
        }
    }

    @Test
    public void popupOfTheVersionCheckShowsAndOpensItsLink() throws Exception {
        // This popup applies to all screens and has a content_url and an action_url. It is put
        // into the version data that the start-up check returns.
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("content_url", "http://api.app.example/popup.html");
        popup.put("action_url", "mobivip://tin-moi");
        popup.put("is_all_screen", true);
        ((Map<String, Object>) Backend.data().get("version")).put("popup", popup);
        MainActivity main = startMain();
        // The popup is the latest dialog, and its WebView must have loaded content_url.
        WebView content = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewPopupContent);
        assertEquals("http://api.app.example/popup.html", shadowOf(content).getLastLoadedUrl());
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) counts as the tap on the popup's content.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The link is started from the application context. It carries action_url as its data and
        // start_from_dialog true, and the dialog closes.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mobivip://tin-moi", link.getDataString());
        assertTrue(link.getBooleanExtra("start_from_dialog", false));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupNotForAllScreensShowsOnTheMainScreenOnce() throws Exception {
        // This popup is not for all screens, so opening another screen and then the main screen
        // again must not show it a second time.
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("content_url", "http://api.app.example/popup.html");
        popup.put("is_all_screen", false);
        ((Map<String, Object>) Backend.data().get("version")).put("popup", popup);
        MainActivity main = startMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.webViewPopupContent) != null);
        Robolectric.buildActivity(HotNewsActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup();
        // Only one dialog holding the popup's WebView must ever have been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.webViewPopupContent) != null).count());
    }
}
