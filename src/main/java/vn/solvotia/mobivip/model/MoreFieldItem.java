/*
 * Describes one extra input field (its type, label text, icon address and allowed length range),
 * read from a JSON object by getMoreFieldItem.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFieldItem {
	String typeMore, iconUrl, textMore;
	/**
	 * Both lengths stay 0 when the feed omits them.
	 */
	int minLength, maxLength;
	public String getTypeMore() {
		return typeMore;
	}

	public void setTypeMore(String typeMore) {
		this.typeMore = typeMore;
	}

	public String getTextMore() {
		return textMore;
	}

	public void setTextMore(String textMore) {
		this.textMore = textMore;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Copies each key only when it is present and not null. Absent keys leave the strings null and
	 * the lengths 0, and a present key of the wrong type throws JSONException to the caller.
	 */
	public static MoreFieldItem getMoreFieldItem(JSONObject paramObj) throws JSONException {
		MoreFieldItem moreFieldItem = new MoreFieldItem();
		
		if (!paramObj.isNull("type_more")) {
			moreFieldItem.setTypeMore(paramObj.getString("type_more"));
		}
		if (!paramObj.isNull("text_more")) {
			moreFieldItem.setTextMore(paramObj.getString("text_more"));
		}
		if (!paramObj.isNull("min_length")) {
			moreFieldItem.setMinLength(paramObj.getInt("min_length"));
		}
		if (!paramObj.isNull("max_length")) {
			moreFieldItem.setMaxLength(paramObj.getInt("max_length"));
		}				
		if (!paramObj.isNull("icon")) {
			moreFieldItem.setIconUrl(paramObj.getString("icon"));
		}
			
		return moreFieldItem;
	}
}
