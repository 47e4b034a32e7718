/*
 * Reads a product's id, name and amount from JSON; all three keys are required, and a missing one
 * makes getMbsProduct throw JSONException.
 */
package vn.solvotia.mobivip.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of an MBS event, with its fixed amount. */
public class MbsProduct {
	private int id;
	private String name;
	private String amount;

	public static MbsProduct getMbsProduct(JSONObject productObject) throws JSONException {
		MbsProduct product = new MbsProduct();
		product.id = productObject.getInt("id");
		product.name = productObject.getString("name");
		// getString also accepts a JSON number and returns its text, so amount is kept as a string
		// either way.
		product.amount = productObject.getString("amount");
		return product;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}
}
