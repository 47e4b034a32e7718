/*
 * Holds one category group (id, title, icon, image, an active flag and an image for the inactive
 * state) and builds a list of them from a JSON "group_list" array. Each field is set only when its
 * key is present and not JSON null. Otherwise it keeps its default: null for strings and 0 for
 * isActive.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
	
	String id;
	String groupTitle;
	String groupIcon;
	String groupImage;
	
	/**
	 * Parsed as an int from "is_active"; it stays 0 when the key is absent.
	 */
	int isActive;
	String imageInActive;
	
	public CategoryItem() {
		
	}

	/**
	 * This constructor sets only id, title, icon and image. isActive and imageInActive keep their
	 * defaults.
	 */
	public CategoryItem(String _id, String _title, String _icon, String _image) {

		this.id = _id;
		this.groupTitle = _title;
		this.groupIcon = _icon;
		this.groupImage = _image;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getGroupIcon() {
		return groupIcon;
	}
	
	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getGroupImage() {
		return groupImage;
	}

	public void setGroupImage(String groupImage) {
		this.groupImage = groupImage;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getImageInActive() {
		return imageInActive;
	}

	public void setImageInActive(String imageInActive) {
		this.imageInActive = imageInActive;
	}
	
	public static ArrayList<CategoryItem> getCategoryArray(JSONObject jsonObject) throws JSONException{

		// Throws JSONException when "group_list" is missing or is not an array.
		JSONArray jsonArray = jsonObject.getJSONArray("group_list");
		
		ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CategoryItem categoryItem = new CategoryItem();

				JSONObject childOnject = jsonArray.getJSONObject(i);

				// isNull is true both for a missing key and for JSON null, so either case leaves
				// the field unset.
				if (!childOnject.isNull("id"))
					categoryItem.setId(childOnject.getString("id"));
				
				if (!childOnject.isNull("title"))
					categoryItem.setGroupTitle(childOnject.getString("title"));
				
				if (!childOnject.isNull("icon")) 
					categoryItem.setGroupIcon(childOnject.getString("icon"));
				
				if (!childOnject.isNull("image")) 
					categoryItem.setGroupImage(childOnject.getString("image"));
				
				// getInt throws JSONException if the value cannot be read as an int.
				if (!childOnject.isNull("is_active")) 
					categoryItem.setIsActive(childOnject.getInt("is_active"));
				
				if (!childOnject.isNull("image_inactive")) 
					categoryItem.setImageInActive(childOnject.getString("image_inactive"));
				
				// Every array element adds one item, even if all its keys were absent.
				categoryList.add(categoryItem);
			}
		}else{
			categoryList = null;
		}		
		return categoryList;
	}
}
