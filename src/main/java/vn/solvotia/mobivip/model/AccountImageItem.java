/*
 * Holds one gallery entry (resource id, thumbnail, name and image count) and builds lists of them
 * from a JSON "gallery" array. It implements Parcelable so it can be passed between Android
 * components. The parcel constructor must read fields in the same order that writeToParcel writes
 * them: name, resourceId, thumb, totalImage. Changing one order without the other would put values
 * into the wrong fields.
 */
package vn.solvotia.mobivip.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.util.Const;

public class AccountImageItem implements Parcelable{
	
	String resourceId;
	String thumb;
	String name;
	int totalImage;
	
	public AccountImageItem(String _resourceId,String _thumb, String _name, int _totalImage){
		this.thumb = _thumb;
		this.name = _name;
		this.totalImage = _totalImage;
		this.resourceId = _resourceId;
	}
	
	public AccountImageItem(){
		
	}
	
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTotalImage() {
		return totalImage;
	}
	public void setTotalImage(int totalImage) {
		this.totalImage = totalImage;
	}
	
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	
	/**
	 * Throws JSONException when "gallery" is missing or is not an array. An empty array gives an
	 * empty list.
	 */
	public static ArrayList<AccountImageItem> getAccountImageList(JSONObject jsonObject) throws JSONException{
		
		JSONArray jsonArray = jsonObject.getJSONArray("gallery");
		ArrayList<AccountImageItem> accountImageList = new ArrayList<AccountImageItem>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject childOnject = jsonArray.getJSONObject(i);
			String thumb = null ;
			String name = null;
			String resourceId = null;
			int totalImage = 0;
			// Each key is optional. An absent key leaves the string as null and the count as 0.
			// "resource_id" is a literal key; the other keys come from Const.
			if (childOnject.has("resource_id")) {
				resourceId = childOnject.getString("resource_id");
			}
			if (childOnject.has(Const.thumb)) {
				thumb = childOnject.getString(Const.thumb);
			}
			
			if (childOnject.has(Const.resName)) {
				name = childOnject.getString(Const.resName);
			}
			
			if (childOnject.has(Const.totalimage)) {
				totalImage = childOnject.getInt(Const.totalimage);
			}
			
			// The constructor takes resourceId first, unlike the order the fields are parsed in.
			AccountImageItem user = new AccountImageItem(resourceId,thumb, name, totalImage);
			
			accountImageList.add(user);
		}

		
		return accountImageList;
	}
	
	/**
	 * Android uses this creator to rebuild items and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<AccountImageItem> CREATOR = new Creator<AccountImageItem>() {
		
		@Override
		public AccountImageItem[] newArray(int size) {
			return new AccountImageItem[size];
		}
		
		@Override
		public AccountImageItem createFromParcel(Parcel source) {
			return new AccountImageItem(source);
		}
	};
	
	/**
	 * The read order here matches writeToParcel: name, resourceId, thumb, totalImage.
	 */
	public AccountImageItem(Parcel in) {
        name = in.readString();
        resourceId = in.readString();
        thumb = in.readString();
        totalImage = in.readInt();
        
    }
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the Parcel constructor.
		dest.writeString(name);
		dest.writeString(resourceId);
		dest.writeString(thumb);
		dest.writeInt(totalImage);
	}
}
