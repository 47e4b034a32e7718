/*
 * Reads a server reply's error_code and error_description; absent keys give 0 and "", so a reply
 * with no error_code reads as code 0.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The error code and description of a server reply. */
public class Response {
	private int errorCode;
	private String errorDescription;

	public static Response getResponse(JSONObject responseObject) throws JSONException {
		Response response = new Response();
		response.errorCode = responseObject.optInt("error_code");
		response.errorDescription = responseObject.optString("error_description");
		return response;
	}
}
