/*
 * Holds one image slider entry (id, title, image URL) and builds the list of entries from the
 * image_slider_list array of a JSON response, keeping array order.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainImageSliderItem {

	String imageUrl;
	String title;
	String id;
	
	public MainImageSliderItem(String _id, String _title, String _url){
		this.id = _id;
		this.title = _title;
		this.imageUrl = _url;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Each entry must carry product_id, title and image_url; getString throws JSONException when
	 * any is missing, so one bad entry fails the whole list instead of being skipped.
	 */
	public static final ArrayList<MainImageSliderItem> getImageSliderArray(JSONObject jsonObject) throws JSONException{
		JSONArray sliderArray = jsonObject.getJSONArray("image_slider_list");
		ArrayList<MainImageSliderItem> listImageSlider = new ArrayList<MainImageSliderItem>();
		for(int i = 0; i < sliderArray.length(); i++){
			JSONObject childObject = sliderArray.getJSONObject(i);
			String id = childObject.getString("product_id");
			String title = childObject.getString("title");
			String imageUrl = childObject.getString("image_url");
			
			listImageSlider.add(new MainImageSliderItem(id, title, imageUrl));
		}
		
		return listImageSlider;
	}

}
