/*
 * Reads an event's share title, description and URL from JSON; each key is optional and becomes ""
 * when absent, so getShareObject never throws JSONException.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONObject;

/** What an event offers to share on Facebook: title, description and link. */
public class SharingObject {
	private String title;
	/**
	 * Filled from the JSON key "description".
	 */
	private String decsription;
	private String url;

	public static SharingObject getShareObject(JSONObject shareObject) {
		SharingObject share = new SharingObject();
		share.title = shareObject.optString("title");
		share.decsription = shareObject.optString("description");
		share.url = shareObject.optString("url");
		return share;
	}

	public String getTitle() {
		return title;
	}

	public String getDecsription() {
		return decsription;
	}

	public String getUrl() {
		return url;
	}
}
