/*
 * Drives the merchant comment list, the comment writer with its gallery picker, the full-comment
 * and image viewers, the album tabs and one user's image list against the Backend. Each screen is
 * built from the intent its caller started, and results go back with receiveResult. The tests read
 * the activities' own fields, such as mDataList, lvListComment and imagePager. Merchants are
 * parsed from the merchant-details response and put in the "Restaurant" extra that the screens
 * read. DeviceImages takes MediaStore's place, so the gallery lists files the test wrote.
 */
package vn.solvotia.mobivip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import uk.co.senab.photoview.PhotoView;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.model.AccountImageItem;
import vn.solvotia.mobivip.model.MerchantCommentItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.util.Const;

/** Comments with their rating summary, likes, writing with photos, albums, a user's photos. */
@RunWith(RobolectricTestRunner.class)
public class CommentsPhotosTest {
	/** The device's images, as MediaStore answers: one row per file of FILES, ids from 1. */
	public static class DeviceImages extends ContentProvider {
		/**
		 * Static, so it is shared across tests; the test that uses it clears and refills it before
		 * registering the provider.
		 */
		static final List<File> FILES = new ArrayList<File>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection: _ID is the 1-based row number, DATA is the
			// file path, and any other column is "Camera". With projection _id, _data, bucket, two
			// files give (1, path1, Camera) and (2, path2, Camera). Selection, arguments and sort
			// order are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < FILES.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++)
					row[k] = projection[k].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
							: projection[k].equals(MediaStore.Images.Media.DATA) ? FILES.get(i).getPath() : "Camera";
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The remaining methods make the provider read-only: writes change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		TestHost.prepare();
		TestHost.afterSplash();
	}

	/** The merchant as DetailsActivity holds it: parsed from the backend's merchant details. */
	private static Restaurant merchant(int id) throws Exception {
		return Restaurant.getRestaurant(new JSONObject(new Request(Const.getMerchantDetailsByIdURL(id)).getResponse()));
	}

	private static RestaurantCommentListActivity commentList(Restaurant r) {
		return Robolectric.buildActivity(RestaurantCommentListActivity.class,
				new Intent().putExtra("Restaurant", r)).setup().get();
	}

	private static MerchantCommentItem comment(RestaurantCommentListActivity a, String title) {
		// Returns null while no comment has that title yet, so await keeps polling.
		for (MerchantCommentItem c : a.mDataList)
			if (title.equals(c.getComment().getCommentTitle()))
				return c;
		return null;
	}

	/** Rating summary, the comments with their photos, and a like from the list. */
	@Test
	public void commentListShowsRatingsPhotosAndLikes() throws Exception {
		TestHost.signIn("binh@example.com", "secret2");
		RestaurantCommentListActivity a = commentList(merchant(1));
		// Both the summary and all three comments must have arrived before the summary's text can
		// be checked.
		await(() -> a.viewTopComment.isShown() && a.mDataList.size() == 3 ? true : null);
		// The merchant's name and address, then the four band counts.
		assertEquals("[Phở Hòa Pasteur, 11 Đường số 1, Quận 3, 1, 1, 1, 0]", texts(a.viewTopComment).toString());

		ListView list = a.lvListComment;
		int row = a.mDataList.indexOf(comment(a, "Phở ngon"));
		// The adapter position is row + 1 because position 0 is the list's header.
		View v = list.getAdapter().getView(row + 1, null, list);
		assertEquals("Nước dùng đậm đà, phục vụ nhanh.", ((TextView) v.findViewById(R.id.tvContentComment)).getText().toString());
		// Binding the row starts the album load; await returns the album once it is there.
		await(() -> comment(a, "Phở ngon").getComment().getCommentAlbum());
		// Rebound so the row shows the loaded album before its photo action is tapped.
		v = list.getAdapter().getView(row + 1, null, list);
		v.findViewById(R.id.layoutActionViewCommentImage).performClick();
		// The image viewer gets the comment's photo URLs in the "Album" extra.
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals("[http://media.example/images/c1-photo1.png, http://media.example/images/c1-photo2.png]",
				viewer.getStringArrayListExtra("Album").toString());

		int liked = a.mDataList.indexOf(comment(a, "Khá ổn"));
		View likeRow = list.getAdapter().getView(liked + 1, null, list);
		likeRow.findViewById(R.id.layoutActionLikeComment).performClick();
		await(() -> comment(a, "Khá ổn").isLike() ? true : null);
		// Rebound to read the count the adapter now shows.
		likeRow = list.getAdapter().getView(liked + 1, null, list);
		assertEquals("1", ((TextView) likeRow.findViewById(R.id.tvCommentTotalLike)).getText().toString());
		assertEquals("2", Backend.last("/user/like/post-like").param("resource_type"));
		assertEquals("2", Backend.last("/user/like/post-like").param("resource_id"));
	}

