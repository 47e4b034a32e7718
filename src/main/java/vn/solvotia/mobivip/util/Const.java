/*
 * Gathers the values that many screens share: the base addresses of the server's services, intent
 * extras and preference names, and the JSON keys the models read. Its URL builders join a base
 * address with a fixed path and the caller's values. Most put those values in "/key/value" path
 * segments, and a few put them in a query string. The helpers cover connectivity, string joining,
 * sharing, writing a text file, package lookup, QR bitmaps and server times. Everything is static,
 * and the time helpers chain: getPostTime and formatTime both read through getDate.
 */
package vn.solvotia.mobivip.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.solvotia.mobivip.R;

/**
 * The app's constants: the JSON keys the models read, request codes and extras, the URL builders
 * of the app's server, and small helpers.
 */
public class Const {
	/**
	 * Log tag for writeDataToFile's failure message.
	 */
	private static final String TAG = "Const";

	/**
	 * Base addresses of the services. Each builder appends a path that starts with a slash, so a
	 * base ending in a slash would give a double slash. Only API_PURCHASE_URL uses https.
	 */
	public static final String API_URL = "http://api.shop.example";
	public static final String API_USER_URL = "http://api.shop-gateway.example";
	public static final String API_LIKE_URL = "http://api.service.example";
	public static final String API_REPORT_URL = "http://api.reports.example";
	public static final String API_PURCHASE_URL = "https://api.voucherhub.example";
	public static final String API_PREBOOK_URL = "http://register.example";

	/* request codes, extras, preferences */
	public static final int GUIDE_REQUEST = 1001;
	/**
	 * Intent extra key whose values are the two strings that follow it.
	 */
	public static final String INTENT_FLASH_ACTION_NAME = "flash_action";
	public static final String INTENT_FLASH_ACTION_START = "start";
	public static final String INTENT_FLASH_ACTION_LOGIN = "login";
	public static final String PREFERENCE_NAME = "mobivip_preference";
	public static final String gallery = "gallery";
	public static final String album = "album";

	/* JSON keys */
	public static final String thumb = "thumb";
	public static final String resName = "name";
	public static final String intro = "intro";
	public static final String discount = "discount";
	public static final String isFrontStart = "is_front_start";
	public static final String isFrontEnd = "is_front_end";
	public static final String etype = "etype";
	public static final String price_max = "price_max";
	public static final String price_min = "price_min";
	public static final String product_id = "product_id";
	public static final String max_register = "max_register";
	public static final String registed_quanlity = "registed_quanlity";
	public static final String totalRegister = "total_register";
	/**
	 * Counts come under two spellings: camel case here and snake case below (total_comment,
	 * total_image, total_checkin). They are distinct keys, so a model must read the one its
	 * response carries.
	 */
	public static final String totalReview = "totalReview";
	public static final String totalImage = "totalImage";
	public static final String totalFavorite = "totalFavorite";
	public static final String totalLike = "totalLike";
	public static final String totalCheckin = "totalCheckin";
	public static final String totalRate = "total_rate";
	public static final String totalcomment = "total_comment";
	public static final String totalimage = "total_image";
	public static final String totalCheckIn = "total_checkin";
	public static final String userid = "user_id";
	public static final String avatar = "avatar";
	public static final String rate = "rate";
	public static final String average = "average";
	public static final String birthday = "birthday";
	public static final String school = "school";
	public static final String job = "job";
	public static final String film = "film";
	public static final String sport = "sport";
	public static final String music = "music";
	public static final String company = "company";
	public static final String story = "story";
	public static final String province = "province";
	public static final String district = "district";
	public static final String yahoo = "yahoo";
	public static final String facebook = "facebook";
	public static final String group_name = "group_name";
	public static final String sex = "sex";
	public static final String res_excellent = "excellent";
	public static final String res_good = "good";
	public static final String res_medium = "medium";
	public static final String res_bad = "bad";
	public static final String promotionTitle = "promo_name";
	public static final String promotionTypeID = "promo_type";
	public static final String promotionValue = "promo_config";
	/**
	 * Holds the same string as discount above, so both constants name the key "discount".
	 */
	public static final String promotionConfig_percent = "discount";
	public static final String promotionConfig_text = "text";
	public static final String promotionConfig_title = "textmore";

