/*
 * Turns a JSON array string into a list of report entries, each with an id and a title, keeping
 * array order.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportItem {
	int id;
	String title;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The string must parse as a JSON array whose elements are all objects; otherwise
	 * JSONException reaches the caller. A missing or null id gives 0 and a missing or null title
	 * gives null, and "[]" gives an empty list.
	 */
	public static ArrayList<ReportItem> getReportList(String json)
	throws JSONException {
		ArrayList<ReportItem> reports = new ArrayList<ReportItem>();
		JSONArray reportArray = new JSONArray(json);
		for(int i=0;i<reportArray.length();i++) {
			JSONObject paramObject = reportArray.getJSONObject(i);
			ReportItem report = new ReportItem();
			if(!paramObject.isNull("id"))
				report.setId(paramObject.getInt("id"));
			if(!paramObject.isNull("title"))
				report.setTitle(paramObject.getString("title"));
			reports.add(report);
		}
		return reports;
	}

}
