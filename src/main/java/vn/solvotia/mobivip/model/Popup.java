/*
 * Holds a popup's content and action addresses and whether it fills the whole screen; getPopup
 * fills these from JSON.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Popup {
	String contentUrl;
	String actionUrl;
	boolean isAllScreen;

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public boolean isAllScreen() {
		return isAllScreen;
	}

	public void setAllScreen(boolean isAllScreen) {
		this.isAllScreen = isAllScreen;
	}

	/**
	 * Sets each field only when its key is present and not null. Otherwise the strings stay null
	 * and isAllScreen stays false, and a value of the wrong type throws JSONException.
	 */
	public static Popup getPopup(JSONObject jsonObj) throws JSONException {
		Popup popup = new Popup();

		if (!jsonObj.isNull("content_url")) {
			popup.setContentUrl(jsonObj.getString("content_url"));
		}
		if (!jsonObj.isNull("action_url")) {
			popup.setActionUrl(jsonObj.getString("action_url"));
			
		}
		if (!jsonObj.isNull("is_all_screen")) {
			popup.setAllScreen(jsonObj.getBoolean("is_all_screen"));
		}
		return popup;
	}
}
