/*
 * Checks the hot-news flow that starts from the main screen's drawer. The main screen comes from
 * MainScreenTest's startMain, and the news screen comes from the intent that tapDrawer records.
 * The badge helper reads the unread count from the drawer row titled "Hot news". The test waits
 * for that count to reach "2" and marks the first listed item read. It then checks that the item
 * opens its event, and that a reopened main screen shows the badge at "0".
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.show;
import static vn.solvotia.mobivip.TestHost.texts;
import static vn.solvotia.mobivip.activity.MainScreenTest.startMain;
import static vn.solvotia.mobivip.activity.MainScreenTest.tapDrawer;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.model.EventItem;

/** Hot news from the drawer, its unread badge, marking one read and opening what it points at. */
@RunWith(RobolectricTestRunner.class)
public class HotNewsTest {
    @Before
    public void setUp() {
        TestHost.prepare();
    }

    /**
     * Looks through the drawer's row views for the one whose title reads "Hot news" and returns
     * that row's value text. Rows without a title view are skipped. It returns null when no row
     * matches, so a poll through await keeps trying until the drawer is built.
     */
    static String badge(Activity a) {
        ViewGroup items = (ViewGroup) a.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = (TextView) items.getChildAt(i).findViewById(R.id.title);
            if (t != null && "Hot news".contentEquals(t.getText()))
                return ((TextView) items.getChildAt(i).findViewById(R.id.value)).getText().toString();
        }
        return null;
    }

    @Test
    public void listMarksReadAndOpensTheEventAndTheBadgeClears() throws Exception {
        MainActivity main = startMain();
        // The badge fills in after the list is fetched, so the poll returns only once it reads
        // "2".
        assertEquals("2", await(() -> "2".equals(badge(main)) ? "2" : null));

        HotNewsActivity news = Robolectric.buildActivity(HotNewsActivity.class, tapDrawer(main, "Hot news")).setup().get();
        // The list is ready once its adapter is set and holds three rows. The badge, by contrast,
        // counted two.
        ListView list = await(() -> {
            ListView l = (ListView) news.findViewById(R.id.lvShowTinMoiThongBao);
            return l.getAdapter() != null && l.getAdapter().getCount() == 3 ? l : null;
        });
        show(news);
        assertTrue(texts(list).contains("Ngày hội ẩm thực sắp diễn ra"));
        // The row view comes from the adapter directly, and the click is made with position 0 and
        // id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Reading the first item posts its notification_id, which is 1.
        assertEquals("1", await(() -> Backend.last("/notification/service/make-notification-readed")).get("notification_id"));
        Intent event = shadowOf(news).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(1, ((EventItem) event.getParcelableExtra("Event")).getId());

        // A fresh main screen fetches the list again. It is the third get-list request after the
        // first main screen's and the news screen's. Idling the main looper lets the reply reach
        // the drawer before the badge is read.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, new Intent(news, MainActivity.class)).setup().get();
        await(() -> Backend.requests("/notification/service/get-list").size() >= 3 ? true : null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", badge(back));
    }
}
