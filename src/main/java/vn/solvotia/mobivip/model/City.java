/*
 * Plain holder for a city's name, id, coordinates, enable flag and districts; the values come from
 * the constructors or setters and are read back unchanged.
 */
package vn.solvotia.mobivip.model;

import java.util.List;

/** A city of the meta data, with its districts. */
public class City {
	private String name;
	private int id;
	private double latitude;
	private double longitude;
	private boolean enable;
	/**
	 * Kept apart from the districts list, so it need not equal that list's size.
	 */
	private int numDistrict;
	/**
	 * Null until setDistricts is called; the list is kept by reference.
	 */
	private List<District> districts;

	public City() {
	}

	public City(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * With the two shorter constructors, latitude and longitude stay 0.0.
	 */
	public City(String name, int id, double latitude, double longitude) {
		this(name, id);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setNumDistrict(int numDistrict) {
		this.numDistrict = numDistrict;
	}

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}
}
