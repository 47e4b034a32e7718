/*
 * Reads one fixed server user JSON into User in three ways: directly, after a Parcel round trip as
 * screens pass it in extras, and inside a users list. The assertions pin down which JSON field
 * each getter reads.
 */
package vn.solvotia.mobivip.accounts;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User from the user JSON of the server (user info and user lists). */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
	/**
	 * user_id and total_checkin come as strings and the other counters as numbers; total_checkin
	 * "5" must still read as the int 5. The empty email makes getEmail fall back to the phone.
	 */
	static final String USER = "{\"user_id\":\"7\",\"full_name\":\"Trần An\",\"email\":\"\",\"phone\":\"0909000111\","
			+ "\"group_name\":\"Thành viên\",\"average\":4.5,\"birthday\":\"01-02-1990\",\"sex\":1,\"province\":79,"
			+ "\"district\":760,\"film\":\"Phim\",\"total_comment\":3,\"total_image\":2,\"total_checkin\":\"5\","
			+ "\"total_like\":4,\"total_favorite\":1,\"register_date\":\"2024-01-01\"}";

	@Test
	public void readsProfileAndCounters() throws Exception {
		User user = new User(new JSONObject(USER));

		assertEquals("7", user.getId());
		assertEquals("Trần An", user.getFullname());
		assertEquals("Thành viên", user.getGroupName());
		assertEquals(4.5, user.getRating(), 0);
		assertEquals(1, user.getSex());
		assertEquals(79, user.getProvince());
		assertEquals(760, user.getDistrict());
		assertEquals("Phim", user.getFilm());
		assertEquals(3, user.getTotalComment());
		assertEquals(2, user.getTotalimage());
		assertEquals(5, user.getTotalCheckIn());
		assertEquals(4, user.getTotalLike());
		assertEquals(1, user.getTotalFavorite());
		// no e-mail: the phone stands in for it
		assertEquals("0909000111", user.getEmail());
	}

	@Test
	public void survivesTheParcelOfAScreenToScreenExtra() throws Exception {
		Parcel parcel = Parcel.obtain();
		new User(new JSONObject(USER)).writeToParcel(parcel, 0);
		// The read must start at 0, because after writing the position sits at the end of the
		// data.
		parcel.setDataPosition(0);
		User copy = User.CREATOR.createFromParcel(parcel);

		assertEquals("7", copy.getId());
		assertEquals("Trần An", copy.getFullname());
		assertEquals("0909000111", copy.getEmail());
		assertEquals("01-02-1990", copy.getBirthday());
		assertEquals(1, copy.getSex());
		assertEquals(2, copy.getTotalimage());
	}

	@Test
	public void readsAUserList() throws Exception {
		ArrayList<User> users = User.getAccountList(new JSONObject("{\"users\":[" + USER + ",{\"user_id\":\"8\"}]}"));

		assertEquals(2, users.size());
		assertEquals("8", users.get(1).getId());
		// A user with neither email nor phone gives "N/A".
		assertEquals("N/A", users.get(1).getEmail());
	}
}
