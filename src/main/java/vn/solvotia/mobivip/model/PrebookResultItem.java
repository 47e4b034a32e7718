/*
 * Holds one prebook registration from a JSON reply; getPrebookList builds the list from the "data"
 * array, and the getters return the fields unchanged, with no setters. Every key is read with
 * optString, so a sparse entry still gives an item with "" in its missing fields.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A prebook registration as the prize list and the ID-card search show it. */
public class PrebookResultItem {
	private String userName;
	private String idCard;
	private String phone;
	private String email;
	private String birthday;
	private String sex;
	private String job;
	private String province;
	private String model;
	private String discount;
	/**
	 * Kept as the text the server sent, like birthday; no date parsing is done here.
	 */
	private String buyDate;

	/** The registrations under "data"; an empty list when it is absent. */
	public static ArrayList<PrebookResultItem> getPrebookList(JSONObject jsonObject) throws JSONException {
		ArrayList<PrebookResultItem> prebookList = new ArrayList<PrebookResultItem>();
		// isNull covers both a missing key and JSON null, giving an empty list; a "data" value
		// that is not an array makes getJSONArray throw.
		if (!jsonObject.isNull("data")) {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				// Each element must be an object; a string or number in the array throws and stops
				// the whole parse.
				JSONObject itemObject = dataArray.getJSONObject(i);
				PrebookResultItem item = new PrebookResultItem();
				// The JSON keys differ from the field names: fullname fills userName, idcard fills
				// idCard and buy_date fills buyDate.
				item.userName = itemObject.optString("fullname");
				item.idCard = itemObject.optString("idcard");
				item.phone = itemObject.optString("phone");
				item.email = itemObject.optString("email");
				item.birthday = itemObject.optString("birthday");
				item.sex = itemObject.optString("sex");
				item.job = itemObject.optString("job");
				item.province = itemObject.optString("province");
				item.model = itemObject.optString("model");
				item.discount = itemObject.optString("discount");
				item.buyDate = itemObject.optString("buy_date");
				prebookList.add(item);
			}
		}
		return prebookList;
	}

	public String getUserName() {
		return userName;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSex() {
		return sex;
	}

	public String getJob() {
		return job;
	}

	public String getProvince() {
		return province;
	}

	public String getModel() {
		return model;
	}

	public String getDiscount() {
		return discount;
	}

	public String getBuyDate() {
		return buyDate;
	}
}
