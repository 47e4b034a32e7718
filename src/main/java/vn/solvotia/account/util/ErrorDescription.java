/*
 * Checked exception that carries a numeric error code next to its message. It can be built from a
 * code and text, from text alone, or from a server JSON error object. The code stays 0 when it is
 * not supplied.
 */
package vn.solvotia.account.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDescription extends Exception{

	private static final long serialVersionUID = 4488420496860504650L;

	int errorCode;
	public ErrorDescription(int code, String desc) {
		super(desc);
		this.errorCode = code;
	}

	public String getDescription(){
		return super.getMessage();
	}
	public int getErrorCode(){
		return this.errorCode;
	}
	public ErrorDescription(String message) {
		super(message);
	}
	/**
	 * getString throws JSONException if error_description is missing, but error_code is optional:
	 * when it is absent or null, errorCode stays 0.
	 */
	public ErrorDescription(JSONObject err) throws JSONException{
		super(err.getString(Const.ERROR_CODE_DESCRIPTION));
		if(!err.isNull(Const.ERROR_CODE)){
			this.errorCode = err.getInt(Const.ERROR_CODE);
		}
	}
	
	@Override
	public String toString(){
		return "ErrorDescription:"+this.errorCode+" desc:"+super.getMessage();
	}
}
