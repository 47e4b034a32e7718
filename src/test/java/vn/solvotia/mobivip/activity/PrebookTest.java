package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.show;
import static vn.solvotia.mobivip.TestHost.texts;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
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

/** J36-J39: the prebook campaign, started in prebook mode (the version check's startType 2). */
@RunWith(RobolectricTestRunner.class)
public class PrebookTest {
    @Before
    public void setUp() {
        TestHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();
    }

    /** From the splash in prebook mode to the main prebook screen, its models shown. */
    private PrebookMainActivity startPrebook() throws Exception {
        synchronized (Backend.get()) {
            ((Map<String, Object>) Backend.data().get("version")).put("startType", 2);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(PrebookMainActivity.class.getName(), next.getComponent().getClassName());
        PrebookMainActivity main = Robolectric.buildActivity(PrebookMainActivity.class, next).setup().get();
        await(() -> texts(main.getWindow().getDecorView()).contains("Điện thoại Zeta X1 Pro") ? main : null);
        return main;
    }

    /** The floating menu's button with the given title. */
    private static View menuButton(PrebookMainActivity main, int title) {
        String t = main.getString(title);
        for (int i = 0; i < main.sortMenu.getChildCount(); i++) {
            View v = main.sortMenu.getChildAt(i);
            if (v instanceof FloatingActionButton && t.equals(((FloatingActionButton) v).getTitle()))
                return v;
        }
        throw new AssertionError("no menu button " + t);
    }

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

    /** J36: the models under the countdown header, the rules tour and the floating menu. */
    @Test
    public void prebookStartShowsModelsUnderCountdownAndMenu() throws Exception {
        PrebookMainActivity main = startPrebook();
        show(main);
        assertTrue(main.gridLayout.getChildAt(0).findViewById(R.id.prebook_header_countdown) != null);
        assertTrue(texts(main.gridLayout.getChildAt(0)).contains(main.getString(R.string.text_prebook_begined)));

        // The tour runs by itself the first time; the rules button runs it again.
        ShowcaseView tour = await(() -> tour(main));
        for (int step = 0; step < 3; step++)
            tour.findViewById(R.id.showcase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tour.isShowing());
        main.sortMenu.toggle();
        menuButton(main, R.string.text_rule).performClick();
        assertEquals(main.getString(R.string.showcase_button_next), texts(tour(main)).get(0));
        main.onBackPressed();

        menuButton(main, R.string.product_info).performClick();
        assertEquals("http://phone-brand.example", shadowOf(main).getNextStartedActivity().getDataString());
        menuButton(main, R.string.terms_of_use).performClick();
        assertEquals(PrebookRegulation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menuButton(main, R.string.lucky_list).performClick();
        assertEquals(PrebookListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks row i of the ListItemDialog that tapping the view opens. */
    private static void pick(View opener, int i) {
        opener.performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** J37: a model's card opens its registration; provinces, the form, the result. */
    @Test
    public void registerModelSendsFormAndShowsResult() throws Exception {
        PrebookMainActivity main = startPrebook();
        View card = null;
        for (int i = 1; i < main.gridLayout.getChildCount(); i++)
            if (texts(main.gridLayout.getChildAt(i)).contains("Điện thoại Zeta X1 Pro"))
                card = main.gridLayout.getChildAt(i);
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PrebookRegisterActivity reg = Robolectric.buildActivity(PrebookRegisterActivity.class, next).setup().get();
        await(() -> reg.findViewById(R.id.prebook_btnRegister).hasOnClickListeners() ? reg : null);
        ((EditText) reg.findViewById(R.id.prebook__txtFullName)).setText("Lê Thị Hoa");
        ((EditText) reg.findViewById(R.id.prebook__txtIdCard)).setText("079123456");
        ((RadioButton) reg.findViewById(R.id.prebook_detail_radio_female)).setChecked(true);
        ((EditText) reg.findViewById(R.id.prebook__txtPhone)).setText("0909123456");
        ((EditText) reg.findViewById(R.id.prebook__txtAge)).setText("1990");
        ((EditText) reg.findViewById(R.id.prebook__txtEmail)).setText("hoa@example.com");
        pick(reg.findViewById(R.id.prebook__txtCity), 2);
        pick(reg.findViewById(R.id.prebook__txtJob), 2);
        assertEquals("Hà Nội", ((TextView) reg.findViewById(R.id.prebook__txtCity)).getText().toString());
        reg.findViewById(R.id.prebook_btnRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Backend.Req sent = Backend.last("/prebook/index/registerprocess");
        assertEquals("079123456 0 2 2 PB2024", sent.param("idcard") + " " + sent.param("gender") + " " + sent.param("province")
                + " " + sent.param("model_id") + " " + sent.param("campain_id"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Đăng ký thành công! Mã đăng ký của bạn: PB1"));
    }
}
