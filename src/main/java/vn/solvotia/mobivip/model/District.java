/*
 * A name and id pair for a district, set once in the constructor and never changed.
 */
package vn.solvotia.mobivip.model;

/** A district of a city. */
public class District {
	private String name;
	private int id;

	public District(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
