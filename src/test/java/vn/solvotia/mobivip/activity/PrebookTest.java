/*
 * Runs the prebook screens under Robolectric, from the splash onward, with the Backend test
 * server's data set per test. startPrebook edits the version data so the splash starts
 * PrebookMainActivity, then builds that screen from the started intent. From there openRegister,
 * fill, pick and submit drive the registration form, and rows, filter and tapRow drive
 * PrebookListActivity. Each test edits campaign timing or registrations under the Backend object's
 * monitor before building the screen that reads them. Tests that open the list reset the static
 * PrebookListActivity.request to 0 first.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.SharedPreferencesUtil;

/** The prebook campaign, started in prebook mode (the version check's startType 2). */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PrebookTest {
    @Before
    public void setUp() {
        // The host is prepared first; the permissions and the preference below are then set on the
        // application before any screen is built.
        TestHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so screens built later already hold these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // commit() writes the is_first_time flag synchronously, so it is stored before the splash
        // starts.
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();
    }

    /** From the splash in prebook mode to the main prebook screen, its models shown. */
    private static PrebookMainActivity startPrebook() throws Exception {
        synchronized (Backend.get()) {
            ((Map<String, Object>) Backend.data().get("version")).put("startType", 2);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen asynchronously; the lambda gives null until an intent
        // has been started.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(PrebookMainActivity.class.getName(), next.getComponent().getClassName());
        // Building the main screen from the splash's own intent keeps any extras the splash
        // passed.
        PrebookMainActivity main = Robolectric.buildActivity(PrebookMainActivity.class, next).setup().get();
        // A model name in the window shows the models have loaded.
        await(() -> texts(main.getWindow().getDecorView()).contains("Điện thoại Zeta X1 Pro") ? main : null);
        return main;
    }

    /** The floating menu's button with the given title. */
    private static View menuButton(PrebookMainActivity main, int title) {
        String t = main.getString(title);
        // Only the menu's direct children are searched, comparing each FloatingActionButton's
        // title with the string resource. A missing title fails the test.
        for (int i = 0; i < main.sortMenu.getChildCount(); i++) {
            View v = main.sortMenu.getChildAt(i);
            if (v instanceof FloatingActionButton && t.equals(((FloatingActionButton) v).getTitle()))
                return v;
        }
        throw new AssertionError("no menu button " + t);
    }

    /**
     * Searches the window's views breadth-first for a ShowcaseView that is showing. It gives null
     * when there is none, which suits await.
     */
    private static ShowcaseView tour(PrebookMainActivity main) {
        List<View> views = new ArrayList<>(Collections.singletonList(main.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ShowcaseView && ((ShowcaseView) views.get(i)).isShowing())
                return (ShowcaseView) views.get(i);
            if (views.get(i) instanceof ViewGroup)
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++)
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
        }
        return null;
    }

    /** The models under the countdown header, the rules tour and the floating menu. */
    @Test
    public void prebookStartShowsModelsUnderCountdownAndMenu() throws Exception {
        PrebookMainActivity main = startPrebook();
        // Child 0 of the grid is the countdown header and the models follow it, which is why
        // tapModel starts at 1.
        assertTrue(main.gridLayout.getChildAt(0).findViewById(R.id.prebook_header_countdown) != null);
        assertTrue(texts(main.gridLayout.getChildAt(0)).contains(main.getString(R.string.text_prebook_begined)));

        // The tour runs by itself the first time; the rules button runs it again.
        ShowcaseView tour = await(() -> tour(main));
        // The tour is stepped through with three button presses.
        for (int step = 0; step < 3; step++)
            tour.findViewById(R.id.showcase_button).performClick();
        // Idling the main looper runs what the last press posted, after which the tour is closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tour.isShowing());
        // The menu is expanded before its rules button is pressed.
        main.sortMenu.toggle();
        menuButton(main, R.string.text_rule).performClick();
        // The reopened tour's first text is the next-step button's label.
        assertEquals(main.getString(R.string.showcase_button_next), texts(tour(main)).get(0));
        // Back closes the tour before the other menu buttons are pressed.
        main.onBackPressed();

        menuButton(main, R.string.product_info).performClick();
        // Product info starts an intent whose data is a web address.
        assertEquals("http://phone-brand.example", shadowOf(main).getNextStartedActivity().getDataString());
        menuButton(main, R.string.terms_of_use).performClick();
        // Terms and the lucky list each start their own activity. Each getNextStartedActivity call
        // takes one started intent.
        assertEquals(PrebookRegulation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menuButton(main, R.string.lucky_list).performClick();
        assertEquals(PrebookListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An ended campaign with none after it: the header says so after one refetch, then stays quiet. */
    @Test
    public void endedCampaignIsRefetchedOnce() throws Exception {
        synchronized (Backend.get()) {
            ((Map<String, Object>) Backend.data().get("prebook")).put("ends_in", -60);
        }
        PrebookMainActivity main = startPrebook();
        await(() -> texts(main.gridLayout.getChildAt(0)).contains(main.getString(R.string.text_prebook_ended)) ? main : null);
        // Waits until the refetch request has been made.
        await(() -> Backend.last("/product/service/reget-prebook"));
        // Main-looper time is advanced by two seconds and the test thread sleeps half a second for
        // background work. The looper is then idled again, so any delayed second refetch would run
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one refetch: the ended header does not keep asking.
        assertEquals(1, Backend.requests("/product/service/reget-prebook").size());
    }

    /** Picks row i of the ListItemDialog that tapping the view opens. */
    private static void pick(View opener, int i) {
        // Tapping the opener shows the ListItemDialog; the row is then taken from the latest
        // dialog.
        opener.performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
        // The clicked view is built by the adapter, so item listeners that read the row view get a
        // real one.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Taps the card of the named model on the main prebook screen. */
    private static void tapModel(PrebookMainActivity main, String model) {
        // texts gives a list of strings and contains matches whole entries, so a model name that
        // is the start of a longer one matches only its own card. Every matching card is tapped.
        for (int i = 1; i < main.gridLayout.getChildCount(); i++)
            if (texts(main.gridLayout.getChildAt(i)).contains(model))
                main.gridLayout.getChildAt(i).performClick();
    }

    /** The registration form of the named model, opened from its card, ready. */
    private static PrebookRegisterActivity openRegister(String model) throws Exception {
        PrebookMainActivity main = startPrebook();
        tapModel(main, model);
        // The form is built from the intent the card started.
        PrebookRegisterActivity reg = Robolectric.buildActivity(PrebookRegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The Register button gets its listener only once the form has loaded, so the listener
        // marks the form as ready.
        return await(() -> reg.findViewById(R.id.prebook_btnRegister).hasOnClickListeners() ? reg : null);
    }

    /** Fills the form's fields, but no province and no job. */
    private static void fill(PrebookRegisterActivity reg) {
        ((EditText) reg.findViewById(R.id.prebook__txtFullName)).setText("Lê Thị Hoa");
        ((EditText) reg.findViewById(R.id.prebook__txtIdCard)).setText("079123456");
        ((RadioButton) reg.findViewById(R.id.prebook_detail_radio_female)).setChecked(true);
        ((EditText) reg.findViewById(R.id.prebook__txtPhone)).setText("0909123456");
        ((EditText) reg.findViewById(R.id.prebook__txtAge)).setText("1990");
        ((EditText) reg.findViewById(R.id.prebook__txtEmail)).setText("hoa@example.com");
    }

    /** Taps Register; gives what the dialog then shown says. */
    private static List<String> submit(PrebookRegisterActivity reg) {
        reg.findViewById(R.id.prebook_btnRegister).performClick();
        // The main looper is idled so the dialog posted by the tap is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every text in the latest dialog's window.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** A model's card opens its registration; provinces, the form, the result. */
    @Test
    public void registerModelSendsFormAndShowsResult() throws Exception {
        PrebookRegisterActivity reg = openRegister("Điện thoại Zeta X1 Pro");
        fill(reg);
        // City row 2 and job row 1 are picked after the text fields are filled.
        pick(reg.findViewById(R.id.prebook__txtCity), 2);
        pick(reg.findViewById(R.id.prebook__txtJob), 1);
        assertEquals("Hà Nội", ((TextView) reg.findViewById(R.id.prebook__txtCity)).getText().toString());
        List<String> shown = submit(reg);

        Backend.Req sent = Backend.last("/prebook/index/registerprocess");
        // The request follows the form. The female radio is sent as gender 0, city row 2 as
        // province 2 and job row 1 as Student. The tapped card gives model id 2, and the campaign
        // id is sent too.
        assertEquals("079123456 0 2 Student 2 PB2024", sent.param("idcard") + " " + sent.param("gender") + " " + sent.param("province")
                + " " + sent.param("job") + " " + sent.param("model_id") + " " + sent.param("campain_id"));
        // The success dialog shows the registration code the Backend assigned.
        assertTrue(shown.toString(), shown.contains("Đăng ký thành công! Mã đăng ký của bạn: PB1"));
    }

    /**
     * Registration refused: without a province (the list's first entry is its prompt), for a card
     * already registered for the model, before the campaign starts (the form kept from the last
     * try), and once it has ended.
     */
    @Test
    public void registrationRefusals() throws Exception {
        // A registration for this ID card and model 2 is added before the form opens, so the
        // server refuses a second one.
        synchronized (Backend.get()) {
            ((List<Object>) Backend.data().get("prebook_registrations")).add(registration("079123456", 2, "Lê Thị Hoa"));
        }
        PrebookRegisterActivity reg = openRegister("Điện thoại Zeta X1 Pro");
        fill(reg);
        pick(reg.findViewById(R.id.prebook__txtJob), 1);
        // With no city picked, the form refuses and shows the province message.
        assertTrue(submit(reg).contains(reg.getString(R.string.text_require_province)));
        // City row 1 is picked, so the form now sends; the server answers that this card has
        // already registered the model.
        pick(reg.findViewById(R.id.prebook__txtCity), 1);
        assertTrue(submit(reg).contains("Số CMND 079123456 đã đăng ký sản phẩm này"));

        // Moving starts_in into the future makes the campaign not yet started for screens built
        // after this edit.
        synchronized (Backend.get()) {
            ((Map<String, Object>) Backend.data().get("prebook")).put("starts_in", 3600);
        }
        // A new form is built from the same intent; its city field comes back filled from the
        // earlier try.
        PrebookRegisterActivity early = Robolectric.buildActivity(PrebookRegisterActivity.class, reg.getIntent()).setup().get();
        await(() -> early.findViewById(R.id.prebook_btnRegister).hasOnClickListeners() ? early : null);
        assertEquals("Hồ Chí Minh", ((TextView) early.findViewById(R.id.prebook__txtCity)).getText().toString());
        assertTrue(submit(early).contains(early.getString(R.string.msg_error_cantsubmit)));
        // Still one request: the province refusal and the not-yet-started refusal never reached
        // the server, only the duplicate did.
        assertEquals(1, Backend.requests("/prebook/index/registerprocess").size());

        // action_now is set to -1 before a new main screen is started from the splash.
        synchronized (Backend.get()) {
            ((Map<String, Object>) Backend.data().get("prebook")).put("action_now", -1);
        }
        PrebookMainActivity main = startPrebook();
        tapModel(main, "Điện thoại Zeta X1");
        // Tapping the card starts nothing; a dialog with the ended text is shown instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.text_prebook_ended)));
    }

    /**
     * Builds one entry in the shape the Backend's prebook_registrations list holds, with the model
     * id as a string and the province fixed at "2".
     */
    private static Map<String, Object> registration(String card, int model, String name) {
        Map<String, Object> g = new HashMap<>();
        g.put("fullname", name);
        g.put("idcard", card);
        g.put("model_id", String.valueOf(model));
        g.put("province", "2");
        g.put("created", "2024-05-03 09:00:00");
        return g;
    }

    /** The list's rows once it shows n of them, the first being first. */
    private static List<String> rows(PrebookListActivity list, int n, String first) throws Exception {
        // The lambda rebuilds every row through the adapter and gives null until there are exactly
        // n rows with the expected first name. This waits out rows left from a previous filter.
        return await(() -> {
            ListView lv = list.lvPrebook;
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvPrebookUserName)).getText().toString());
            return rows.size() == n && rows.get(0).equals(first) ? rows : null;
        });
    }

    /** Taps row i of the list and gives what its PrebookUserInfoDialog shows. */
    private static List<String> tapRow(PrebookListActivity list, int i) {
        ListView lv = list.lvPrebook;
        // The row view passed to the click is built by the adapter; afterwards the latest dialog's
        // texts are returned.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Chooses entry i of the list's filter popup. */
    private static void filter(PrebookListActivity list, int i) {
        // Opening the filter creates the popup; the chosen entry is clicked on its text view,
        // which carries the listener.
        list.layoutFilterPopup.performClick();
        ListView popup = (ListView) list.popupWindow.getContentView().findViewById(R.id.lvPopupMenu);
        popup.getAdapter().getView(i, null, popup).findViewById(R.id.tvPrebookPopupItem).performClick();
    }

    /** The lucky list, my registrations and the search by ID card, a row opening its details. */
    @Test
    public void luckyListMineAndSearchOpenRowDetails() throws Exception {
        // The static field is reset, so this test does not inherit a value another test left.
        PrebookListActivity.request = 0;
        synchronized (Backend.get()) {
            List<Object> regs = (List<Object>) Backend.data().get("prebook_registrations");
            regs.add(registration("079123456", 1, "Lê Thị Hoa"));
            regs.add(registration("012345678", 1, "Trần Văn Nam"));
            regs.add(registration("012345678", 2, "Trần Văn Nam"));
        }
        // This card is stored under IdCardList before the list opens, and filter entry 1 then
        // lists that card's registration.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).saveItem("IdCardList", "079123456");
        // As the floating menu's lucky-list button starts it.
        PrebookListActivity list = Robolectric.buildActivity(PrebookListActivity.class).setup().get();

        // Before any filter, the list shows one row.
        rows(list, 1, "Phạm Văn Dũng");
        filter(list, 1);
        rows(list, 1, "Lê Thị Hoa");
        // The row's details dialog shows the name, province and model.
        assertTrue(tapRow(list, 0).containsAll(Arrays.asList("Lê Thị Hoa", "Hà Nội", "Điện thoại Zeta X1")));

        // Entry 2 searches by ID card. This card has registrations for two models, so two rows
        // appear.
        filter(list, 2);
        list.etSearch.setText("012345678");
        list.ivSearch.performClick();
        rows(list, 2, "Trần Văn Nam");
        // Row 1 is the card's registration for model 2.
        assertTrue(tapRow(list, 1).contains("Điện thoại Zeta X1 Pro"));
    }

    /** My registrations with no card registered on this device: the list's own message, not the lucky list. */
    @Test
    public void noRegistrationsOfMine() throws Exception {
        PrebookListActivity.request = 0;
        // No IdCardList is stored in this test.
        PrebookListActivity list = Robolectric.buildActivity(PrebookListActivity.class).setup().get();
        rows(list, 1, "Phạm Văn Dũng");
        filter(list, 1);
        // With no card stored, filter entry 1 shows the no-data layout.
        await(() -> list.layoutNoData.isShown() ? list : null);
        assertTrue(texts(list.layoutNoData).contains(list.getString(R.string.text_prebook_no_off)));
    }

    /** The terms, as the floating menu's terms button starts them. */
    @Test
    public void termsShowTheCampaignRules() throws Exception {
        PrebookRegulation terms = Robolectric.buildActivity(PrebookRegulation.class).setup().get();
        WebView web = (WebView) terms.findViewById(R.id.webViewRegulation);
        // Waits until the WebView has been given data through loadDataWithBaseURL and returns that
        // HTML.
        String shown = await(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(shown, shown.contains("<p>Mỗi số CMND đăng ký một lần cho mỗi sản phẩm.</p>"));
    }
}
