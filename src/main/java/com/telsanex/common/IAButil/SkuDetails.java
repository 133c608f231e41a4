package com.telsanex.common.IAButil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's listing, as the billing service describes it in its details JSON.
 */
public class SkuDetails {
	String mSku;
	String mType;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		mType = o.getString("type");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}
}
