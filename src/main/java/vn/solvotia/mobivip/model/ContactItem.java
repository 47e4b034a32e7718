package vn.solvotia.mobivip.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem {

	String name;
	/**
	 * Stored as a double, so leading zeros are lost: "0912" becomes 912.0. phoneNice carries the
	 * text meant for display.
	 */
	double phone;
	/**
	 * @return the phone
	 */
	public double getPhone() {
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(double phone) {
		this.phone = phone;
	}

	/**
	 * @return the phoneNice
	 */
	public String getPhoneNice() {
		return phoneNice;
	}

	/**
	 * @param phoneNice the phoneNice to set
	 */
	public void setPhoneNice(String phoneNice) {
		this.phoneNice = phoneNice;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	String phoneNice;
	String email;
	
	static String TAG = "ContactItem";

	/**
	 * Absent or null keys leave their fields unset. phone then stays 0.0.
	 */
	public static ContactItem getContact(JSONObject contactObject)throws JSONException{
		// Logs the whole contact object, email included, at debug level.
		Log.d(TAG, contactObject.toString());
		ContactItem obj = new ContactItem();
		
		if (!contactObject.isNull("phone"))
			obj.setPhone(contactObject.getDouble("phone"));
		
		if (!contactObject.isNull("phone_nice"))
			obj.setPhoneNice(contactObject.getString("phone_nice"));
		
		if (!contactObject.isNull("email"))
			obj.setEmail(contactObject.getString("email"));
		
		if (!contactObject.isNull("name"))
			obj.setName(contactObject.getString("name"));	
		return obj;
	}
}
