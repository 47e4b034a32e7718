/*
 * Models one merchant record that is parsed from server JSON and passed between Android components
 * as a Parcelable. JSON enters through getRestaurant, which takes a single "merchants" object, or
 * through valueOfList, which takes a "merchants" array. Both hand each object to valueOf. valueOf
 * copies every non-null key into fields and builds the nested VoucherCode, the address list, the
 * status messages and the promotions. writeToParcel and CREATOR must write and read the same
 * fields in the same order, and only part of the state crosses the parcel. The average rating and
 * the distance strings are computed on demand from counters and coordinates.
 */
package vn.solvotia.mobivip.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant extends MerchantItem implements Parcelable {
	/**
	 * The nested static VoucherCode also uses this field as its log tag in getVoucherCode.
	 */
	private static String TAG = "Restaurant";
	
	/**
	 * valueOf always replaces this with a Promotion built from the whole merchant object. It is
	 * not parceled, so it is null after unparceling.
	 */
	Promotion promotion;
	String wifiPass;
	private int id;
	private String extra_id;
	private ArrayList<String> statusMessage;
	/**
	 * Counters start at 0, so a key missing from the JSON reads as zero. getAvgRating derives its
	 * result from totalRating and totalReview.
	 */
	private int totalView = 0;
	private int totalReview = 0;
	private int totalLike = 0;
	private int totalCheckin = 0;
	private int totalPicture = 0;
	private int totalFavorite = 0;
	private int totalRating = 0;
	private int catId = 0;
	/**
	 * valueOf never reads this from JSON. Only setCityId or the parcel gives it a value other than
	 * 0.
	 */
	private int cityId = 0;
	private int districtId = 0;
	private int discount = 0;
	/**
	 * String fields start as "" so a missing JSON key leaves an empty string rather than null.
	 * Only the setters or a parcel that carried null can make them null.
	 */
	private String name = "";
	private String address = "";
	private String district = "";
	private String city = "";
	private String phone = "";
	private String thumb = "";
	private String imgFeature = "";
	private String mPicture = "";
	private String summary = "";
	private String intro = "";
	private String content = "";
	private String notice = "";
	private String avgRating = "";
	private String districtUrl = "";
	private String detailUrl = "";
	private String minPrice = "";
	private String maxPrice = "";
	/**
	 * Both flags are kept as the raw JSON strings, but only isFrontEnd is written to the parcel.
	 */
	private String isFrontStart = "";
	private String isFrontEnd = "";
	private VoucherCode voucherCode = null;

	/**
	 * Expects the merchant as an object under "merchants" and throws JSONException if that key is
	 * missing or is not an object. Errors inside the object are absorbed by valueOf instead.
	 */
	public static Restaurant getRestaurant(JSONObject response) throws JSONException {
		JSONObject resObject = response.getJSONObject("merchants");
		return Restaurant.valueOf(resObject);
	}

	public String getWifiPass() {
		return wifiPass;
	}

	public int getIsAmount() {
		return isAmount;
	}

	public void setIsAmount(int isAmount) {
		this.isAmount = isAmount;
	}

	public void setWifiPass(String wifiPass) {
		this.wifiPass = wifiPass;
	}

	public int getIsCountOrSum() {
		return isCountOrSum;
	}

	public void setIsCountOrSum(int isCountOrSum) {
		this.isCountOrSum = isCountOrSum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getExtraId() {
		return extra_id;
	}

	public void setExtraId(String extra_id) {
		this.extra_id = extra_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Falls back to "" because setmPicture or a parcel that carried null can leave the field null.
	 */
	public String getmPicture() {
		return mPicture != null ? mPicture : "";
	}

	public void setmPicture(String mPicture) {
		this.mPicture = mPicture;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Reads and writes the same districtUrl field as getDistrictUrl and setDistrictUrl.
	 */
	public String getDistrcitUrl() {
		return districtUrl;
	}

	public void setDistrcitUrl(String distrcitUrl) {
		this.districtUrl = distrcitUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getTotalLike() {
		return totalLike;
	}
	
	public int getTotalFavorite() {
		return totalFavorite;
	}

	public void setTotalFavorite(int totalFavorite) {
		this.totalFavorite = totalFavorite;
	}

	public void setTotalLike(int totalLike) {
		this.totalLike = totalLike;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public void setTotalRating(int totalRating) {
		this.totalRating = totalRating;
	}

	public int getTotalRating() {
		return totalRating;
	}

	public int getTotalReview() {
		return totalReview;
	}

	public void setTotalReview(int totalReview) {
		this.totalReview = totalReview;
	}

	public int getTotalView() {
		return totalView;
	}

	public void setTotalView(int totalView) {
		this.totalView = totalView;
	}

	public int getTotalCheckin() {
		return totalCheckin;
	}

	public void setTotalCheckin(int totalCheckin) {
		this.totalCheckin = totalCheckin;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Divides the two counters as integers and stores the result back into the avgRating field. A
	 * value parsed from the "avgRating" key is therefore overwritten whenever both counters are
	 * positive. Truncation example: totalRating 17 and totalReview 4 give "4", not "4.25". If
	 * either counter is 0, the local "0" is returned and the field is left untouched. The parsed
	 * value is never what this getter returns.
	 */
	public String getAvgRating() {
		String avgRating = "0";
		if (totalRating > 0 && totalReview > 0) {
			this.avgRating = "" + totalRating / totalReview;
			avgRating = this.avgRating;
		}

		return avgRating;
	}

	public void setAvgRating(String avgRating) {
		this.avgRating = avgRating;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longtitude) {
		this.longitude = longtitude;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getTotalPicture() {
		return totalPicture;
	}

	public void setTotalPicture(int totalPicture) {
		this.totalPicture = totalPicture;
	}

	public String getDistrictUrl() {
		return districtUrl;
	}

	public void setDistrictUrl(String districtUrl) {
		this.districtUrl = districtUrl;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Promotion getNextPromotion() {
		return nextPromotion;
	}

	public void setNextPromotion(Promotion nextPromotion) {
		this.nextPromotion = nextPromotion;
	}

	/**
	 * These fields are filled by valueOf from start_time, end_time, next_promotion, current_time,
	 * latitude and longitude. Coordinates stay 0.0 when absent.
	 */
	private long startTime;
	private long endTime;
	Promotion nextPromotion;
	private long currentTime;
	private double latitude;
	private double longitude;
	/**
	 * Only setDistance assigns this. It is neither parsed nor parceled.
	 */
	private String distance;
	int isCountOrSum;
	int isAmount;
	int isExpandDescription;
	String dealName;

	public String getDealName() {
		return dealName;
	}

	public void setDealName(String dealName) {
		this.dealName = dealName;
	}

	public int getIsExpandDescription() {
		return isExpandDescription;
	}

	public void setIsExpandDescription(int isExpandDescription) {
		this.isExpandDescription = isExpandDescription;
	}

	/**
	 * Places a Location at this merchant's coordinates and measures the straight-line distance
	 * from target in metres. target must not be null. Above 1000 m it shows kilometres with one
	 * decimal, so 1234.5 m gives "1.2km". Up to and including 1000 m it rounds to whole metres, so
	 * 999.6 m gives "1000m". String.format uses the default locale, so the decimal separator can
	 * be a comma.
	 */
	public String getDistanceToLocation(Location target) {

		Location resLoc = new Location("resLoc");
		resLoc.setLatitude(latitude);
		resLoc.setLongitude(longitude);
		float distance = target.distanceTo(resLoc);
		if (distance > 1000) {
			return String.format("%.1fkm", distance / 1000);
		} else {
			return String.format("%dm", Math.round(distance));
		}
	}

	/**
	 * Always gives kilometres with one decimal and no unit, whatever the distance. For example,
	 * 1234 m gives "1.2". Like the method above, it uses the default locale and needs a non-null
	 * target.
	 */
	public String getDistanceToLocationWithoutUnit(Location target) {

		Location resLoc = new Location("resLoc");
		resLoc.setLatitude(latitude);
		resLoc.setLongitude(longitude);
		float distance = target.distanceTo(resLoc);
		return String.format("%.1f", distance / 1000);

	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Holds a voucher code and its redemption state. Restaurant's own parcel methods skip
	 * voucherCode, so a voucher has to be parceled on its own through this class's CREATOR.
	 */
	public static class VoucherCode implements Parcelable {
		String code;
		double expireTime = 0;
		boolean is_used;
		String error_description;
		/**
		 * getVoucherCode never fills this. It changes only through setLeftTime or the parcel.
		 */
		double leftTime = 0;
		String usedDate;

		public int getSelectedModel() {
			return selectedModel;
		}

		public void setSelectedModel(int selectedModel) {
			this.selectedModel = selectedModel;
		}

		public int getRamId() {
			return ramId;
		}

		public void setRamId(int ramId) {
			this.ramId = ramId;
		}

		public int getColorId() {
			return colorId;
		}

		public void setColorId(int colorId) {
			this.colorId = colorId;
		}

		int colorId; //more field 1
		int ramId;//more field 3
		int selectedModel;


		public String getUsedDate() {
			return usedDate;
		}

		public void setUsedDate(String usedDate) {
			this.usedDate = usedDate;
		}

		public double getLeftTime() {
			return leftTime;
		}

		public void setLeftTime(double leftTime) {
			this.leftTime = leftTime;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public double getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(double expireTime) {
			this.expireTime = expireTime;
		}

		public void setIsUsed(boolean is_used) {
			this.is_used = is_used;
		}

		public void setErrorDescription(String error_description) {
			this.error_description = error_description;
		}

		public String getErrorDescription() {
			return error_description;
		}

		public boolean getIsUsed() {
			return is_used;
		}

		public PromotionConfig getProConfig() {
			return proConfig;
		}

		public void setProConfig(PromotionConfig proConfig) {
			this.proConfig = proConfig;
		}

		/**
		 * Not written by writeToParcel, so it is null on a voucher rebuilt from a parcel.
		 */
		PromotionConfig proConfig;

		/**
		 * Copies each key only when it is present and non-null, so absent keys leave the defaults
		 * (null strings, 0 numbers, false). Any non-zero is_used counts as used. A failure while
		 * reading promo_config is caught here so the remaining keys still load. A type mismatch on
		 * any other key throws JSONException to the caller. The whole input object is written to
		 * the debug log.
		 */
		public static VoucherCode getVoucherCode(JSONObject codeObj) throws JSONException {
			Log.d(TAG,"VoucherCode: " + codeObj.toString());
			VoucherCode voucher = new VoucherCode();
			if (!codeObj.isNull("code")) {
				voucher.setCode(codeObj.getString("code"));
			}
			if (!codeObj.isNull("expires_time")) {
				voucher.setExpireTime(codeObj.getDouble("expires_time"));
			}
			// The if/else is a single statement under this unbraced check, so an absent or null
			// is_used skips both branches and the flag stays false.
			if (!codeObj.isNull("is_used"))
				if (codeObj.getInt("is_used") == 0) {
					voucher.setIsUsed(false);
				} else {
					voucher.setIsUsed(true);
				}
			if (!codeObj.isNull("used_date"))
				voucher.setUsedDate(codeObj.getString("used_date"));
			if (!codeObj.isNull("error_description"))
				voucher.setErrorDescription(codeObj.getString("error_description"));
			try {
				if (!codeObj.isNull("promo_config"))
					voucher.setProConfig(PromotionConfig.getPromoConfig(codeObj.getJSONObject("promo_config")));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if(!codeObj.isNull("more_field_1"))
				voucher.setColorId(codeObj.getInt("more_field_1"));
			if(!codeObj.isNull("more_field_3"))
				voucher.setRamId(codeObj.getInt("more_field_3"));
			if(!codeObj.isNull("selected_model"))
				voucher.setSelectedModel(codeObj.getInt("selected_model"));

			return voucher;
		}

		public VoucherCode() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order is the layout CREATOR reads back and must stay identical in both places.
		 * The boolean is stored as 1 or 0 and read back as true for any non-zero value.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(error_description);
			dest.writeDouble(expireTime);
			dest.writeInt(is_used ? 1 : 0);
			dest.writeDouble(leftTime);
			dest.writeString(usedDate);
			dest.writeInt(colorId);
			dest.writeInt(ramId);
			dest.writeInt(selectedModel);
		}

		public static final Creator<VoucherCode> CREATOR = new Creator<VoucherCode>() {

			@Override
			public VoucherCode[] newArray(int size) {
				return new VoucherCode[size];
			}

			// Reads in exactly the order writeToParcel writes. Moving one line shifts every later
			// value into the wrong field.
			@Override
			public VoucherCode createFromParcel(Parcel source) {
				VoucherCode code = new VoucherCode();
				code.code = source.readString();
				code.error_description = source.readString();
				code.expireTime = source.readDouble();
				code.is_used = source.readInt() == 0 ? false : true;
				code.leftTime = source.readDouble();
				code.usedDate = source.readString();
				code.colorId = source.readInt();
				code.ramId = source.readInt();
				code.selectedModel = source.readInt();
				return code;
			}
		};
	}

	/**
	 * Stays null unless the JSON carries "addresslist". It is not parceled.
	 */
	ArrayList<ResAddressItem> resAddressList;

	/**
	 * Builds a Restaurant from one merchant object and never throws. All parsing sits inside one
	 * try, so the first exception stops it. The caller then gets the fields parsed up to that
	 * point, with declared defaults for the rest. isNull is true for both a missing key and a JSON
	 * null, so either case keeps the default.
	 */
	public static Restaurant valueOf(JSONObject resObj) {
		Restaurant res = new Restaurant();
		try {

			if (!resObj.isNull("id")) {
				res.setId(resObj.getInt("id"));
			}
			if (!resObj.isNull("extra_id")) {
				res.setExtraId(resObj.getString("extra_id"));
			}
			if (!resObj.isNull("name")) {
				res.setName(resObj.getString("name"));
			}
			if (!resObj.isNull("address")) {
				res.address = resObj.getString("address");
			}
			if (!resObj.isNull("district")) {
				res.district = resObj.getString("district");
			}
			if (!resObj.isNull("city")) {
				res.city = resObj.getString("city");
			}
			if (!resObj.isNull("main_phone")) {
				res.phone = resObj.getString("main_phone");
			}
			if (!resObj.isNull("thumb")) {
				res.thumb = resObj.getString("thumb");
			}
			
			if (!resObj.isNull("image_feature")) {
				res.imgFeature = resObj.getString("image_feature");
			}

			if (!resObj.isNull("mpicture")) {
				res.mPicture = resObj.getString("mpicture");
			}
			if (!resObj.isNull("summary")) {
				res.summary = resObj.getString("summary");
			}
			if (!resObj.isNull("intro")) {
				res.intro = resObj.getString("intro");
			}
			if (!resObj.isNull("content")) {
				res.content = resObj.getString("content");
			}
			if (!resObj.isNull("notice")) {
				res.notice = resObj.getString("notice");
			}
			
			if (!resObj.isNull("totalView")) {
				res.totalView = resObj.getInt("totalView");
			}
			
			// When both keys are present, total_comment wins and totalReview is ignored.
			if (!resObj.isNull("total_comment")) {
				res.totalReview = resObj.getInt("total_comment");
			}
			else if (!resObj.isNull("totalReview")) {
				res.totalReview = resObj.getInt("totalReview");
			}
			
			if (!resObj.isNull("total_rate")) {
				res.totalRating = resObj.getInt("total_rate");
			}
			
			if (!resObj.isNull("totalLike")) {
				res.totalLike = resObj.getInt("totalLike");
			}
			if (!resObj.isNull("totalCheckin")) {
				res.totalCheckin = resObj.getInt("totalCheckin");
			}
			if (!resObj.isNull("totalImage")) {
				res.totalPicture = resObj.getInt("totalImage");
			}
			if (!resObj.isNull("totalFavorite")) {
				res.totalFavorite = resObj.getInt("totalFavorite");
			}
			if (!resObj.isNull("avgRating")) {
				res.avgRating = resObj.getString("avgRating");
			}
			if (!resObj.isNull("cat_id")) {
				res.catId = resObj.getInt("cat_id");
			}
			// A type error inside the voucher object propagates out of getVoucherCode to the outer
			// catch, which skips every key parsed after this one.
			if (!resObj.isNull("code")) {
				JSONObject codeObj = resObj.getJSONObject("code");

				res.voucherCode = VoucherCode.getVoucherCode(codeObj);
			}
			if(!resObj.isNull("min_price")){
				res.minPrice = resObj.getString("min_price");
			}
			if(!resObj.isNull("max_price")){
				res.maxPrice = resObj.getString("max_price");
			}
			if(!resObj.isNull("is_front_start")){
				res.isFrontStart = resObj.getString("is_front_start");
			}
			if(!resObj.isNull("is_front_end")){
				res.isFrontEnd = resObj.getString("is_front_end");
			}

			if (!resObj.isNull("districtId")) {
				res.districtId = resObj.getInt("districtId");
			}
			if (!resObj.isNull("districtUrl")) {
				res.districtUrl = resObj.getString("districtUrl");
			}
			if (!resObj.isNull("latitude")) {
				res.latitude = resObj.getDouble("latitude");
			}
			if (!resObj.isNull("longitude")) {
				res.longitude = resObj.getDouble("longitude");

			}
			if (!resObj.isNull("detailUrl")) {
				res.detailUrl = resObj.getString("detailUrl");
			}
			if (!resObj.isNull("discount")) {
				res.discount = resObj.getInt("discount");
			}
			if (!resObj.isNull("wifi_password")) {
				res.wifiPass = resObj.getString("wifi_password");
			}
			if (!resObj.isNull("current_time")) {
				res.setCurrentTime(resObj.getLong("current_time"));
			}

			if (!resObj.isNull("start_time")) {
				res.setStartTime(resObj.getLong("start_time"));
			}

			if (!resObj.isNull("end_time")) {
				res.setEndTime(resObj.getLong("end_time"));
			}
			
			if (!resObj.isNull("url_get_app")) {
				res.setUrlGetApp(resObj.getString("url_get_app"));
			}

			// Every entry must have id, address, phones, latitude and longitude with convertible
			// types. If one is missing, the exception jumps to the outer catch. The list is
			// assigned only after the loop, so entries already built are dropped, and later keys
			// such as status_message and the promotions are never read.
			if (!resObj.isNull("addresslist")) {
				JSONArray addressArray = resObj.getJSONArray("addresslist");

				ArrayList<ResAddressItem> addressList = new ArrayList<ResAddressItem>();
				for (int i = 0; i < addressArray.length(); i++) {
					JSONObject addressObject = addressArray.getJSONObject(i);
					ResAddressItem resAdress = new ResAddressItem();
					resAdress.setId(addressObject.getInt("id"));
					resAdress.setAddress(addressObject.getString("address"));
					resAdress.setPhone(addressObject.getString("phones"));

					resAdress.setLatitude(addressObject.getDouble("latitude"));
					
					resAdress.setLongitude(addressObject.getDouble("longitude"));
					addressList.add(resAdress);
				}
				res.setResAddressList(addressList);
			}
			if (!resObj.isNull("status_message")) {
				JSONArray mesArray = resObj.getJSONArray("status_message");

				ArrayList<String> messages = new ArrayList<String>();
				// Each element is turned into text with toString, so a number or a nested object
				// becomes its string form instead of being rejected.
				for (int i = 0; i < mesArray.length(); i++) {
					String s = mesArray.get(i).toString();
					
					messages.add(s);
				}
				res.setStatusMessage(messages);
			}
			// Built from the whole merchant object rather than a sub-key, so this runs on every
			// successful pass that gets this far. next_promotion, by contrast, is read from its
			// own nested object.
			res.promotion = new Promotion(resObj);
			if (!resObj.isNull("next_promotion")){
				res.setNextPromotion(new Promotion(resObj.getJSONObject("next_promotion")));
			}
			if (!resObj.isNull("is_count_or_sum")) {
				res.setIsCountOrSum(resObj.getInt("is_count_or_sum"));
			}
			if (!resObj.isNull("is_amount")) {
				res.setIsAmount(resObj.getInt("is_amount"));
			}
			// resourceType, isBtnGetCode, isBtnGetApp and urlGetApp are not declared in this
			// class, so they are inherited from MerchantItem.
			if(!resObj.isNull("resource_type")){
				res.resourceType = resObj.getInt("resource_type");
			}
			if(!resObj.isNull("is_button_get_code")){
				res.setIsBtnGetCode(resObj.getInt("is_button_get_code"));
			}
			if(!resObj.isNull("is_button_get_app")){
				res.setIsBtnGetApp(resObj.getInt("is_button_get_app"));
			}
			if (!resObj.isNull("url_get_app")) {
				res.setUrlGetApp(resObj.getString("url_get_app"));
			}
			if (!resObj.isNull("is_expand_description")) {
				res.setIsExpandDescription(resObj.getInt("is_expand_description"));
			}
			if (!resObj.isNull("image_tab_title")) {
				res.setDealName(resObj.getString("image_tab_title"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	public ArrayList<ResAddressItem> getResAddressList() {
		return resAddressList;
	}

	public void setResAddressList(ArrayList<ResAddressItem> resAddressList) {
		this.resAddressList = resAddressList;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Writes 38 values whose order CREATOR must mirror one to one. wifiPass, promotion,
	 * nextPromotion, voucherCode, resAddressList, statusMessage, imgFeature, isFrontStart,
	 * minPrice, maxPrice, startTime, endTime, currentTime and distance are not written. After
	 * unparceling they hold their initial values: "" for the strings that have one, and null or 0
	 * otherwise.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(id);
		dest.writeString(extra_id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(district);
		dest.writeString(city);
		dest.writeString(phone);
		dest.writeString(thumb);
		dest.writeString(mPicture);
		dest.writeString(summary);
		dest.writeString(intro);
		dest.writeString(content);
		dest.writeString(notice);
		dest.writeString(isFrontEnd);
		dest.writeInt(totalView);
		dest.writeInt(totalReview);
		dest.writeInt(totalLike);
		dest.writeInt(totalCheckin);
		dest.writeInt(totalPicture);
		dest.writeString(avgRating);
		dest.writeInt(catId);
		dest.writeInt(cityId);
		dest.writeInt(districtId);
		dest.writeString(districtUrl);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(detailUrl);
		dest.writeInt(discount);
		dest.writeInt(totalFavorite);
		dest.writeInt(isCountOrSum);
		dest.writeInt(isAmount);
		dest.writeInt(resourceType);
		dest.writeInt(isBtnGetCode);
		dest.writeInt(isBtnGetApp);
		dest.writeString(urlGetApp);
		dest.writeInt(isExpandDescription);
		dest.writeString(dealName);
		dest.writeInt(totalRating);
	}

	/**
	 * Reads the fields back in writeToParcel's order. A new field must be added at the same
	 * position in both methods, or every later read is shifted.
	 */
	public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
		@Override
		public Restaurant createFromParcel(Parcel source) {
			Restaurant mRestaurant = new Restaurant();
			mRestaurant.id = source.readInt();
			mRestaurant.extra_id = source.readString();
			mRestaurant.name = source.readString();
			mRestaurant.address = source.readString();
			mRestaurant.district = source.readString();
			mRestaurant.city = source.readString();
			mRestaurant.phone = source.readString();
			mRestaurant.thumb = source.readString();
			mRestaurant.mPicture = source.readString();
			mRestaurant.summary = source.readString();
			mRestaurant.intro = source.readString();
			mRestaurant.content = source.readString();
			mRestaurant.notice = source.readString();
			mRestaurant.isFrontEnd = source.readString();
			mRestaurant.totalView = source.readInt();
			mRestaurant.totalReview = source.readInt();
			mRestaurant.totalLike = source.readInt();
			mRestaurant.totalCheckin = source.readInt();
			mRestaurant.totalPicture = source.readInt();
			mRestaurant.avgRating = source.readString();
			mRestaurant.catId = source.readInt();
			mRestaurant.cityId = source.readInt();
			mRestaurant.districtId = source.readInt();
			mRestaurant.districtUrl = source.readString();
			mRestaurant.latitude = source.readDouble();
			mRestaurant.longitude = source.readDouble();
			mRestaurant.detailUrl = source.readString();
			mRestaurant.discount = source.readInt();
			mRestaurant.totalFavorite = source.readInt();
			mRestaurant.isCountOrSum = source.readInt();
			mRestaurant.isAmount = source.readInt();
			mRestaurant.resourceType = source.readInt();
			mRestaurant.isBtnGetCode = source.readInt();
			mRestaurant.isBtnGetApp = source.readInt();
			mRestaurant.urlGetApp = source.readString();
			mRestaurant.isExpandDescription = source.readInt();
			mRestaurant.dealName = source.readString();
			mRestaurant.totalRating = source.readInt();
			return mRestaurant;
		}

		@Override
		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}
	};

	public VoucherCode getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(VoucherCode voucherCode) {
		this.voucherCode = voucherCode;
	}

	/**
	 * Reads "merchants" as text and parses that text again as a JSONArray. If the key is missing
	 * or the text is not an array, the JSONException is caught and an empty list is returned. An
	 * element that is not an object stops the loop and returns only the merchants parsed before
	 * it. Elements with bad fields still produce partly filled entries, because valueOf absorbs
	 * their errors.
	 */
	public static List<Restaurant> valueOfList(JSONObject responseJ) {
		List<Restaurant> list = new ArrayList<Restaurant>();
		String listData;
		try {
			listData = responseJ.getString("merchants");
			JSONArray arr = new JSONArray(listData);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject res = arr.getJSONObject(i);
				Restaurant mRestaurant = valueOf(res);
				list.add(mRestaurant);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public String getMinPrice() {
		return minPrice;
	}
	
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	
	public String getMaxPrice() {
		return maxPrice;
	}
	
	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getIsFrontEnd() {
		return isFrontEnd;
	}

	public void setIsFrontEnd(String isFrontEnd) {
		this.isFrontEnd = isFrontEnd;
	}

	public String getImgFeature() {
		return imgFeature;
	}

	public void setImgFeature(String imgFeature) {
		this.imgFeature = imgFeature;
	}

	public String getIsFrontStart() {
		return isFrontStart;
	}

	public void setIsFrontStart(String isFrontStart) {
		this.isFrontStart = isFrontStart;
	}

	public ArrayList<String> getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(ArrayList<String> statusMessage) {
		this.statusMessage = statusMessage;
	}

	
}
