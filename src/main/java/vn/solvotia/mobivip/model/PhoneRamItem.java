/*
 * Describes one phone RAM option by id, name and amount. getRamList turns a JSON array of such
 * objects into a list.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRamItem {
	int id;
	String name;
	double amount;
	
	public PhoneRamItem(){
		
	}
	
	public PhoneRamItem(int _id, String _name, double _amount){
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
	 * element or a value of the wrong type throws JSONException.
	 */
	public static ArrayList<PhoneRamItem> getRamList(JSONArray ramJsonArray) throws JSONException {
		ArrayList<PhoneRamItem> ramList = new ArrayList<PhoneRamItem>();
		for (int i = 0; i < ramJsonArray.length(); i++) {
			JSONObject ramJsonObj = ramJsonArray.getJSONObject(i);
			PhoneRamItem ramItem = new PhoneRamItem();
			if (!ramJsonObj.isNull("id")) {
				ramItem.setId(ramJsonObj.getInt("id"));
			}
			if (!ramJsonObj.isNull("name")) {
				ramItem.setName(ramJsonObj.getString("name"));
			}
			if (!ramJsonObj.isNull("amount")) {
				ramItem.setAmount(ramJsonObj.getDouble("amount"));
			}
			ramList.add(ramItem);
		}
		return ramList;
	}
}
