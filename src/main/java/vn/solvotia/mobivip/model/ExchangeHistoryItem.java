/*
 * Holds one wallet history entry and turns the "data" array of a response into a list of these
 * entries; UserExchangeHistoryLoader uses this for its parsing. The numeric fields arrive as JSON
 * strings and are converted with Integer.parseInt. The type, action, time, message and icon fields
 * are kept as strings. A key that is missing or JSON null leaves its field at the default: 0 for
 * ints and null for strings.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeHistoryItem {
	/*{
		"id":"5",
		"object_id":"28",
		"type":"1",
		"user_id":"1",
		"r_mark":"0",
		"y_mark":"1",
		"object_type":"1",
		"action":"13",
		"created":"2013-12-31 13:32:27",
		"message":null,
		"icon":""
	}*/	
	int id;
	/**
	 * objectId, type, userId, rMark and yMark are all parsed from string values, so "28" becomes
	 * 28.
	 */
	int objectId;
	int type;
	int userId;
	int rMark;
	int yMark;
	/**
	 * objectType and action are stored as raw strings, even though the sample values are numeric.
	 */
	String objectType;
	String action;
	/**
	 * The "created" value is kept exactly as received and is not parsed into a date.
	 */
	String createdTime;
	String message;
	String icon;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getrMark() {
		return rMark;
	}

	public void setrMark(int rMark) {
		this.rMark = rMark;
	}

	public int getyMark() {
		return yMark;
	}

	public void setyMark(int yMark) {
		this.yMark = yMark;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns a fresh list every time and never returns null.
	 */
	public static ArrayList<ExchangeHistoryItem> getListExchangeHistory(JSONObject exchangeObject) throws JSONException{
		ArrayList<ExchangeHistoryItem> exchangeLst = new ArrayList<ExchangeHistoryItem>();
		
		// A missing or null "data" gives an empty list. The paging loader reads an empty list as
		// the last page.
		if (exchangeObject.isNull("data")) {
			return exchangeLst;
		}
		// Throws JSONException if "data" is present but is not an array.
		JSONArray exchangeArr = exchangeObject.getJSONArray("data");
		
		for (int i = 0; i < exchangeArr.length(); i++) {
			ExchangeHistoryItem exchangeHisItem = new ExchangeHistoryItem();
			JSONObject exchangeObj = exchangeArr.getJSONObject(i);
			
			// Values are read as strings and then parsed. A non-numeric string such as "" throws
			// NumberFormatException, which is unchecked and escapes the method.
			if (!exchangeObj.isNull("id")) 
				exchangeHisItem.setId(Integer.parseInt(exchangeObj.getString("id")));
			
			if (!exchangeObj.isNull("object_id")) 
				exchangeHisItem.setObjectId(Integer.parseInt(exchangeObj.getString("object_id")));
			
			if (!exchangeObj.isNull("type")) 
				exchangeHisItem.setType(Integer.parseInt(exchangeObj.getString("type")));
			
			if (!exchangeObj.isNull("user_id")) 
				exchangeHisItem.setUserId(Integer.parseInt(exchangeObj.getString("user_id")));
			
			if (!exchangeObj.isNull("r_mark")) 
				exchangeHisItem.setrMark(Integer.parseInt(exchangeObj.getString("r_mark")));
			
			if (!exchangeObj.isNull("y_mark")) 
				exchangeHisItem.setyMark(Integer.parseInt(exchangeObj.getString("y_mark")));
			
			if (!exchangeObj.isNull("object_type")) 
				exchangeHisItem.setObjectType(exchangeObj.getString("object_type"));
			
			if (!exchangeObj.isNull("action")) 
				exchangeHisItem.setAction(exchangeObj.getString("action"));
			
			if (!exchangeObj.isNull("created")){
				exchangeHisItem.setCreatedTime(exchangeObj.getString("created"));
			}
			
			// In the sample, "message" is JSON null, which isNull catches, so the field stays
			// null.
			if (!exchangeObj.isNull("message")) 
				exchangeHisItem.setMessage(exchangeObj.getString("message"));
			
			if (!exchangeObj.isNull("icon")) 
				exchangeHisItem.setIcon(exchangeObj.getString("icon"));
			
			// Every element is added, even one with no recognised keys.
			exchangeLst.add(exchangeHisItem);
		}
		return exchangeLst;
	}
}
