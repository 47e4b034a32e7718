/*
 * Serves pages from a local HttpServer and pages ListRestaurantLoader through them the way a list
 * screen would. Each request bumps a shared hit counter, and the body names its two merchants
 * after that count, so the names in a result show which responses went into it. A registered
 * listener collects results into delivered, which await polls while draining the main looper. A
 * second test stops the server first and checks the status the loader reports.
 */
package vn.solvotia.mobivip.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.solvotia.mobivip.model.Restaurant;

/** A list loader as the list screens use it: first page, next page appended, reload from page 1. */
@RunWith(RobolectricTestRunner.class)
public class ListRestaurantLoaderPagingTest {
	private HttpServer server;
	/**
	 * Counts requests served; the n-th request returns ids n*10+1 and n*10+2 named Mna and Mnb, so
	 * the third gives ids 31 and 32 named M3a and M3b.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Results handed to the listener, in order; await(count) returns the count-th one.
	 */
	private final List<BaseResult> delivered = new CopyOnWriteArrayList<BaseResult>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back through getAddress
		// when the loader's URL is built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/list", exchange -> {
			int n = hits.incrementAndGet();
			byte[] body = ("{\"error_code\":0,\"merchants\":[{\"id\":" + (n * 10 + 1) + ",\"name\":\"M" + n
					+ "a\"},{\"id\":" + (n * 10 + 2) + ",\"name\":\"M" + n + "b\"}]}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The length is sent up front, so the client receives a fixed-length body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// stop(0) shuts the server down without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void pagesAppendAndReloadStartsOver() {
		ListRestaurantLoader loader = new ListRestaurantLoader(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + server.getAddress().getPort() + "/list");
		loader.registerListener(0, new Loader.OnLoadCompleteListener<BaseResult>() {
			@Override
			public void onLoadComplete(Loader<BaseResult> l, BaseResult data) {
				delivered.add(data);
			}
		});

		loader.startLoading();
		assertEquals("[M1a, M1b]", names(await(1)));

		// nextPage alone fetches nothing; forceLoad requests page 2, and its rows are appended
		// after the page-1 rows.
		loader.nextPage();
		loader.forceLoad();
		assertEquals("[M1a, M1b, M2a, M2b]", names(await(2)));
		assertEquals(2, loader.getCurrentPage());

		// reload goes back to page 1 and drops the earlier rows, so only the third response's
		// merchants remain.
		loader.reload();
		assertEquals("[M3a, M3b]", names(await(3)));
		assertEquals(1, loader.getCurrentPage());
		assertEquals(BaseResult.ResultStatus.OK, delivered.get(2).getResultStatus());
	}

	@Test
	public void unreachableServerIsReportedAsANetworkError() {
		// The server is stopped before the loader is made, but its address still gives the port,
		// now with nothing listening on it.
		server.stop(0);
		ListRestaurantLoader loader = new ListRestaurantLoader(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + server.getAddress().getPort() + "/list");
		final List<BaseResult.ResultStatus> stops = new CopyOnWriteArrayList<BaseResult.ResultStatus>();
		loader.setProgressNotifiable(new ProgressNotifiable() {
			public void init(boolean showContent, boolean showEmptyView) {
			}

			public void startLoading(boolean immobile) {
			}

			public void stopLoading(boolean showContent, boolean showEmptyView) {
			}

			// Only this overload records anything: the status the loader reports when it stops.
			public void stopLoading(boolean showContent, boolean showEmptyView, BaseResult.ResultStatus result) {
				stops.add(result);
			}

			public void onError(boolean loading, BaseResult.ResultStatus result, Handler.Callback errorHandler) {
			}
		});
		loader.registerListener(0, (l, data) -> delivered.add(data));
		loader.startLoading();
		await(1);
		// The four-argument stopLoading got exactly one call, and that call carried the
		// network-error status.
		assertEquals("[" + BaseResult.ResultStatus.NETWROK_ERROR + "]", stops.toString());
	}

	private BaseResult await(int count) {
		long end = System.currentTimeMillis() + 15000;
		// Keeps idling the main looper in 10 ms steps until count results have arrived or 15 s
		// have passed.
		while (delivered.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertEquals(count, delivered.size());
		return delivered.get(count - 1);
	}

	private static String names(BaseResult result) {
		List<String> names = new ArrayList<String>();
		// Casts to ListRestaurantLoader.Result, so a result of any other type fails here with a
		// ClassCastException.
		for (Restaurant r : ((ListRestaurantLoader.Result) result).mRestaurants) {
			names.add(r.getName());
		}
		return names.toString();
	}
}
