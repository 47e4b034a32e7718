/*
 * Builds EventItem objects from event JSON sent by the server, and carries some of their fields
 * across Android Parcels. getEventArray walks the "event_list" array and getEventDetail unwraps
 * "event_detail". Both pass each JSON object to getEvent, which copies every present, non-null key
 * into its field through setters or direct assignment, and leaves absent keys at their defaults.
 * Nested data is built by factory methods of other model classes: addresses grouped by province,
 * voucher codes, phone colours, RAM options, product models, share data and a Promotion.
 * writeToParcel and CREATOR must handle the same fields in the same order.
 */
package vn.solvotia.mobivip.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.util.Const;

/**
 * Extends MerchantItem, which supplies the isBtnGetCode, isBtnGetApp and urlGetApp members that
 * getEvent and the parcel code use but this class does not declare. Most flags here are ints that
 * hold whatever number the server sent, with 0 when the key is missing.
 */
public class EventItem extends MerchantItem implements Parcelable {
	static String TAG = "EventItem";
	/**
	 * Starts at 0 and is filled from the "is_mbs_trian" key, so an event without that key reads as
	 * 0.
	 */
	int isMbsGrateful = 0;
	int id;
	private int max_register;/*max user register thanh cong*/
	private int etype;
	private int registed_quanlity;
	int product_id;
	private int totalRate;
	String image; 
	String name; 
	String address; 
	String title;
	/** Title header*/  
	String dealName;  
	String intro;
	String content;
	String phone;
	/**
	 * Stays false unless the JSON carries a non-null "is_can_register".
	 */
	boolean isCanRegister;/*check còn có được đăng ký tiếp hay ko*/
	String registerCause;/*message báo lỗi nếu không đăng ký đươc nữa*/
	int type;
	private int max_price;
	private int min_price;
	MoreFieldItem moreField;
	/**
	 * Public and assigned on every getEvent call, so each parsed event has one; it is not written
	 * to a Parcel, so an item rebuilt by CREATOR keeps null here.
	 */
	public Promotion mPromotion;
	/**
	 * Assigned directly in getEvent from ResAddressItem.getAddressList rather than through the
	 * setter.
	 */
	private ArrayList<ResAddressItem> resAddressList;
	private Restaurant.VoucherCode voucherCode;
	ArrayList<Restaurant.VoucherCode> voucherCodeList;
	/**
	 * Both times are read with getLong and stay 0 when their key is absent; neither survives a
	 * Parcel round trip.
	 */
	long currentTime = 0;
	long eventStartTime = 0;
	/**
	 * Filled from the "total_used" key, stored unchanged.
	 */
	int totalDeviceLeft;
	String slug;
	String isFrontEnd;
	String isFrontStart;
	int totalComment;
	int totalImage;
	int totalFavorite;
	int totalLike;
	int totalBuy;
	int totalRegister;
	int isCountOrSum;
	String wifiPass;
	int isShowCounter;
	int isNote;
	String noteText;
	int isAmount;
	int isFromRequire;
	int isAddressGroup;
	/**
	 * Keyed by each group's province name; groups that lack "province_name" all share one default
	 * key, so a later one replaces an earlier one.
	 */
	HashMap<String, ArrayList<ResAddressItem>> provinceGroupList;
	String callCenter;
	ArrayList<PhoneColorItem> colorList;
	ArrayList<PhoneRamItem> ramList;
	ArrayList<ResAddressItem> showroomList;
	int isMbsPhoneColor;
	int isMbsPhoneRam;
	int ram2gbId;
	int isAllowShare;
	int isExpandDescription;
	ArrayList<MbsZumboPhoneModel> mbsZumboPhoneModels;
	SharingObject shareObject;
	public ArrayList<MbsZumboPhoneModel> getMbsZumboPhoneModels() {
		return mbsZumboPhoneModels;
	}
	public void setMbsZumboPhoneModels(
			ArrayList<MbsZumboPhoneModel> mbsZumboPhoneModels) {
		this.mbsZumboPhoneModels = mbsZumboPhoneModels;
	}
 
