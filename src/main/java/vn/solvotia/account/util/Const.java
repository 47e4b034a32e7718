/*
 * Shared constants for the account client. They cover server endpoint URLs built on one base
 * address, JSON field names for errors and user data, and request codes for activity results.
 */
package vn.solvotia.account.util;

public class Const {
	public static final String APPLICATION_URL = "https://accounts.example";
	public static final String SIGNIN_URL = APPLICATION_URL
			+ "/user/oauth/mobile-signin/";
	public static final String SIGNUP_URL = APPLICATION_URL
			+ "/user/oauth/mobile-signup/";
	public static final String SIGNOUT_URL = APPLICATION_URL + "/user/index/logout/";
	public static final String SOCIAL_LOGIN = APPLICATION_URL + "/user/oauth/social-login/";
	/**
	 * Same path as SIGNIN_URL.
	 */
	public static final String CHECK_AUTH_CODE_URL = APPLICATION_URL
			+ "/user/oauth/mobile-signin/";

	/**
	 * These add a provider query to the social-login path; SOCIAL_LOGIN uses the bare path with a
	 * trailing slash.
	 */
	public static final String THIRDPARTY_FACEBOOK_LOGIN = APPLICATION_URL
			+ "/user/oauth/social-login?type=facebook";
	public static final String THIRDPARTY_GOOGLE_LOGIN = APPLICATION_URL
			+ "/user/oauth/social-login?type=google";
	public static final String THIRDPARTY_YAHOO_LOGIN = APPLICATION_URL
			+ "/user/oauth/social-login?type=yahoo";
	
	/**
	 * Read by ErrorDescription(JSONObject) to pull the error code and text from a server reply.
	 */
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_CODE_DESCRIPTION = "error_description";
	
	public static String token = "sid";
	public static final String id = "user_id";
	public static String group_id = "group_id";
	public static String group_name = "group_name";
	public static final String name = "full_name";
	public static String cover = "cover";
	public static String avatar = "avatar";
	public static String email = "email";
	
	public static final int REQ_LOGIN = 1;
	public static final int REQ_SIGNUP = 2;
	/**
	 * REQ_FB and REG_THIRDPARTY are both 3.
	 */
	public static final int REQ_FB = 3;
	public static final int REQ_GP = 4;

	public static final String EXTRA_PROVIDER = "extra_provider";
	/**
	 * Same value as REQ_GP, so a result handler cannot tell the two apart by request code alone.
	 */
	public static final int REQUEST_AUTHORIZATION = 4;
	
	public static final int REG_THIRDPARTY = 3;
}
