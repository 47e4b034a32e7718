/*
 * Holds one comment's id, title, content, creation time string and photo URLs, and implements
 * Parcelable so it can travel in an Intent or Bundle. The parcel carries no field names, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package vn.solvotia.mobivip.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The text, time and photos of one comment; passed between screens as a Parcelable. */
public class Comment implements Parcelable {
	private int id;
	private String commentTitle;
	private String commentContent;
	private String createDatetime;
	/** Null until known: the comment adapters then load it from the backend. */
	private ArrayList<String> commentAlbum;

	public Comment() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field has to go in at
	 * the same place in both.
	 */
	protected Comment(Parcel source) {
		id = source.readInt();
		commentTitle = source.readString();
		commentContent = source.readString();
		createDatetime = source.readString();
		// createStringArrayList gives null when a null list was written, so a null album comes
		// through the parcel still null.
		commentAlbum = source.createStringArrayList();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public ArrayList<String> getCommentAlbum() {
		return commentAlbum;
	}

	public void setCommentAlbum(ArrayList<String> commentAlbum) {
		this.commentAlbum = commentAlbum;
	}

	@Override
	public int describeContents() {
		// 0 because the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(commentTitle);
		dest.writeString(commentContent);
		dest.writeString(createDatetime);
		dest.writeStringList(commentAlbum);
	}

	/**
	 * Android looks up this static field named CREATOR to rebuild Comment objects from a parcel.
	 */
	public static final Creator<Comment> CREATOR = new Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
