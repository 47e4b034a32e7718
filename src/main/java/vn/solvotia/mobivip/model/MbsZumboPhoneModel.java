/*
 * Turns a JSON array of label/value objects into MbsZumboPhoneModel instances, one per element and
 * in order, each exposing the pair through getters and setters.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbsZumboPhoneModel {

	String label;
	String values;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValues() {
		return values;
	}
	public void setValues(String values) {
		this.values = values;
	}
	
	public static ArrayList<MbsZumboPhoneModel> getMbsZumboPhoneModel(JSONArray jsonZumboArr) throws JSONException{
		ArrayList<MbsZumboPhoneModel> mbsZumboPhoneModels = new ArrayList<MbsZumboPhoneModel>();
		// A null or empty array yields an empty list, not null.
		if(jsonZumboArr != null && jsonZumboArr.length() > 0){
			for(int i = 0; i < jsonZumboArr.length(); i++){
				MbsZumboPhoneModel mbsZumboPhoneModel = new MbsZumboPhoneModel();
				JSONObject jsonZumboObj = jsonZumboArr.getJSONObject(i);
				// isNull is true for absent keys and explicit nulls alike, so either leaves that
				// field null; the JSON key value feeds the values field.
				if(!jsonZumboObj.isNull("label")){
					mbsZumboPhoneModel.setLabel(jsonZumboObj.getString("label"));
				}
				if(!jsonZumboObj.isNull("value")){
					mbsZumboPhoneModel.setValues(jsonZumboObj.getString("value"));
				}
				
				mbsZumboPhoneModels.add(mbsZumboPhoneModel);
			}
		}
		
		return mbsZumboPhoneModels;
	}
	
}