	/** A tapped comment opens in full with the list's merchant and the row's album; the banner opens nothing. */
	@Test
	public void tappedCommentOpensInFull() throws Exception {
		RestaurantCommentListActivity a = commentList(merchant(1));
		await(() -> a.mDataList.size() == 3 ? true : null);
		ListView list = a.lvListComment;
		int row = a.mDataList.indexOf(comment(a, "Phở ngon")) + 1;
		list.getAdapter().getView(row, null, list);
		await(() -> comment(a, "Phở ngon").getComment().getCommentAlbum());
		// Position 0, the header, starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		list.performItemClick(null, row, row);
		ViewFullCommentContent full = Robolectric.buildActivity(ViewFullCommentContent.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		List<String> shown = texts(full.getWindow().getDecorView());
		// The failure message carries the row and the texts shown.
		assertTrue(row + " " + shown, shown.containsAll(Arrays.asList("Phở Hòa Pasteur", "Phở ngon", "Nước dùng đậm đà, phục vụ nhanh.")));
		GridView photos = (GridView) full.findViewById(R.id.gvAlbum);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo opens the viewer at index 1.
		photos.performItemClick(null, 1, 1);
		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
				shadowOf(full).getNextStartedActivity()).setup().get();
		assertEquals(1, viewer.imagePager.getCurrentItem());

		list.performItemClick(null, a.mDataList.indexOf(comment(a, "Khá ổn")) + 1, 0);
		ViewFullCommentContent plain = Robolectric.buildActivity(ViewFullCommentContent.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(texts(plain.getWindow().getDecorView()).contains("Khá ổn"));
		// A comment without photos leaves the grid with no adapter at all, not an empty one.
		assertNull(((GridView) plain.findViewById(R.id.gvAlbum)).getAdapter());
	}

	/** A comment with ratings and two photos picked from the device; each photo uploaded, the list shows it. */
	@Test
	public void writtenCommentWithPickedPhotosShowsInTheList() throws Exception {
		DeviceImages.FILES.clear();
		for (int i = 1; i <= 2; i++) {
			// The files sit under the cache dir with a little content, so each path the provider
			// returns exists.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".jpg");
			Files.write(f.toPath(), ("photo " + i).getBytes());
			DeviceImages.FILES.add(f);
		}
		// Registered under the MediaStore authority, so the gallery's image query lands in
		// DeviceImages.
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
		TestHost.signIn("binh@example.com", "secret2");
		RestaurantCommentListActivity list = commentList(merchant(2));
		// Merchant 2 starts with a single comment.
		await(() -> list.mDataList.size() == 1 ? true : null);

		list.btnComment.performClick();
		Intent toWrite = shadowOf(list).getNextStartedActivity();
		UserCommentActivity write = Robolectric.buildActivity(UserCommentActivity.class, toWrite).setup().get();
		write.btnChooseImage.performClick();
		Intent toGallery = shadowOf(write).getNextStartedActivity();
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, toGallery).setup().get();
		// The gallery loads its images after setup; the test waits for both.
		await(() -> gallery.adapter.getCount() == 2 ? true : null);
		// Each tap selects one image; getView supplies the item view that the click handler
		// receives.
		for (int i = 0; i < 2; i++)
			gallery.gridGallery.performItemClick(gallery.adapter.getView(i, null, gallery.gridGallery), i, i);
		shadowOf(gallery).clickMenuItem(R.id.menuSelectImage);
		// The gallery's result is handed to the writer under the request the writer started.
		shadowOf(write).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

		write.etCommentTitle.setText("Giòn ngon");
		write.etCommentContent.setText("Bánh mì nóng giòn.");
		write.ratingFood.setRating(5);
		shadowOf(write).clickMenuItem(R.id.menuPostComment);
		await(() -> write.isFinishing() ? true : null);
		assertEquals("9", Backend.last("/user/comment/post-comment").param("rate"));
		// One upload request must be recorded per picked photo.
		assertEquals(2, Backend.requests("/user/comment/upload-image").size());

		// The writer's result makes the list reload, after which the new comment appears.
		shadowOf(list).receiveResult(toWrite, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		MerchantCommentItem mine = await(() -> comment(list, "Giòn ngon"));
		View row = list.lvListComment.getAdapter().getView(list.mDataList.indexOf(mine) + 1, null, list.lvListComment);
		assertEquals(2, await(() -> mine.getComment().getCommentAlbum()).size());
		// A just-posted comment shows its age relative to now.
		assertEquals("1 min ago", ((TextView) row.findViewById(R.id.tvCommentUserTimePost)).getText().toString());
	}

	/** The album's four tabs, each filled from the backend, and a tap opens the zoomable viewer there. */
	@Test
	public void albumTabsOpenTheZoomableViewer() throws Exception {
		ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class,
				new Intent().putExtra("Restaurant", merchant(1))).setup().get();
		// The four grids in tab order, with the count each must reach.
		int[] grids = {R.id.gvFoodImages, R.id.gvSpaceImages, R.id.gvSummaryImages, R.id.gvMemberImages};
		int[] counts = {2, 1, 1, 2};
		for (int k = 0; k < 4; k++) {
			GridView g = (GridView) album.findViewById(grids[k]);
			// Copied into a local because the lambda below may use only effectively final
			// variables, and k changes.
			int n = counts[k];
			await(() -> g.getAdapter() != null && g.getAdapter().getCount() == n ? true : null);
		}
		assertTrue(texts(album.findViewById(R.id.tabsImages)).containsAll(Arrays.asList("Space", "Summary", "Members")));

		GridView foods = (GridView) album.findViewById(R.id.gvFoodImages);
		foods.performItemClick(foods.getAdapter().getView(1, null, foods), 1, 1);
		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		// The pager holds only the food tab's two images and opens at the tapped one.
		assertEquals(2, viewer.imagePager.getAdapter().getCount());
		assertEquals(1, viewer.imagePager.getCurrentItem());
		assertEquals("http://media.example/images/m1-food2.png", viewer.album.get(1));
		// Pages are PhotoView, the zoomable image view.
		assertTrue(viewer.imagePager.getChildAt(0) instanceof PhotoView);
	}