	public String getDealName() {
		return dealName;
	}
	public void setDealName(String dealName) {
		this.dealName = dealName;
	}
	public SharingObject getShareObject() {
		return shareObject;
	}
	public void setShareObject(SharingObject shareObject) {
		this.shareObject = shareObject;
	}
	public int getIsExpandDescription() {
		return isExpandDescription;
	}
	public void setIsExpandDescription(int isExpandDescription) {
		this.isExpandDescription = isExpandDescription;
	}
	public int getIsAllowShare() {
		return isAllowShare;
	}
	public void setIsAllowShare(int isAllowShare) {
		this.isAllowShare = isAllowShare;
	}
	public int getRam2gbId() {
		return ram2gbId;
	}
	public void setRam2gbId(int ram2gbId) {
		this.ram2gbId = ram2gbId;
	}
	public int getIsMbsPhoneRam() {
		return isMbsPhoneRam;
	}
	public void setIsMbsPhoneRam(int isMbsPhoneRam) {
		this.isMbsPhoneRam = isMbsPhoneRam;
	}
	public int getIsMbsPhoneColor() {
		return isMbsPhoneColor;
	}
	public void setIsMbsPhoneColor(int isMbsPhoneColor) {
		this.isMbsPhoneColor = isMbsPhoneColor;
	}
	public ArrayList<ResAddressItem> getShowroomList() {
		return showroomList;
	}
	public void setShowroomList(ArrayList<ResAddressItem> showroomList) {
		this.showroomList = showroomList;
	}
	public ArrayList<PhoneRamItem> getRamList() {
		return ramList;
	}
	public void setRamList(ArrayList<PhoneRamItem> ramList) {
		this.ramList = ramList;
	}
	public ArrayList<PhoneColorItem> getColorList() {
		return colorList;
	}
	public void setColorList(ArrayList<PhoneColorItem> colorList) {
		this.colorList = colorList;
	}
	public String getRegisterCause() {
		return registerCause;
	}
	public void setRegisterCause(String registerCause) {
		this.registerCause = registerCause;
	}
	/**
	 * Getter for the isCanRegister field; the setter pairs with it as setCanRegister.
	 */
	public boolean isCanRegister() {
		return isCanRegister;
	}
	public void setCanRegister(boolean isCanRegister) {
		this.isCanRegister = isCanRegister;
	}
	public int getIsFromRequire() {
		return isFromRequire;
	}
	public void setIsFromRequire(int isFromRequire) {
		this.isFromRequire = isFromRequire;
	}
	public int getIsAmount() {
		return isAmount;
	}
	public void setIsAmount(int isAmount) {
		this.isAmount = isAmount;
	}
	public String getNoteText() {
		return noteText;
	}
	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}
	public int getIsNote() {
		return isNote;
	}
	public void setIsNote(int isNote) {
		this.isNote = isNote;
	}
	public int getIsShowCounter() {
		return isShowCounter;
	}
	public void setIsShowCounter(int isShowCounter) {
		this.isShowCounter = isShowCounter;
	}
	public String getWifiPass() {
		return wifiPass;
	}
	public void setWifiPass(String wifiPass) {
		this.wifiPass = wifiPass;
	}
	public int getIsAddressGroup() {
		return isAddressGroup;
	}
	public void setIsAddressGroup(int isAddressGroup) {
		this.isAddressGroup = isAddressGroup;
	}
	public HashMap<String, ArrayList<ResAddressItem>> getProvinceGroupList() {
		return provinceGroupList;
	}
	public void setProvinceGroupList(
			HashMap<String, ArrayList<ResAddressItem>> provinceGroupList) {
		this.provinceGroupList = provinceGroupList;
	}
	public int getIsCountOrSum() {
		return isCountOrSum;
	}
	public void setIsCountOrSum(int isCountOrSum) {
		this.isCountOrSum = isCountOrSum;
	}
	public void setEtype(int etype) {
		this.etype = etype;
	}
	public int getEtype() {
		return etype;
	}
	/**
	 * Setter and getter keep the field's spelling registed_quanlity, filled by getEvent from
	 * Const.registed_quanlity.
	 */
	public void setRegistedQuanlity(int registed_quanlity) {
		this.registed_quanlity = registed_quanlity;
	}
	public int getRegistedQuanlity() {
		return registed_quanlity;
	}
	public int getMaxRegister() {
		return max_register;
	}
	public void setMaxRegister(int max_register) {
		this.max_register = max_register;
	}
	public void setProductId(int product_id) {
		this.product_id = product_id;
	}
	public int getProductId() {
		return product_id;
	}
	public void setTotalRate(int totalRate) {
		this.totalRate = totalRate;
	}
	public int getTotalRate() {
		return totalRate;
	}
	public int getMaxPrice() {
		return max_price;
	}
	public int getMinPrice() {
		return min_price;
	}
	public void setMaxPrice(int max_price) {
		this.max_price = max_price;
	}
	public void setMinPrice(int min_price) {
		this.min_price = min_price;
	}
	public String getIsFrontStart() {
		return isFrontStart;
	}
	public void setIsFrontStart(String isFrontStart) {
		this.isFrontStart = isFrontStart;
	}
	public String getIsFrontEnd() {
		return isFrontEnd;
	}
	public void setIsFrontEnd(String isFrontEnd) {
		this.isFrontEnd = isFrontEnd;
	}
	public int getTotalComment() {
		return totalComment;
	}
	public void setTotalComment(int totalComment) {
		this.totalComment = totalComment;
	}
	public int getTotalImage() {
		return totalImage;
	}
	public void setTotalImage(int totalImage) {
		this.totalImage = totalImage;
	}
	public int getTotalFavorite() {
		return totalFavorite;
	}
	public void setTotalFavorite(int totalFavorite) {
		this.totalFavorite = totalFavorite;
	}
	public int getTotalLike() {
		return totalLike;
	}
	public void setTotalLike(int totalLike) {
		this.totalLike = totalLike;
	}
	public int getTotalBuy() {
		return totalBuy;
	}
	public void setTotalBuy(int totalBuy) {
		this.totalBuy = totalBuy;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTotalRegister() {
		return totalRegister;
	}
	public void setTotalRegister(int totalRegister) {
		this.totalRegister = totalRegister;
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
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public MoreFieldItem getMoreField() {
		return moreField;
	}
	public void setMoreField(MoreFieldItem moreField) {
		this.moreField = moreField;
	}
	 
	/**
	 * Returns the same static CREATOR that Android uses to rebuild instances from a Parcel.
	 */
	public static Creator<EventItem> getCreator() {
		return CREATOR;
	} 
	public ArrayList<ResAddressItem> getResAddressList() {
		return resAddressList;
	}
	public void setResAddressList(ArrayList<ResAddressItem> resAddressList) {
		this.resAddressList = resAddressList;
	} 
	public Restaurant.VoucherCode getVoucherCode() {
		return voucherCode;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	public void setVoucherCode(Restaurant.VoucherCode voucherCode) {
		this.voucherCode = voucherCode;
	}
	/**
	 * Holds the server's "current_time" value, or 0 when the response had none.
	 */
	public long getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
	public long getEventStartTime() {
		return eventStartTime;
	}
	public void setEventStartTime(long eventStartTime) {
		this.eventStartTime = eventStartTime;
	}
	public int getIsMbsGrateful() {
		return isMbsGrateful;
	}
	public void setIsMbsGrateful(int isMbsGrateful) {
		this.isMbsGrateful = isMbsGrateful;
	}
	public ArrayList<Restaurant.VoucherCode> getVoucherCodeList() {
		return voucherCodeList;
	}
	public void setVoucherCodeList(
			ArrayList<Restaurant.VoucherCode> voucherCodeList) {
		this.voucherCodeList = voucherCodeList;
	}
	public String getSlug() {
		return slug;
	}
	public void setSlug(String slug) {
		this.slug = slug;
	}
	public int getTotalDeviceLeft() {
		return totalDeviceLeft;
	}
	public void setTotalDeviceLeft(int totalDeviceLeft) {
		this.totalDeviceLeft = totalDeviceLeft;
	}
	public String getCallCenter() {
		return callCenter;
	}
	public void setCallCenter(String callCenter) {
		this.callCenter = callCenter;
	} 
	/**
	 * Returns an empty list, never null, when "event_list" is missing or JSON null. Items keep the
	 * array's order. An element that is not a JSON object makes getJSONObject throw JSONException,
	 * and no partial list is returned.
	 */
	public static ArrayList<EventItem> getEventArray(JSONObject paramJsonObject)
			throws JSONException {
		ArrayList<EventItem> events = new ArrayList<>();
		if (paramJsonObject.isNull("event_list") == false) {
			JSONArray eventArray = paramJsonObject.getJSONArray("event_list");
			if (eventArray != null) {
				for (int i = 0; i < eventArray.length(); i++) {
					JSONObject eventObject = eventArray.getJSONObject(i);
					EventItem event = getEvent(eventObject);
					events.add(event);
				}
			}
		} 
		return events;
	}

	/**
	 * Returns null when "event_detail" is absent. Unlike the isNull checks elsewhere, has() is
	 * true for a key holding JSON null, and getJSONObject then throws JSONException.
	 */
	public static EventItem getEventDetail(JSONObject paramObject)throws JSONException {
		EventItem event = new EventItem();
		if (paramObject.has("event_detail") == true) {
			event = getEvent(paramObject.getJSONObject("event_detail"));
		}else{
			event = null;
		}
		return event;
	} 
	/**
	 * Parses one event object. Each key is tested with isNull, which in org.json is true for both
	 * a missing key and JSON null, so either case leaves the field at its default. A present value
	 * of the wrong type makes getInt, getLong or getBoolean throw JSONException, and the whole
	 * parse is abandoned. Keys come partly from string literals and partly from Const.
	 */
	private static EventItem getEvent(JSONObject eventObject)
			throws JSONException {
		EventItem event = new EventItem();
		if (eventObject.isNull("is_mbs_trian") == false)
			event.setIsMbsGrateful(eventObject.getInt("is_mbs_trian"));

		if (eventObject.isNull("is_count_or_sum") == false)
			event.setIsCountOrSum(eventObject.getInt("is_count_or_sum"));

		if (eventObject.isNull("id") == false) {
			event.setId(eventObject.getInt("id"));
		}
		if (eventObject.isNull(Const.thumb) == false) {
		}
		if (eventObject.isNull("image") == false) {
			event.setImage(eventObject.getString("image"));
		}
		// The value under Const.resName becomes the event name.
		if (eventObject.isNull(Const.resName) == false) {
			event.setName(eventObject.getString(Const.resName));
		} 
		// The front-start and front-end values are kept as raw strings and are not parsed here.
		if (eventObject.isNull(Const.isFrontStart) == false) {
			event.setIsFrontStart(eventObject.getString(Const.isFrontStart));
		} 
		if (eventObject.isNull(Const.isFrontEnd) == false) {
			event.setIsFrontEnd(eventObject.getString(Const.isFrontEnd));
		} 
		if (eventObject.isNull(Const.discount) == false) {
		}
		if (eventObject.isNull("address") == false) {
			event.setAddress(eventObject.getString("address"));
		}
		if (eventObject.isNull("title") == false) {
			event.setTitle(eventObject.getString("title"));
		}
		if (eventObject.isNull(Const.intro) == false) {
			event.setIntro(eventObject.getString(Const.intro));
		}
		if (eventObject.isNull("content") == false) {
			event.setContent(eventObject.getString("content"));
		}
		if (eventObject.isNull(Const.totalRegister) == false) {
			event.setTotalRegister(eventObject.getInt(Const.totalRegister));
		}
		if (eventObject.isNull(Const.etype) == false) {
			event.setEtype(eventObject.getInt(Const.etype));
		}
		/*total comment*/
		if (eventObject.isNull(Const.totalReview) == false) {
			// Const.totalReview supplies the comment count.
			event.setTotalComment(eventObject.getInt(Const.totalReview));
		}
		if (eventObject.has(Const.totalImage)) {
			/* total image*/
			if (eventObject.isNull(Const.totalImage) == false) {
				event.setTotalImage(eventObject.getInt(Const.totalImage));
			}
		}
		if (eventObject.isNull(Const.totalFavorite) == false) {
			event.setTotalFavorite(eventObject.getInt(Const.totalFavorite));
		}
		if (eventObject.isNull(Const.totalLike) == false) {
			event.setTotalLike(eventObject.getInt(Const.totalLike));
		}
		// The count under Const.totalCheckin is stored as totalBuy.
		if (eventObject.isNull(Const.totalCheckin) == false) {
			event.setTotalBuy(eventObject.getInt(Const.totalCheckin));
		}
		// Both prices are stored independently, so nothing here enforces min <= max.
		if (eventObject.isNull(Const.price_max) == false) {
			event.setMaxPrice(eventObject.getInt(Const.price_max));
		}
		if (eventObject.isNull(Const.price_min) == false) {
			event.setMinPrice(eventObject.getInt(Const.price_min));
		}
		if (eventObject.isNull(Const.totalRate) == false) {
			event.setTotalRate(eventObject.getInt(Const.totalRate));
		}
		if (eventObject.isNull("phone") == false) {
			event.setPhone(eventObject.getString("phone"));
		}
		if (eventObject.isNull("call_center") == false) {
			event.setCallCenter(eventObject.getString("call_center"));
		}
		if (eventObject.isNull("wifi_password") == false) {
			event.setWifiPass(eventObject.getString("wifi_password"));
		}
		if (eventObject.isNull("is_show_counter") == false) {
			event.setIsShowCounter(eventObject.getInt("is_show_counter"));
		}
		if (eventObject.isNull("is_note") == false) {
			event.setIsNote(eventObject.getInt("is_note"));
		}
		if (eventObject.isNull("is_amount") == false) {
			event.setIsAmount(eventObject.getInt("is_amount"));
		}
		if (eventObject.isNull("is_form_required") == false) {
			event.setIsFromRequire(eventObject.getInt("is_form_required"));
		}
		if (eventObject.isNull("is_can_register") == false) {
			// org.json getBoolean accepts a JSON boolean or the strings "true"/"false" ignoring
			// case; any other value throws.
			event.setCanRegister(eventObject.getBoolean("is_can_register"));
		}
		if (eventObject.isNull("is_can_register_cause") == false) {
			// The cause text is stored whether or not registration is allowed.
			event.setRegisterCause(eventObject.getString("is_can_register_cause"));
		}
		if (eventObject.isNull("note_text") == false) {
			event.setNoteText(eventObject.getString("note_text"));
		}
		if (eventObject.isNull(Const.product_id) == false) {
			event.setProductId(eventObject.getInt(Const.product_id));
		}
		if (eventObject.isNull(Const.max_register) == false) {
			event.setMaxRegister(eventObject.getInt(Const.max_register));
		}
		if (eventObject.isNull(Const.registed_quanlity) == false) {
			event.setRegistedQuanlity(eventObject.getInt(Const.registed_quanlity));
		}
		// The gate tests "addresslist", but the whole event object is passed to getAddressList.
		// The list-showroom branch below passes the array itself instead.
		if (eventObject.isNull("addresslist") == false) {
			ArrayList<ResAddressItem> addressList = ResAddressItem
					.getAddressList(eventObject);
			event.resAddressList = addressList;
		}
		if (eventObject.isNull("is_address_group") == false) {
			event.setIsAddressGroup(eventObject.getInt("is_address_group"));
		}
		// Builds a map from province name to its address list. A group without "addresslist" maps
		// to null, and duplicate names keep only the last list because put overwrites.
		if (eventObject.isNull("province_group") == false) {
			HashMap<String, ArrayList<ResAddressItem>> provinceGroup = new HashMap<>();
			JSONArray provinceGroupArr = eventObject
					.getJSONArray("province_group");
			for (int i = 0; i < provinceGroupArr.length(); i++) {
				JSONObject provinceObj = provinceGroupArr
						.getJSONObject(i);
				String provinceName = "";
				ArrayList<ResAddressItem> addressList = null;
				if (provinceObj.isNull("province_name") == false) {
					provinceName = provinceObj.getString("province_name");
				}
				if (provinceObj.isNull("addresslist") == false) {
					addressList = ResAddressItem
							.getAddressList(provinceObj);
				}
				provinceGroup.put(provinceName, addressList);
			}

			event.setProvinceGroupList(provinceGroup);
		}
		if (eventObject.isNull("code") == false) {
			JSONObject codeObj = eventObject.getJSONObject("code");
			// A single voucher from the "code" object, assigned straight to the field and separate
			// from voucher_code_list.
			event.voucherCode = Restaurant.VoucherCode.getVoucherCode(codeObj);
		}
		if (eventObject.isNull("current_time") == false) {
			event.setCurrentTime(eventObject.getLong("current_time"));
		}
		if (eventObject.isNull("event_start_time") == false) {
			event.setEventStartTime(eventObject.getLong("event_start_time"));
		}
		if (eventObject.isNull("slug") == false) {
			event.setSlug(eventObject.getString("slug"));
		}
		if (eventObject.isNull("total_used") == false) {
			event.setTotalDeviceLeft(eventObject.getInt("total_used"));
		}
		if (eventObject.isNull("more_field") == false) {
			JSONObject moreFieldObj = eventObject.getJSONObject("more_field");
			MoreFieldItem moreField = MoreFieldItem
					.getMoreFieldItem(moreFieldObj);
			event.setMoreField(moreField);
		}
		// Each array element must be a JSON object. An empty array still yields an empty list
		// rather than null, in server order.
		if (eventObject.isNull("voucher_code_list") == false) {
			JSONArray qrCodeArrObj = eventObject.getJSONArray("voucher_code_list");
			ArrayList<Restaurant.VoucherCode> qrCodeList = new ArrayList<Restaurant.VoucherCode>();
			for (int i = 0; i < qrCodeArrObj.length(); i++) {
				Restaurant.VoucherCode code = Restaurant.VoucherCode
						.getVoucherCode(qrCodeArrObj.getJSONObject(i));
				qrCodeList.add(code);
			}
			event.setVoucherCodeList(qrCodeList);
		}
		/*isButton get Code*/
		if(eventObject.isNull("is_button_get_code") == false){
			// The get-code, get-app and app URL values use setters inherited from MerchantItem.
			event.setIsBtnGetCode(eventObject.getInt("is_button_get_code"));
		}
		/*is button get App*/
		if(eventObject.isNull("is_button_get_app") == false){
			event.setIsBtnGetApp(eventObject.getInt("is_button_get_app"));
		}
		/*event app url link*/
		if(eventObject.isNull("url_get_app") == false){
			event.setUrlGetApp(eventObject.getString("url_get_app"));
		}
		
		// These keys contain hyphens, so they are written as literals; each array goes to its own
		// factory.
		if(eventObject.isNull("list-color") == false){
			JSONArray colorJsonArray = eventObject.getJSONArray("list-color");
			event.setColorList(PhoneColorItem.getColorList(colorJsonArray));
		}
		if(eventObject.isNull("list-ram") == false){
			JSONArray ramJsonArray = eventObject.getJSONArray("list-ram");
			event.setRamList(PhoneRamItem.getRamList(ramJsonArray));
		}
		if(eventObject.isNull("list-showroom") == false){
			event.setShowroomList(ResAddressItem.getAddressList(eventObject.getJSONArray("list-showroom")));
		}
		if(eventObject.isNull("is_mbsloveweek_color") == false){
			event.setIsMbsPhoneColor(eventObject.getInt("is_mbsloveweek_color"));
		}
		if(eventObject.isNull("is_mbs_phone_ram") == false){
			event.setIsMbsPhoneRam(eventObject.getInt("is_mbs_phone_ram"));
		}
		// An int id read from "ram-2G-id".
		if(eventObject.isNull("ram-2G-id") == false){
			event.setRam2gbId(eventObject.getInt("ram-2G-id"));
		}
		if(eventObject.isNull("list-product") == false){
			event.setMbsZumboPhoneModels(MbsZumboPhoneModel.getMbsZumboPhoneModel(eventObject.getJSONArray("list-product")));
		}
		/*allow share*/
		if(eventObject.isNull("is_allow_share") == false){
			// The share payload is parsed only when is_allow_share is exactly 1. Any other value,
			// or a missing "event_share", leaves shareObject null.
			event.setIsAllowShare(eventObject.getInt("is_allow_share"));
			if(event.getIsAllowShare() == 1){
				/*event_share*/
				if(eventObject.isNull("event_share") == false){
					JSONObject shareObject = eventObject.getJSONObject("event_share");
					event.setShareObject(SharingObject.getShareObject(shareObject));
				}
			}
		}
		/*message expand description*/
		if(eventObject.isNull("is_expand_description") == false){
			event.setIsExpandDescription(eventObject.getInt("is_expand_description"));
		}
		/*tab bar title*/
		if(eventObject.isNull("image_tab_title") == false){
			// The tab title from "image_tab_title" is stored as dealName.
			event.setDealName(eventObject.getString("image_tab_title"));
		}
		/* promotion check and set status*/
		event.mPromotion = new Promotion(eventObject);
		return event;
	}


	@Override
	public int describeContents() { 
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) { 
		dest.writeInt(isMbsGrateful);
		dest.writeInt(id);
		dest.writeInt(totalRegister);
		// Parcel.writeString accepts null, and readString returns it as null, so missing strings
		// survive the round trip.
		dest.writeString(image);
		dest.writeString(title);
		dest.writeString(intro);
		dest.writeString(content);
		dest.writeString(isFrontEnd);
		dest.writeString(isFrontStart);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(type);
		dest.writeInt(totalComment);
		dest.writeInt(totalImage);
		dest.writeInt(totalFavorite);
		dest.writeInt(totalLike);
		dest.writeInt(totalBuy);
		dest.writeInt(max_price);
		dest.writeInt(min_price);
		dest.writeInt(product_id);
		dest.writeString(slug);
		dest.writeInt(isCountOrSum);
		dest.writeInt(isShowCounter);
		dest.writeString(callCenter);
		dest.writeInt(isNote);
		dest.writeString(noteText);
		dest.writeInt(isAmount);
		dest.writeInt(isFromRequire);
		// Inherited MerchantItem fields are written in the middle of the sequence and must stay in
		// step with the reader.
		dest.writeInt(isBtnGetCode);
		dest.writeInt(isBtnGetApp);
		dest.writeString(urlGetApp);
		dest.writeInt(isMbsPhoneColor);
		dest.writeInt(isMbsPhoneRam);
		dest.writeInt(ram2gbId);
		dest.writeInt(isAllowShare);
		dest.writeInt(isExpandDescription);
		dest.writeString(dealName);
	}
	/**
	 * Android locates this through the public static field named CREATOR when unparcelling.
	 */
	public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {

		@Override
		public EventItem[] newArray(int size) { 
			// The array slots start as null; Android fills them.
			return new EventItem[size];
		}

		@Override
		public EventItem createFromParcel(Parcel source) {
			// A fresh EventItem, so any field not read below keeps its initial value: 0 for ints,
			// false for isCanRegister, null for references.
			EventItem eventItem = new EventItem();
			eventItem.isMbsGrateful = source.readInt();
			eventItem.id = source.readInt();
			eventItem.totalRegister = source.readInt();
			eventItem.image = source.readString();
			eventItem.title = source.readString();
			eventItem.intro = source.readString();
			eventItem.content = source.readString();
			eventItem.isFrontEnd = source.readString();
			eventItem.isFrontStart = source.readString();
			eventItem.name = source.readString();
			eventItem.address = source.readString();
			eventItem.type = source.readInt();
			eventItem.totalComment = source.readInt();
			eventItem.totalImage = source.readInt();
			eventItem.totalFavorite = source.readInt();
			eventItem.totalLike = source.readInt();
			eventItem.totalBuy = source.readInt();
			eventItem.max_price = source.readInt();
			eventItem.min_price = source.readInt();
			eventItem.product_id = source.readInt();
			eventItem.slug = source.readString();
			eventItem.isCountOrSum = source.readInt();
			eventItem.isShowCounter = source.readInt();
			eventItem.callCenter = source.readString();
			eventItem.isNote = source.readInt();
			eventItem.noteText = source.readString();
			eventItem.isAmount = source.readInt();
			eventItem.isFromRequire = source.readInt();
			// Reads the inherited fields at the same point where writeToParcel wrote them.
			eventItem.isBtnGetCode = source.readInt();
			eventItem.isBtnGetApp = source.readInt();
			eventItem.urlGetApp = source.readString();
			eventItem.isMbsPhoneColor = source.readInt();
			eventItem.isMbsPhoneRam = source.readInt();
			eventItem.ram2gbId = source.readInt();
			eventItem.isAllowShare = source.readInt();
			eventItem.isExpandDescription = source.readInt();
			// dealName is the last value written, so it is read last.
			eventItem.dealName = source.readString();
			return eventItem;
		} 
	}; 
}
