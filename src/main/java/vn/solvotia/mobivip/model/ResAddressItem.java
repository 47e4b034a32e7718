/*
 * Builds branch addresses from JSON. The static getAddressList methods read an array and turn each
 * element into an item through the JSONObject constructor, which reads every field leniently and
 * builds a User for each entry of the "users" array. Setters let callers change most fields
 * afterwards.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.accounts.User;

/** A branch address of a merchant or an event, with the merchant users who serve it. */
public class ResAddressItem {
	private int id;
	private String addressName;
	private String address;
	private String phone;
	private double latitude;
	private double longitude;
	/**
	 * Null, not an empty list, when the JSON has no users, so callers must check before iterating.
	 */
	private ArrayList<User> users;

	public ResAddressItem() {
	}

	/** Absent keys keep their defaults. */
	public ResAddressItem(JSONObject addressObject) throws JSONException {
		id = addressObject.optInt("id");
		// The name falls back to the address text: {"address":"12 Main St"} gives addressName "12
		// Main St", and with neither key both fields are "".
		addressName = addressObject.optString("name", addressObject.optString("address"));
		address = addressObject.optString("address");
		// Read from the plural key "phones".
		phone = addressObject.optString("phones");
		// 0 when absent or not numeric, so a missing position reads as 0,0.
		latitude = addressObject.optDouble("latitude", 0);
		longitude = addressObject.optDouble("longitude", 0);
		// A missing or null users key leaves users null; a present one must be an array, or
		// getJSONArray throws.
		if (!addressObject.isNull("users")) {
			users = new ArrayList<User>();
			JSONArray userArray = addressObject.getJSONArray("users");
			for (int i = 0; i < userArray.length(); i++) {
				users.add(new User(userArray.getJSONObject(i)));
			}
		}
	}

	/** The addresses under "addresslist" of a merchant, an event or a province. */
	public static ArrayList<ResAddressItem> getAddressList(JSONObject paramObject) throws JSONException {
		// Throws when "addresslist" is missing or not an array, unlike the lenient field reads.
		return getAddressList(paramObject.getJSONArray("addresslist"));
	}

	public static ArrayList<ResAddressItem> getAddressList(JSONArray addressArray) throws JSONException {
		ArrayList<ResAddressItem> addressList = new ArrayList<ResAddressItem>();
		for (int i = 0; i < addressArray.length(); i++) {
			// Any element that is not an object throws, and the addresses read so far are lost.
			addressList.add(new ResAddressItem(addressArray.getJSONObject(i)));
		}
		return addressList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ArrayList<User> getUsers() {
		return users;
	}
}
