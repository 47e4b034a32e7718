/*
 * Drives the merchant list screens under Robolectric against the Backend test server, checking
 * both what each screen shows and the last request it sent. Each test builds its screen with
 * Robolectric.buildActivity(...).setup(), waits with await until the lambda stops giving null,
 * then clicks a row and reads the started intent through opened. Tests that need the user's
 * position go through nearBy, which puts one location on the LocationManager shadow and on
 * GlobalApplication before the screen is created. setUp clears that application location, so other
 * tests start without one. Backend data is edited while holding the Backend object's monitor.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.GlobalApplication;

/** The merchant lists, from the screens their callers open, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListsTest {

	@Before
	public void setUp() {
		// Each test starts from a freshly prepared host in its after-splash state.
		TestHost.prepare();
		TestHost.afterSplash();
		// No user location is set here; only tests that call nearBy get one.
		GlobalApplication.getInstance().setUserLocation(null);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void categoryListPagesOnScrollAndOpensDetails() throws Exception {
		// Ten merchants in the category: a first page of six, then the rest.
		synchronized (Backend.get()) {
			// Every merchant in the Backend data gets cat_id 1, so category 1 holds all of them.
			// The edit is made before the screen sends any request.
			for (Map<String, Object> m : (List<Map<String, Object>>) Backend.data().get("merchants"))
				m.put("cat_id", 1);
		}
		Intent intent = new Intent().putExtra("Category_Id", "1").putExtra("Category_Name", "Ẩm thực");
		CategoryDetailsActivity a = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);

		// The count reaches ten only after a second page is appended to the first six, so this
		// wait also covers the paging request.
		await(() -> list.getAdapter().getItemCount() == 10 ? list : null);
		// The last category request asked for page 2, so the remaining four came from a second
		// fetch.
		assertEquals("cat_id=1&page=2", Backend.last("/product/service/search/task/list-by-category-id").query);
		assertTrue(TestHost.texts(list).contains("Phở Hòa Pasteur"));
		// The first card must start DetailsActivity carrying the merchant with id 1.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(1, opened(a).getId());
	}

	@Test
	public void topListOfASuggestionOpensFromSearch() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView suggestions = (ListView) search.findViewById(R.id.search_suggest_list_view);
		// Suggestions load asynchronously, so the click waits until the list has at least one row.
		await(() -> suggestions.getCount() > 0 ? suggestions : null);
		suggestions.performItemClick(null, 0, 0);
		// The first suggestion starts the custom list screen; its intent is reused below to build
		// that screen with the same extras.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("Quán ăn ngon", next.getStringExtra("Category_Name"));

		ListMerchantCustomActivity a = Robolectric.buildActivity(ListMerchantCustomActivity.class, next).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);
		await(() -> list.getAdapter().getItemCount() == 4 ? list : null);
		// The top-list request carries the suggestion's id and starts at page 1.
		assertEquals("task=list-top&id=1&page=1", Backend.last("/product/service/search/").query);
		// The card at position 3 opens the merchant with id 4.
		list.findViewHolderForAdapterPosition(3).itemView.performClick();
		assertEquals(4, opened(a).getId());
	}

	@Test
	public void searchByKeywordInAChosenCity() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Tapping the city label opens a picker dialog; choosing its row at position 1 writes that
		// city back into the label.
		a.findViewById(R.id.txtCity).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(null, 1, 1);
		assertEquals("Hà Nội", ((TextView) a.findViewById(R.id.txtCity)).getText().toString());

		MenuItem item = a.getToolBar().getMenu().findItem(R.id.action_search);
		// The search action is selected first, so its SearchView is expanded before a query is
		// submitted.
		a.onOptionsItemSelected(item);
		((SearchView) item.getActionView()).setQuery("bun cha", true);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// The results list stays hidden until a search finishes, so the wait needs it both shown
		// and non-empty.
		await(() -> list.isShown() && list.getCount() > 0 ? list : null);
		// The keyword is form-encoded, so its space becomes +. It follows the chosen city's
		// province_id.
		assertTrue(Backend.last("/product/service/search/").query.contains("province_id=1&keyword=bun+cha&page=1"));
		assertEquals(1, list.getCount());
		// The single result row opens the merchant with id 9.
		list.getChildAt(0).performClick();
		assertEquals(9, opened(a).getId());
	}

	@Test
	public void filtersNarrowTheSearchAndNearbyLists() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView suggestions = (ListView) search.findViewById(R.id.search_suggest_list_view);
		await(() -> suggestions.getCount() > 0 ? suggestions : null);
		// The filter dialog opens a nested district dialog. Each dialog is confirmed with its own
		// okButton, the inner one first.
		search.filterMenu.performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.btnChooseDistrict).performClick();
		Dialog districts = ShadowDialog.getLatestDialog();
		((ListView) districts.findViewById(R.id.listItem)).performItemClick(null, 1, 1);
		districts.findViewById(R.id.okButton).performClick();
		filter.findViewById(R.id.okButton).performClick();
		ListView list = (ListView) search.findViewById(R.id.list_view);
		await(() -> list.isShown() ? list : null);
		// The chosen district and the current province both reach the search request.
		assertTrue(Backend.last("/product/service/search/").query.contains("district_ids=761&province_id=79"));
		// names reads every row through the adapter, so these two names are the whole filtered
		// result, not just the rows on screen.
		assertEquals("[Phở Hòa Pasteur, Cơm Tấm Ba Ghiền]", names(list));

		// The same test then filters the nearby screen, so both filter callers are covered.
		NearByActivity nearBy = nearBy(new Intent());
		RecyclerView cards = (RecyclerView) nearBy.findViewById(R.id.cardList);
		// The filter button is shown only once the nearby screen is ready, so the wait is on its
		// visibility.
		await(() -> nearBy.filterMenu.isShown() ? nearBy : null);
		nearBy.filterMenu.performClick();
		filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.llPrice).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.edittextMinPrice)).setText("250");
		((TextView) price.findViewById(R.id.edittextMaxPrice)).setText("1000");
		// Prices are typed in thousands: 250 and 1000 are sent as 250000 and 1000000, as the
		// assertion below checks.
		price.findViewById(R.id.okButton).performClick();
		filter.findViewById(R.id.okButton).performClick();
		await(() -> cards.getAdapter().getItemCount() == 4 ? cards : null);
		assertTrue(Backend.last("/product/service/search/").query.contains("min_price=250000&max_price=1000000"));
		// the map marks exactly the listed merchants
		List<String> marked = new ArrayList<String>(), listed = new ArrayList<String>();
		for (Marker m : markers(nearBy))
			marked.add(m.getTitle());
		for (Restaurant r : nearBy.restaurants)
			listed.add(r.getName());
		// Order matters as well: the markers must match nearBy.restaurants one for one, in list
		// order.
		assertEquals(listed, marked);
	}

	@Test
	public void nearbyListsAndMarksTheMerchantsAroundTheUser() throws Exception {
		NearByActivity a = nearBy(new Intent());
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);
		// Seven cards is the first page for the location nearBy set.
		await(() -> list.getAdapter().getItemCount() == 7 ? list : null);
		// the map's zoom buttons sit on the right, below the toolbar, and zoom
		Rect bar = new Rect(), zoom = new Rect();
		// getGlobalVisibleRect fills each rect in window coordinates, so the toolbar and the first
		// "+" view can be compared directly.
		a.getToolBar().getGlobalVisibleRect(bar);
		ArrayList<View> plus = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
		plus.get(0).getGlobalVisibleRect(zoom);
		// The zoom button's top must be at or below the toolbar's bottom edge, and its left edge
		// must lie past the toolbar's horizontal middle.
		assertTrue(bar + " " + zoom, zoom.top >= bar.bottom && zoom.left > bar.centerX());
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// One tap on + must raise the camera zoom by one level, within 0.01.
		float zoomed = map.getCameraPosition().zoom + 1;
		plus.get(0).performClick();
		assertEquals(zoomed, map.getCameraPosition().zoom, 0.01);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("Thời Trang Mộc", opened(a).getName());
		// Scrolling far past the end triggers the next page, so the count goes from seven to nine.
		list.scrollBy(0, 5000);
		await(() -> list.getAdapter().getItemCount() == 9 ? list : null);
		// The paging request sends the latitude and longitude nearBy set, the province and page 2.
		assertTrue(Backend.last("/product/service/search/").query.contains("&lat=10.7769&long=106.7009&province_id=79&page=2"));
		List<String> titles = new ArrayList<String>();
		for (Marker m : markers(a))
			titles.add(m.getTitle());
		// The markers follow the new page: a merchant from it is marked, and the other named
		// merchant is not.
		assertTrue(titles.toString(), titles.contains("Rạp Phim Sao Mai") && !titles.contains("Bún Chả Hàng Mành"));
	}

	@Test
	public void directionModeFromAnAddressRow() throws Exception {
		// As AddressAdapter sends a merchant's branch.
		Restaurant branch = new Restaurant();
		branch.setId(1);
		branch.setName("Phở Hòa Pasteur");
		branch.setAddress("51 Lê Lợi, Quận 3");
		branch.setLatitude(10.7905);
		branch.setLongitude(106.6927);
		// The Restaurant extra puts the screen in the mode that shows this one branch.
		NearByActivity a = nearBy(new Intent().putExtra("Restaurant", branch));
		// The wait ends only when the map holds exactly one marker with its info window open; that
		// marker is returned for the snippet check.
		Marker marker = await(() -> markers(a).size() == 1 && markers(a).get(0).isInfoWindowShown() ? markers(a).get(0) : null);
		assertEquals("51 Lê Lợi, Quận 3", marker.getSnippet());
		// With the merchant supplied in the intent, neither the loading spinner nor the retry view
		// remains visible.
		assertTrue(!a.findViewById(R.id.emptyLoadingProgress).isShown() && !a.findViewById(R.id.emptyLoadingRetry).isShown());

		// With no maps app installed, Directions shows a dialog instead of starting an activity.
		click(a, "Directions");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		// Installing a package with that name through the PackageManager shadow makes the second
		// tap start a directions intent.
		shadowOf(a.getPackageManager()).installPackage(maps);
		click(a, "Directions");
		// The URL carries nearBy's location as saddr and the branch's coordinates as daddr, each
		// written as latitude,longitude.
		assertEquals("http://maps.google.com/maps?saddr=10.7769,106.7009&daddr=10.7905,106.6927&dirflg=d",
				shadowOf(a).getNextStartedActivity().getDataString());

		click(a, "Report wrong info");
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem);
		// The reasons list gets its adapter asynchronously, so the wait is on the adapter itself;
		// it then holds four reasons.
		assertEquals(4, await(() -> reasons.getAdapter()).getCount());
	}

	/** A merchant passed without its name: the screen loads its details, then lists and marks it. */
	@Test
	public void directionModeWithoutANameLoadsTheMerchant() throws Exception {
		Restaurant bare = new Restaurant();
		bare.setId(3);
		bare.setName(null);
		NearByActivity a = nearBy(new Intent().putExtra("Restaurant", bare));
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);
		// The wait ends at two cards; the first marker is the merchant with id 3, whose name was
		// not passed in the intent.
		await(() -> list.getAdapter().getItemCount() == 2 ? list : null);
		assertEquals("Cơm Tấm Ba Ghiền", markers(a).get(0).getTitle());
	}

	/** The drawer's Nearby (or an address row), on a device that knows where it is, as the splash left it. */
	private static NearByActivity nearBy(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		// The permission and both location sources are set before setup(), which runs the
		// activity's create and resume.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(10.7769);
		here.setLongitude(106.7009);
		// The LocationManager shadow reports this fix as the last known GPS location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The same point is stored on the application, as the splash would have left it.
		GlobalApplication.getInstance().setUserLocation(here);
		return Robolectric.buildActivity(NearByActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(NearByActivity a) {
		try {
			// Reads GoogleMap's declared markers field by reflection to get every marker the
			// screen added. The cast is unchecked, hence the annotation.
			GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
			Field f = GoogleMap.class.getDeclaredField("markers");
			f.setAccessible(true);
			return (List<Marker>) f.get(map);
		} catch (ReflectiveOperationException e) {
			// A missing field or denied access fails the test as an AssertionError instead of a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Clicks the first clickable TextView whose text equals the given text, walking the window's
	 * views breadth-first. The list grows while it is walked, so each group's children come after
	 * views already queued. If none matches, it fails with an AssertionError naming the text.
	 */
	private static void click(Activity a, String text) {
		List<View> views = new ArrayList<View>();
		views.add(a.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
					views.add(((ViewGroup) v).getChildAt(c));
			// contentEquals compares against any CharSequence, so styled text with the same
			// characters still matches. Labels that are not clickable are passed over.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Builds each row fresh with getView, so rows that are off screen count too. The result is the
	 * list's string form, in adapter order.
	 */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvResName)).getText().toString());
		return names.toString();
	}

	/**
	 * Takes the next activity the screen started, checks that it is DetailsActivity and returns
	 * its Restaurant parcel. Each click under test needs one call.
	 */
	private static Restaurant opened(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		return (Restaurant) next.getParcelableExtra("Restaurant");
	}
}
