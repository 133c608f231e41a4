/*
 * Parses one purchase's JSON into its SKU, payload and token, and keeps the raw JSON and signature
 * for later checks. Construction fails with JSONException when the text is not JSON or has no
 * productId.
 */
package com.telsanex.common.IAButil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item, as the billing service describes it in its purchase data JSON.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		// A missing developerPayload gives an empty string.
		mDeveloperPayload = o.optString("developerPayload");
		// Reads "token" first and falls back to "purchaseToken".
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
