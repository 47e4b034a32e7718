/*
 * Plain holder for a named image package, with an id, a storage path and a list of CustomGallery
 * entries.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

public class PackageImage {
	String Name;
	int id;
	String sdcardPath;
	/**
	 * Null until setGallery is called. getGallery returns the stored list itself, so callers share
	 * it.
	 */
	ArrayList<CustomGallery> gallery;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSdcardPath() {
		return sdcardPath;
	}
	public void setSdcardPath(String sdcardPath) {
		this.sdcardPath = sdcardPath;
	}
	public ArrayList<CustomGallery> getGallery() {
		return gallery;
	}
	public void setGallery(ArrayList<CustomGallery> gallery) {
		this.gallery = gallery;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
}
