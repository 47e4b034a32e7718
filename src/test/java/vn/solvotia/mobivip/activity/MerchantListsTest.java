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
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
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
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.MetaInfo;
import vn.solvotia.mobivip.model.Promotion;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.GlobalApplication;

/** J15-J19: the merchant lists, from the screens their callers open, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListsTest {

	@Before
	public void setUp() {
		TestHost.prepare();
		// What the splash leaves: the meta file, the meta in memory with its current city.
		String meta = new Request("http://api.app.example/default/meta").getResponse();
		Const.writeDataToFile(meta, "/data/data/" + GlobalApplication.___2().getPackageName() + "/meta");
		MetaInfo.setMetaInfo(MetaInfo.valueOf(meta));
		MetaInfo.getMetaInfo().setCurrentCity(MetaInfo.getMetaInfo().getDefaultCity());
		GlobalApplication.___2().setUserLocation(null);
	}

	@Test
	public void categoryListPagesOnScrollAndOpensDetails() throws Exception {
		synchronized (Backend.get()) {
			for (Map<String, Object> m : (List<Map<String, Object>>) Backend.data().get("merchants"))
				m.put("cat_id", 1);
		}
		Intent intent = new Intent().putExtra("Category_Id", "1").putExtra("Category_Name", "Ẩm thực");
		CategoryDetailsActivity a = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);

		await(() -> list.getAdapter().getItemCount() == 10 ? list : null);
		assertEquals("cat_id=1&page=2", Backend.last("/product/service/search/task/list-by-category-id").query);
		assertTrue(TestHost.texts(list).contains("Phở Hòa Pasteur"));
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(1, opened(a).getId());
	}

	@Test
	public void topListOfASuggestionOpensFromSearch() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView suggestions = (ListView) search.findViewById(R.id.search_suggest_list_view);
		await(() -> suggestions.getCount() > 0 ? suggestions : null);
		suggestions.performItemClick(null, 0, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("Quán ăn ngon", next.getStringExtra("Category_Name"));

		ListMerchantCustomActivity a = Robolectric.buildActivity(ListMerchantCustomActivity.class, next).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.cardList);
		await(() -> list.getAdapter().getItemCount() == 4 ? list : null);
		assertEquals("task=list-top&id=1&page=1", Backend.last("/product/service/search/").query);
		list.findViewHolderForAdapterPosition(3).itemView.performClick();
		assertEquals(4, opened(a).getId());
	}

	@Test
	public void searchByKeywordInAChosenCity() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		a.findViewById(R.id.txtCity).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(null, 1, 1);
		assertEquals("Hà Nội", ((TextView) a.findViewById(R.id.txtCity)).getText().toString());

		MenuItem item = a.getToolBar().getMenu().findItem(R.id.action_search);
		a.onOptionsItemSelected(item);
		((SearchView) item.getActionView()).setQuery("bun cha", true);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		await(() -> list.isShown() && list.getCount() > 0 ? list : null);
		assertTrue(Backend.last("/product/service/search/").query.contains("province_id=1&keyword=bun+cha&page=1"));
		assertEquals(1, list.getCount());
		list.getChildAt(0).performClick();
		assertEquals(9, opened(a).getId());
	}

	private static Restaurant opened(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		return (Restaurant) next.getParcelableExtra("Restaurant");
	}
}
