/*
 * Describes one phone colour option by id, name and amount. getColorList turns a JSON array of
 * such objects into a list.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneColorItem {
	int id;
	String name;
	double amount;
	
	public PhoneColorItem(){
		
	}
	
	public PhoneColorItem(int _id, String _name, double _amount){
		id = _id;
		name = _name;
		amount = _amount;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}

	
	/**
	 * Builds one item per array element, in array order. Keys that are absent or null keep the
	 * defaults (id 0, name null, amount 0.0), so even an empty object adds an item. A non-object
	 * element or a value of the wrong type throws JSONException, and no list is returned.
	 */
	public static ArrayList<PhoneColorItem> getColorList(JSONArray colorJsonArray) throws JSONException {
		ArrayList<PhoneColorItem> ramList = new ArrayList<PhoneColorItem>();
		for (int i = 0; i < colorJsonArray.length(); i++) {
			JSONObject phoneJsonObj = colorJsonArray.getJSONObject(i);
			PhoneColorItem colorItem = new PhoneColorItem();
			if (!phoneJsonObj.isNull("id")) {
				colorItem.setId(phoneJsonObj.getInt("id"));
			}
			if (!phoneJsonObj.isNull("name")) {
				colorItem.setName(phoneJsonObj.getString("name"));
			}
			if (!phoneJsonObj.isNull("amount")) {
				colorItem.setAmount(phoneJsonObj.getDouble("amount"));
			}
			ramList.add(colorItem);
		}
		return ramList;
	}

}
