/*
 * Reads the "images" array of a JSON object into a list of strings, converting each element with
 * toString; a missing array throws JSONException.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem {
	
	public static ArrayList<String> getImageList(JSONObject jsonObject) throws JSONException{
		ArrayList<String> images = new ArrayList<String>();
		JSONArray imageArr = jsonObject.getJSONArray("images");
		for(int i = 0; i < imageArr.length(); i ++){
			String url = imageArr.get(i).toString();
			images.add(url);
		}
		
		return images;
	}
}
