/*
 * Describes one promotion parsed from a JSON object whose key names come from Const: a name and
 * type id, plus a percent number, text and title from a nested value object, and top-level
 * time-of-day start and end values and a title. Only the five m-prefixed fields go through a
 * Parcel, so a copy rebuilt by the Creator has startTime, endTime and title set to null.
 * PROMOTION_TYPE_DISCOUNT_PERCENTAMOUNT is the type id the JSON constructor uses when none is
 * given.
 */
package vn.solvotia.mobivip.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.util.Const;

public class Promotion implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new Promotion(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new Promotion[size];
		}

	};

	public static final int PROMOTION_TYPE_DISCOUNT_PERCENTAMOUNT = 1;
	public static final int PROMOTION_TYPE_OTHER = 2;

	Date startTime;
	Date endTime;
	private String title;

	/** promotion name */
	private String mPromotionName;

	/** promotion type Id */
	private int mPromotionTypeID;

	/** content's integer */
	private int mContentInt;

	/** content text */
	private String mContentString;

	/** content title */
	private String mContentTitle;

	/**
	 * Mirrors the writeToParcel order: one string, two ints, then two strings.
	 */
	private Promotion(Parcel in) {
		mPromotionName = in.readString();
		mPromotionTypeID = in.readInt();
		mContentInt = in.readInt();
		mContentString = in.readString();
		mContentTitle = in.readString();
	}

	/**
	 * Stores the arguments as given; startTime, endTime and title stay null.
	 */
	public Promotion(String promotionName, int promotionTypeID, int contentInt,
			String contentString, String tilte) {
		mPromotionTypeID = promotionTypeID;
		mContentInt = contentInt;
		mContentString = contentString;
		mPromotionName = promotionName;
		mContentTitle = tilte;

	}

	/**
	 * Defaults are an empty name, type PROMOTION_TYPE_DISCOUNT_PERCENTAMOUNT, content int -1 and
	 * empty strings. isNull is true for a missing key and for a JSON null, so either case keeps
	 * the default.
	 */
	public Promotion(JSONObject promoObj) {
		mPromotionName = "";
		mPromotionTypeID = PROMOTION_TYPE_DISCOUNT_PERCENTAMOUNT;
		mContentInt = -1;
		mContentString = "";
		mContentTitle = "";
		try {
			if (!promoObj.isNull(Const.promotionTitle))
				mPromotionName = promoObj.get(Const.promotionTitle).toString();

			// The value goes through toString and Integer.parseInt, so both 2 and "2" give 2.
			// Other text throws NumberFormatException, which the JSONException handler does not
			// catch, so it propagates out of the constructor.
			if (!promoObj.isNull(Const.promotionTypeID))
				mPromotionTypeID = Integer.parseInt(promoObj.get(
						Const.promotionTypeID).toString());

			// If this key holds something other than an object, getJSONObject throws a
			// JSONException. That exception is caught below, so the times and title are left null.
			if (!promoObj.isNull(Const.promotionValue)) {
				JSONObject promoConfig = promoObj
						.getJSONObject(Const.promotionValue);

				if (!promoConfig.isNull(Const.promotionConfig_percent))
					mContentInt = Integer.parseInt(promoConfig.get(
							Const.promotionConfig_percent).toString());

				if (!promoConfig.isNull(Const.promotionConfig_text))
					mContentString = promoConfig.get(Const.promotionConfig_text)
							.toString();
				if (!promoConfig.isNull(Const.promotionConfig_title))
					mContentTitle = promoConfig.get(
							Const.promotionConfig_title).toString();
			}

			// The pattern holds only a time of day, so "08:30:00" becomes a Date at 08:30 on the
			// epoch day in the default time zone. Compare these values as times of day only.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			// Each parse has its own catch, so an unreadable time leaves that field null while
			// end_time and title are still read.
			if (!promoObj.isNull("start_time")) {
				Date startDate = null;
				try {
					startDate = sdf.parse(promoObj.getString("start_time"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.startTime = startDate;
			}
			if (!promoObj.isNull("end_time")) {

				Date endDate = null;
				try {
					endDate = sdf.parse(promoObj.getString("end_time"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.endTime = endDate;
			}
			if (!promoObj.isNull("title")) {
				this.title = promoObj.getString("title");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/** promotion name */
	public String getPromotionName() {
		return mPromotionName;
	}

	/** percent's number */
	public int getContentInt() {
		return mContentInt;
	}

	/** content text */
	public String getContentString() {
		return mContentString;
	}

	/** promotion type Id */
	public int getPromotionTypeID() {
		return mPromotionTypeID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getmContentTitle() {
		return mContentTitle;
	}

	public void setmContentTitle(String mContentTitle) {
		this.mContentTitle = mContentTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * startTime, endTime and title are not written here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPromotionName);
		dest.writeInt(mPromotionTypeID);
		dest.writeInt(mContentInt);
		dest.writeString(mContentString);
		dest.writeString(mContentTitle);
	}

}