	/** One user's photos at one merchant, with the group and user id the profile's photos tab hands on. */
	@Test
	public void oneUsersPhotosAtOneMerchant() throws Exception {
		// The first image group on page 1 of user 2's groups, as the profile's photos tab would
		// pass it on.
		AccountImageItem group = AccountImageItem.getAccountImageList(new JSONObject(
				new Request(Const.getImageGroupListByUserId("2") + "/page/1").getResponse())).get(0);
		ViewImageListActivity a = Robolectric.buildActivity(ViewImageListActivity.class,
				new Intent().putExtra("User_Image", group).putExtra("Account_Id", "2")).setup().get();
		GridView g = await(() -> a.gvImages.getAdapter() != null ? a.gvImages : null);
		// user_id comes from the Account_Id extra and resource_id from the group.
		assertEquals("/user/image/get-user-images/user_id/2/resource_id/1", Backend.last("/user/image/get-user-images").path);
		assertEquals(2, g.getAdapter().getCount());
		g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals("[http://media.example/images/c1-photo1.png, http://media.example/images/c1-photo2.png]",
				viewer.getStringArrayListExtra("Album").toString());
		// The tapped index reaches the viewer as "position".
		assertEquals(1, viewer.getIntExtra("position", 0));
	}

	/** The list's failure paths: a summary short of its four bands, a like without network. */
	@Test
	public void commentListBearsPartialSummaryAndLikeWithoutNetwork() throws Exception {
		// The lock is the one the backend holds while answering, which tapReturnsWhileBackendWaits
		// relies on, so the change can't land mid-request. The estimate keys are cut down to one,
		// so the summary lacks its four bands.
		synchronized (Backend.get()) {
			Backend.data().put("estimate_keys", new HashMap<String, Object>(Collections.singletonMap("good", "fine")));
		}
		TestHost.signIn("binh@example.com", "secret2");
		RestaurantCommentListActivity a = commentList(merchant(1));
		// Waits for the comments, the recorded estimate request, and the estimate loader to be
		// done.
		await(() -> a.mDataList.size() == 3 && Backend.last("/user/comment/get-estimate") != null
				&& !a.estimateLoader.isLoading() ? true : null);
		// One more idle runs whatever the loader posted to the main thread before the summary is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A summary short of its bands stays hidden.
		assertFalse(a.viewTopComment.isShown());

		// No active network, as the app's connectivity check sees it.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		View row = a.lvListComment.getAdapter().getView(1, null, a.lvListComment);
		row.findViewById(R.id.layoutActionLikeComment).performClick();
		// Waits until a dialog exists and has been closed again.
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
		assertEquals("0", ((TextView) row.findViewById(R.id.tvCommentTotalLike)).getText().toString());
		// No like was sent, and the count stayed at 0.
		assertNull(Backend.last("/user/like/post-like"));
	}

