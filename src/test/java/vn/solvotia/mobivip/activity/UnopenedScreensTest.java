/*
 * Opens screens and dialogs that no navigation in the app reaches, each with the extras its own
 * code reads. A merchant is fetched through Request and parsed into a Restaurant, which then feeds
 * SuggestContentActivity and ViewFullCommentContent. The last activity also hosts the two dialogs.
 * Each check is that the screen starts and shows something it was given.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.solvotia.mobivip.TestHost.texts;

import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.Comment;
import vn.solvotia.mobivip.model.PrebookResultItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.HelpPopupDialog;
import vn.solvotia.mobivip.ui.QRCodeDiscountPrebookDialog;
import vn.solvotia.mobivip.util.Const;

/** The screens and dialogs no code of the app opens, started as their own code expects. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

	@Before
	public void setUp() {
		TestHost.prepare();
		// Runs before each test, so every screen starts from the state these two helpers leave.
		TestHost.afterSplash();
	}

	/**
	 * Builds an explicit intent for a screen class against the Robolectric application, with no
	 * extras.
	 */
	private static Intent to(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void eachStartsAndShowsWhatItIsGiven() throws Exception {
		// WebviewActivity gets no extras; this step passes as long as setup does not throw.
		Robolectric.buildActivity(WebviewActivity.class, to(WebviewActivity.class)).setup();

		JSONObject details = new JSONObject(new Request("http://api.shop.example/product/service/get-merchant-detail/id/1").getResponse());
		// The object under the response's merchants key becomes the Restaurant extra for the
		// screens below.
		Restaurant restaurant = Restaurant.valueOf(details.getJSONObject("merchants"));
		// Two values of the suggest extra, 1 and 3, are tried, and each must still put the
		// merchant's name on screen.
		for (int suggest : new int[] {1, 3}) {
			SuggestContentActivity suggestion = Robolectric.buildActivity(SuggestContentActivity.class,
					to(SuggestContentActivity.class).putExtra("suggest", suggest).putExtra("Restaurant", restaurant)).setup().get();
			assertTrue(texts(suggestion.getWindow().getDecorView()).contains(restaurant.getName()));
		}

		Comment comment = new Comment();
		comment.setCommentTitle("Ngon");
		ViewFullCommentContent full = Robolectric.buildActivity(ViewFullCommentContent.class, to(ViewFullCommentContent.class)
				.putExtra("Restaurant", restaurant).putExtra("Comment", comment)
				.putStringArrayListExtra(Const.gallery, new ArrayList<String>(Arrays.asList("http://media.example/images/c1.png")))).setup().get();
		assertTrue(texts(full.getWindow().getDecorView()).contains("Ngon"));
		// One gallery URL was passed in, so the album grid must hold exactly one item.
		assertEquals(1, ((GridView) full.findViewById(R.id.gvAlbum)).getAdapter().getCount());

		// The help dialog is given null as its second argument; the only check is that it ends up
		// showing.
		new HelpPopupDialog(full, null).show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		new QRCodeDiscountPrebookDialog(full, new PrebookResultItem()).show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
