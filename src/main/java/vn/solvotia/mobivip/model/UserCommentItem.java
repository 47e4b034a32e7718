/*
 * Holds one comment's fields through plain getters and setters, with no checks on any value: the
 * commented resource by id, type and name, the parent id, the rate, the title, the text and the
 * image list.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

/** A comment the user writes: what is posted, and the photos uploaded after it. */
public class UserCommentItem {
	private int commentId;
	private String userId;
	private int resourceId;
	private int resourceType;
	private String resourceName;
	private int parentId;
	private int rate;
	private String title;
	private String comment;
	/**
	 * Starts as an empty list, so getImages returns a non-null list until setImages is given null.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<String> getImages() {
		// Returns the list itself, not a copy, so adding to it changes this item.
		return images;
	}

	public void setImages(ArrayList<String> images) {
		// Keeps the caller's own list without copying it.
		this.images = images;
	}
}