	/** Writing's failure paths end with the progress dialog gone: refused post, no network, no server, failed upload. */
	@Test
	public void failedPostOrUploadLeavesTheFormUsable() throws Exception {
		TestHost.signIn("binh@example.com", "secret2");
		UserCommentActivity write = Robolectric.buildActivity(UserCommentActivity.class,
				new Intent().putExtra("Restaurant", merchant(2))).setup().get();
		// A RoboMenuItem lets the test read whether the handler left the post item enabled.
		RoboMenuItem post = new RoboMenuItem(R.id.menuPostComment);
		write.etCommentTitle.setText("Chỉ có tiêu đề");
		// A title without content is refused with the dialog message awaited below.
		write.onOptionsItemSelected(post);
		await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Nội dung bình luận không được để trống") ? true : null);
		// After each failure the progress dialog is gone and the post item is enabled again, so
		// the form can be sent once more.
		assertFalse(write.progressDialog.isShowing());
		assertTrue(post.isEnabled());

		ConnectivityManager cm = write.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network, the refusal is the check_network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		write.onOptionsItemSelected(post);
		assertEquals(write.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
		assertFalse(write.progressDialog.isShowing());
		assertTrue(post.isEnabled());

		shadowOf(cm).setActiveNetworkInfo(network);
		// the server can't be reached: the failure is told
		write.etCommentContent.setText("Không tới được máy chủ.");
		// Stopped so the request can't reach the server; restarted once the error message shows,
		// for the steps that follow.
		Backend.stop();
		write.onOptionsItemSelected(post);
		await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(write.getString(R.string.msg_error_cantsubmit)) ? true : null);
		Backend.start();
		assertFalse(write.progressDialog.isShowing());
		assertTrue(post.isEnabled());

		TestHost.signIn("binh@example.com", "secret2");
		// A gallery-shaped result naming a file that doesn't exist, so its upload fails.
		Intent picked = new Intent().putStringArrayListExtra("all_path", new ArrayList<String>(Arrays.asList("/gone/IMG_9.jpg")))
				.putIntegerArrayListExtra("all_id", new ArrayList<Integer>(Arrays.asList(9)));
		write.btnChooseImage.performClick();
		// Delivered as the result of the chooser that the tap started.
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, picked);
		write.etCommentContent.setText("Ảnh bị mất.");
		write.onOptionsItemSelected(post);
		// The comment itself is posted; the wait ends when the progress dialog is gone.
		await(() -> Backend.last("/user/comment/post-comment") != null && !write.progressDialog.isShowing() ? true : null);
		assertFalse(write.imageUploadList.get(0).isUploadFinish());
		// the failed photo offers a retry in place of the spinner
		View failed = write.selectedImagesAdapter.getView(0, null, null);
		assertEquals(View.GONE, failed.findViewById(R.id.progressBarPercent).getVisibility());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ivIconReload).getVisibility());
		// The writer stays open, so the failed photo can be retried.
		assertFalse(write.isFinishing());
	}
}
