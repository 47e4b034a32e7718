/*
 * Keeps a list of Restaurant objects in res, created empty with each instance.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListRestaurant {
	
	
	List<Restaurant> res = new ArrayList<Restaurant>();
	public static List<Restaurant> valueOf(JSONObject listJson) {
		return null;
	}

}
