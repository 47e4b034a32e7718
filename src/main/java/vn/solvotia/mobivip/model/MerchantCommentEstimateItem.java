/*
 * Reads rating counts from the first object of the ratting array into a list of ints, in the fixed
 * order excellent, good, medium, bad.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.util.Const;

public class MerchantCommentEstimateItem {

	ArrayList<Integer> estimate;

	public ArrayList<Integer> getEstimate() {
		return estimate;
	}

	public void setEstimate(ArrayList<Integer> estimate) {
		this.estimate = estimate;
	}

	public static ArrayList<Integer> getResEstimate(JSONObject jsonObject)
			throws JSONException {
		ArrayList<Integer> estimateList = new ArrayList<Integer>();
		JSONObject rootObject = jsonObject.getJSONArray("ratting")
				.getJSONObject(0);
		String resourceName = "";
		// Absent keys are skipped rather than filled with zero, so positions shift: if only
		// excellent and medium exist the list is [excellent, medium] and medium sits at index 1.
		// An empty ratting array throws JSONException from getJSONObject(0).
		if (rootObject.has(Const.res_excellent)) {
			resourceName = Const.res_excellent;
			int value = rootObject.getInt(resourceName);
			estimateList.add(value);
		}
		if (rootObject.has(Const.res_good)) {
			resourceName = Const.res_good;
			int value = rootObject.getInt(resourceName);
			estimateList.add(value);
		}
		if (rootObject.has(Const.res_medium)) {
			resourceName = Const.res_medium;
			int value = rootObject.getInt(resourceName);
			estimateList.add(value);
		}
		if (rootObject.has(Const.res_bad)) {
			resourceName = Const.res_bad;
			int value = rootObject.getInt(resourceName);
			estimateList.add(value);
		}

		return estimateList;
	}
}
