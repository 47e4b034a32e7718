/*
 * Holds one pre-booking campaign (ids, name, dates, banner link, introduction, action flag and two
 * countdown counters), built either from a JSON object or from two counter values, and passed
 * between Android components as a Parcelable. After construction only the counters and the name
 * change: the increase methods step a counter down by one, and setTimecounterStart replaces the
 * start counter. The Parcel constructor and writeToParcel must keep the same field order.
 */
package vn.solvotia.mobivip.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Prebook implements Parcelable {

	private static final String TAG = Prebook.class.getSimpleName();
	/**
	 * Android uses this Creator to rebuild instances: createFromParcel hands the Parcel to the
	 * private constructor, and newArray returns a typed array of the given size filled with nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			return new Prebook(in);
		}

		public Object[] newArray(int size) {
			return new Prebook[size];
		}
	};

	/**
	 * Action flag read from "action_now"; it stays -1 when that key is missing or the instance was
	 * built from counters.
	 */
	private int mAction_now;
	private long mTimecounter_start;
	private long mTimecounter_end;
	/**
	 * Defaults to 1 in both public constructors when no value is supplied.
	 */
	private int mCampainIdOrigin;
	private String mCampainId;
	private String mCampainName;
	private String mStartDate;
	private String mEndDate;
	private String mIntro;
	private String mBannerUrl;

	/**
	 * Sets every text field to empty, the action flag to -1 and the origin id to 1, then sets the
	 * two counters from the int arguments, widened to long.
	 */
	public Prebook(int start, int end) {
		mAction_now = -1;
		mTimecounter_start = 0;
		mTimecounter_end = 0;
		mCampainIdOrigin = 1;
		mCampainId = "";
		mCampainName = "";
		mStartDate = "";
		mEndDate = "";
		mIntro = "";
		mBannerUrl = "";
		mTimecounter_start = start;
		mTimecounter_end = end;
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them (two ints, six strings, two
	 * longs); changing only one side shifts every later value.
	 */
	private Prebook(Parcel in) {

		this.mAction_now = in.readInt();
		this.mCampainIdOrigin = in.readInt();
		this.mBannerUrl = in.readString();
		this.mCampainId = in.readString();
		this.mCampainName = in.readString();
		this.mEndDate = in.readString();
		this.mIntro = in.readString();
		this.mStartDate = in.readString();
		this.mTimecounter_start = in.readLong();
		this.mTimecounter_end = in.readLong();

	}

	/**
	 * Defaults are set first, and each key is read only when present, so a missing key keeps its
	 * default. A JSONException, for example "action_now" holding non-numeric text, is logged and
	 * ends parsing: keys read before it keep their parsed values and later ones keep their
	 * defaults.
	 */
	public Prebook(JSONObject promoObj) {

		mAction_now = -1;
		mTimecounter_start = 0;
		mTimecounter_end = 0;
		mCampainIdOrigin = 1;
		mCampainId = "";
		mCampainName = "";
		mStartDate = "";
		mEndDate = "";
		mIntro = "";
		mBannerUrl = "";
		try {
			if (promoObj.has("action_now")) {
				mAction_now = promoObj.getInt("action_now");
			}

			if (promoObj.has("campain_id_origin")) {
				mCampainIdOrigin = promoObj.getInt("campain_id_origin");
			}

			if (promoObj.has("campain_id")) {
				mCampainId = promoObj.getString("campain_id");
			}

			// The name comes from the key "pre_compain_name", the end date from "end_time" and the
			// intro from "introduction", so the key names differ from the field names.
			if (promoObj.has("pre_compain_name")) {
				mCampainName = promoObj.getString("pre_compain_name");
			}
			Log.d("Prebook", "mCampainName:" + mCampainName);

			if (promoObj.has("end_time"))
				mEndDate = promoObj.getString("end_time");

			if (promoObj.has("start_date"))
				mStartDate = promoObj.getString("start_date");

			if (promoObj.has("banner"))
				mBannerUrl = promoObj.getString("banner");

			// The counters are read as int and widened to the long fields.
			if (promoObj.has("timecounter_start"))
				mTimecounter_start = promoObj.getInt("timecounter_start");

			if (promoObj.has("timecounter_end"))
				mTimecounter_end = promoObj.getInt("timecounter_end");

			if (promoObj.has("introduction"))
				mIntro = promoObj.getString("introduction");
			Log.e("request", promoObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, " error parsing json object");
		}
	}

	/**
	 * @return action flag of this prebook
	 */
	public int getActionNow() {
		return mAction_now;
	}

	/**
	 * 
	 * @return link to banner
	 */
	public String getBannerUrl() {
		return this.mBannerUrl;
	}

	/**
	 * 
	 * @return promotion end date
	 */
	public String getEndDate() {
		return this.mEndDate;
	}

	/**
	 * 
	 * @return id of this promotion campaign
	 */
	public String getCampainId() {
		return this.mCampainId;
	}

	/**
	 * 
	 * @return Prebook name
	 */
	public String getCampainName() {
		return this.mCampainName;
	}
	public void setCampainName(String str) {
		this.mCampainName = str;
	}

	/**
	 * 
	 * @return origin campaign id
	 */
	public int getCampainIdOrigin() {
		return this.mCampainIdOrigin;
	}

	/**
	 * 
	 * @return about this promotion campaign
	 */
	public String getIntro() {
		return this.mIntro;
	}

	/**
	 * 
	 * @return promotion start date
	 */
	public String getStartDate() {
		return this.mStartDate;
	}

	/**
	 * 
	 * @return time countdown to start date
	 */
	public long getTimecounterStart() {
		return this.mTimecounter_start;
	}

	/**
	 * 
	 * @return time countdown to end date
	 */
	public long getTimecounterEnd() {
		return this.mTimecounter_end;
	}

	/** Decrements the start countdown by one. */
	public void increaseStart() {
		// No lower bound is applied, so a counter at 0 becomes -1; the end counter behaves the
		// same way.
		mTimecounter_start--;
	}

	/** Decrements the end countdown by one. */
	public void increaseEnd() {
		mTimecounter_end--;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes two ints, six strings and two longs in the order the Parcel constructor reads them
	 * back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mAction_now);
		dest.writeInt(this.mCampainIdOrigin);
		dest.writeString(this.mBannerUrl);
		dest.writeString(this.mCampainId);
		dest.writeString(this.mCampainName);
		dest.writeString(this.mEndDate);
		dest.writeString(this.mIntro);
		dest.writeString(this.mStartDate);
		dest.writeLong(this.mTimecounter_start);
		dest.writeLong(this.mTimecounter_end);

	}

	/**
	 * Takes an int, so a start value outside the int range cannot be set through this method.
	 */
	public void setTimecounterStart(int timecounterStart) {
		mTimecounter_start = timecounterStart;
		
	}

}
