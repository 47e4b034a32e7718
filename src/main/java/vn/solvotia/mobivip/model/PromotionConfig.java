/*
 * Holds a discount, a text and an extra text read from a promotion configuration JSON object by
 * getPromoConfig, with plain getters and setters over mutable fields.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionConfig {
	int discount;
	String text;
	String textMore;
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTextMore() {
		return textMore;
	}
	public void setTextMore(String textMore) {
		this.textMore = textMore;
	}
	
	/**
	 * A key that is missing or null leaves its default: discount 0, texts null. A value of the
	 * wrong type, for example "discount" set to "abc", throws JSONException to the caller, and no
	 * object is returned.
	 */
	public static PromotionConfig getPromoConfig(JSONObject paramObj) 
	throws JSONException {
		PromotionConfig proConfig = new PromotionConfig();
		
		if(!paramObj.isNull("discount"))
			proConfig.setDiscount(paramObj.getInt("discount"));
		
		if(!paramObj.isNull("text"))
			proConfig.setText(paramObj.getString("text"));
		
		if(!paramObj.isNull("textmore"))
			proConfig.setTextMore(paramObj.getString("textmore"));
		return proConfig;
	}

}
