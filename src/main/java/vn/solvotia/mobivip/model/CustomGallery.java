/*
 * Mutable record for one image: an id, a file path, and a selection flag that starts false.
 */
package vn.solvotia.mobivip.model;

public class CustomGallery {
	public int id;

	public String sdcardPath;

	public boolean isSeleted = false;

}
