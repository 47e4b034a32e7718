/*
 * Holds a user's profile and session token as eight strings, filled either from the server's JSON
 * or from a Parcel. Every constructor runs the overridable initialize first and then fills the
 * fields. The Parcel constructor reads the strings in exactly the order writeToParcel writes them,
 * so the two must change together. CREATOR lets the platform rebuild a User through that
 * constructor.
 */
package vn.solvotia.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.account.util.Const;

public class User implements Parcelable, Cloneable {
	/**
	 * Static and not final, so a subclass can assign its own log tag.
	 */
	protected static String TAG = "User";
	protected String sessionToken;
	protected String id;
	protected String groupId;
	protected String groupName;
	protected String fullname;
	protected String coverUrl;
	protected String avatarUrl;
	protected String email;

	public User() {
		initialize();
	}

	/**
	 * A JSONException is only logged. Fields read before the bad key keep their values, and later
	 * ones stay at their defaults.
	 */
	public User(JSONObject userObject) {
		initialize();
		try {
			valueOf(userObject);
		} catch (JSONException e) {
			Log.d(TAG, "valueOf:" + e.getMessage());
		}
	}

	/**
	 * Must read in the same order writeToParcel writes: token, id, group id, group name, name,
	 * cover, avatar, email.
	 */
	public User(Parcel source) {
		initialize();
		this.sessionToken = source.readString();
		this.id = source.readString();
		this.groupId = source.readString();
		this.groupName = source.readString();
		this.fullname = source.readString();
		this.coverUrl = source.readString();
		this.avatarUrl = source.readString();
		this.email = source.readString();
	}

	/**
	 * email is the one field with a non-null default; every other field stays null until it is
	 * set.
	 */
	protected void initialize() {
		email = "";
	}

	/**
	 * Each key is read only when it is present and not JSON null, so absent keys keep the current
	 * value, for example email stays "". getString also turns numbers into text, so an id of 42 is
	 * stored as "42".
	 */
	protected void valueOf(JSONObject userObject) throws JSONException {
		if (!userObject.isNull(Const.token))
			sessionToken = userObject.getString(Const.token);
		if (!userObject.isNull(Const.id))
			id = userObject.getString(Const.id);
		if (!userObject.isNull(Const.group_id))
			groupId = userObject.getString(Const.group_id);
		if (!userObject.isNull(Const.group_name))
			groupName = userObject.getString(Const.group_name);
		if (!userObject.isNull(Const.name))
			fullname = userObject.getString(Const.name);
		if (!userObject.isNull(Const.cover))
			coverUrl = userObject.getString(Const.cover);
		if (!userObject.isNull(Const.avatar))
			avatarUrl = userObject.getString(Const.avatar);
		if (!userObject.isNull(Const.email))
			email = userObject.getString(Const.email);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public String toString() {
		return "User:" + id + "::" + fullname + "::" + email;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the contract that User(Parcel) reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sessionToken);
		dest.writeString(id);
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeString(fullname);
		dest.writeString(coverUrl);
		dest.writeString(avatarUrl);
		dest.writeString(email);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild User objects and arrays.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