	/* URL builders */
	public static String getUserInfoURL(String userId) {
		// Ids go into the path as they are, without URL encoding, so a value holding "/" or a
		// space changes the path.
		return API_USER_URL + "/user/index/get-user-info/user_id/" + userId;
	}

	public static String getImageGroupListByUserId(String userId) {
		return API_URL + "/user/image/get-image-group/user_id/" + userId;
	}

	public static String getCommentUrl(int resId, int resType) {
		// For resId 12 and resType 3 the path ends in "/resource_id/12/resource_type/3".
		return API_URL + "/user/comment/get-comment/resource_id/" + resId + "/resource_type/" + resType;
	}

	public static String getCommentByUserUrl(String userId) {
		return API_URL + "/user/comment/get-comment-by-user/user_id/" + userId;
	}

	public static String getCommentImageListUrl(int commentId, int resId) {
		return API_URL + "/user/comment/get-comment-images/comment_id/" + commentId + "/resource_id/" + resId;
	}

	public static String getMerchantEstimate(int resId, int resType) {
		return API_URL + "/user/comment/get-estimate/resource_id/" + resId + "/resource_type/" + resType;
	}

	public static String getMerchantDetailsByIdURL(int resId) {
		return API_URL + "/product/service/get-merchant-detail/id/" + resId;
	}

	public static String getFavoriteListByUserURL(String userId) {
		return API_URL + "/user/favourite/get-list-by-user/user_id/" + userId;
	}

	public static String getLikeListByUserURL(String userId) {
		// Likes come from API_LIKE_URL, not API_URL, just as in getLikeList.
		return API_LIKE_URL + "/user/like/get-list-by-user/user_id/" + userId;
	}

	public static String getCheckInListByUserURL(String userId) {
		return API_URL + "/user/checkin/get-list-by-user/user_id/" + userId;
	}

	public static String getStandByVoucherCodeListByUserURL(String userId) {
		return API_URL + "/user/voucher-code/get-standby-list/user_id/" + userId;
	}

	public static String getMerchantAlbum(int resId, int type) {
		return API_URL + "/product/service/get-album/resource_id/" + resId + "/type/" + type;
	}

	public static String getEventAlbum(int eventId, int type) {
		return API_URL + "/product/service/get-event-album/event_id/" + eventId + "/type/" + type;
	}

	/** Ends in a query string: callers append "&page=N". */
	public static String getMerchantAlbumFromMember(String resId, String type) {
		// resId and type go into the query without encoding.
		return API_URL + "/product/service/get-member-album/?resource_id=" + resId + "&type=" + type;
	}

	public static String getUserImagesByMerchantIdURL(String userId, String resId) {
		return API_URL + "/user/image/get-user-images/user_id/" + userId + "/resource_id/" + resId;
	}

	public static String getFavoriteList(int resId, int resType) {
		return API_URL + "/user/favourite/get-user-list/resource_id/" + resId + "/resource_type/" + resType;
	}

	public static String getLikeList(int resId, int resType) {
		return API_LIKE_URL + "/user/like/get-user-list/resource_id/" + resId + "/resource_type/" + resType;
	}

	public static String getBuyList(int resId, int resType) {
		return API_URL + "/user/checkin/get-user-list/resource_id/" + resId + "/resource_type/" + resType;
	}

	public static String getPrebookList() {
		return API_PREBOOK_URL + "/prebook/index/get-list-result";
	}

	public static String getPrebookList(String cardList) {
		// Appends cardList, unencoded, as one more path segment after the plain list path.
		return getPrebookList() + "/cards/" + cardList;
	}

