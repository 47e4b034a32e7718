/*
 * Runs loaders to completion against the backend that TestHost.prepare sets up, then checks both
 * the parsed result and the request the backend recorded. load starts a loader and drains the main
 * looper until its one result arrives. The location task is checked through its callbacks and
 * through the parameter the backend received.
 */
package vn.solvotia.mobivip.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import vn.solvotia.mobivip.TestHost;

/** Loaders whose URLs come from Const and the loaders themselves, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoadersTest {

	@Before
	public void setUp() {
		TestHost.prepare();
	}

	@Test
	public void commentsOfAMerchantPageOne() {
		CommentLoader loader = new CommentLoader(RuntimeEnvironment.getApplication());
		// Resource id and type, both 1, become path segments of the request, with page 1 added, as
		// the path assertion below shows.
		loader.setResId(1);
		loader.setResType(1);

		CommentLoader.CommentResult result = (CommentLoader.CommentResult) load(loader);

		assertEquals(3, result.comments.size());
		assertEquals("/user/comment/get-comment/resource_id/1/resource_type/1/page/1",
				Backend.last("/user/comment/get-comment").path);
	}

	@Test
	public void eventDetailsBySlug() {
		EventDetailLoader loader = new EventDetailLoader(RuntimeEnvironment.getApplication());
		loader.setEventSlug("su-kien-2");

		// The slug alone selects the event, and its id of 2 comes from the backend's data.
		assertEquals(2, ((EventDetailLoader.EventDetailResult) load(loader)).event.getId());
	}

	@Test
	public void postedLocationReachesTheSuccessCallback() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<String>();
		List<NameValuePair> location = new ArrayList<NameValuePair>();
		location.add(new BasicNameValuePair("lat", "10.7769"));
		new LocationAsyncTask() {
			@Override
			public void onPostLocationSuccess() {
				heard.add("success");
			}

			@Override
			public void onPostLocationFaild(String description) {
				heard.add("failed: " + description);
			}
		}.execute(location);
		// The list holds the callback outcomes. Its single entry must be success, and a failure's
		// description would appear in the mismatch.
		assertEquals("[success]", TestHost.await(() -> heard.isEmpty() ? null : heard).toString());
		// The lat pair passed to execute must reach the save-location endpoint unchanged.
		assertEquals("10.7769", Backend.last("/service/location/save-location").get("lat"));
	}

	private static BaseResult load(BaseLoader loader) {
		final List<BaseResult> delivered = new CopyOnWriteArrayList<BaseResult>();
		// The listener records every delivery so that load can assert there was exactly one.
		loader.registerListener(0, (l, data) -> delivered.add(data));
		loader.startLoading();
		long end = System.currentTimeMillis() + 15000;
		while (delivered.isEmpty() && System.currentTimeMillis() < end) {
			// Delivery happens on the main looper, which Robolectric runs only when told to. The
			// loop therefore drains it every 10 ms until a result arrives or 15 s pass.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// On timeout the list is empty, so this assertion fails with a count instead of the get
		// below throwing.
		assertEquals(1, delivered.size());
		return delivered.get(0);
	}
}