	public static String getDiscountProducts(int resId, int resType, String code) {
		return API_PURCHASE_URL + "/product/service/get-discount-products/resource_id/" + resId
				+ "/resource_type/" + resType + "/code/" + code;
	}

	public static String getUrlPurchaseViewLeaflet() {
		// Ends in a slash, unlike the other builders.
		return API_PURCHASE_URL + "/product/service/purchase-view-leaflet/";
	}

	public static String getMerchantReportURL(int reportId, int resId, int resType, String comment) {
		// Stays empty if UTF-8 encoding is refused, and the comment is then sent blank.
		String encoded = "";
		try {
			// Only the free text is encoded: a space becomes "+" and "&" becomes "%26", so the
			// text cannot split the query.
			encoded = URLEncoder.encode(comment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return API_REPORT_URL + "/product/service/post-report/?report_id=" + reportId + "&resource_id=" + resId
				+ "&resource_type=" + resType + "&comment=" + encoded;
	}

	/* helpers */
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which reads as offline; a network that is still connecting
		// also counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String implode(String glue, String[] items) {
		StringBuilder sb = new StringBuilder();
		// Glue goes only between items: "," with a, b and c gives "a,b,c". An empty array gives
		// "", and a single item gives that item alone.
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(glue);
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/** Two digits: 5 gives "05". */
	public static String timeZeroFormat(int value) {
		// Values of 10 and over come back unchanged: 12 gives "12" and 123 gives "123".
		return value < 10 ? "0" + value : "" + value;
	}

	public static void shareAction(Context context, String chooserTitle, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser is always shown, even when only one app can take the intent.
		context.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	public static void writeDataToFile(String data, String filePath) {
		try {
			File file = new File(filePath);
			// mkdirs creates any missing folders. A path with no parent folder throws here, and
			// like any write failure it is only logged.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				// The finally block closes the stream even when the write fails.
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "writeDataToFile: " + e.getMessage());
		}
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// Throws NameNotFoundException for a package that is not installed; the flag only adds
			// activities to the returned info.
			GlobalApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Bitmap createQRCode(String text) {
		int size = 500;
		// RGB_565 has no alpha channel, which is enough for black and white.
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		try {
			// The writer scales the code to size by size pixels. On a WriterException the bitmap
			// is returned with no modules drawn.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					// Each set module becomes black and each clear one white, which takes 250,000
					// setPixel calls for a 500-pixel square.
					bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/** Parses a date in the given pattern; throws on a bad value. */
	public static Calendar formatDate(String date, String pattern) throws ParseException {
		Calendar c = Calendar.getInstance();
		// Locale.US keeps digits and month names independent of the device language. The Calendar
		// uses the default time zone.
		c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
		return c;
	}

	/** A server time "yyyy-MM-dd HH:mm:ss"; now when it doesn't parse, never null. */
	public static Date getDate(String time) {
		try {
			// Any failure, including a null or a wrongly formatted time, falls back to the current
			// time, so callers never get null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (Exception e) {
			return new Date();
		}
	}

	/** How long ago a server time was: minutes, hours or days; the date itself after a week. */
	public static String getPostTime(Context context, String time) {
		// Counts whole minutes, truncated: 90 seconds ago gives 1.
		long minutes = (System.currentTimeMillis() - getDate(time).getTime()) / 60000;
		if (minutes < 60)
			return context.getString(R.string.text_post_time_minute, Math.max(minutes, 1));
		if (minutes < 24 * 60)
			return context.getString(R.string.text_post_time_hour, minutes / 60);
		if (minutes < 7 * 24 * 60)
			return context.getString(R.string.text_post_time_day, minutes / (24 * 60));
		return formatTime(context, time);
	}

	/** A server time "yyyy-MM-dd HH:mm:ss" as "HH:mm dd/MM/yyyy". */
	public static String formatTime(Context context, String time) {
		// A time that does not parse shows the current time, through getDate's fallback.
		return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(getDate(time));
	}
}
