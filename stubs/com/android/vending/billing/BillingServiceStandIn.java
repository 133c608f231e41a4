/*
 * Owned purchases sit in one sku-keyed map that pay() fills, getPurchases reads and
 * consumePurchase empties; apiVersion and packageName are never checked.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, which can't be had here. It owns nothing until a
 * test's own call to pay(); its buy intent leads to a PurchaseScreen where nobody pays, so it comes
 * back cancelled. "inapp" items only; a signature is a hash of the data, not a key's.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

	static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	final Context mContext;
	// sku -> purchase data JSON
	final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
	int mOrderCount = 0;

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	/** A test's own call: pays for the sku, which is then owned; returns what the purchase screen answers. */
	public synchronized Intent pay(String sku, String developerPayload) {
		mOrderCount++;
		JSONObject data = new JSONObject(Map.of("orderId", "standin." + mOrderCount,
				"packageName", mContext.getPackageName(), "productId", sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
				"developerPayload", developerPayload, "purchaseToken", "token." + mOrderCount));
		mOwned.put(sku, data);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(data.toString()));
	}

	static String sign(String data) {
		return "sig." + Integer.toHexString(data.hashCode());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Subscriptions come back as unavailable here, whereas Play supports "subs" on billing API
		// 3.
		return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			// Each detail carries only productId, type and title (the sku); Play's also carry
			// price and description.
			details.add(new JSONObject(Map.of("productId", sku, "type", type, "title", sku)).toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (mOwned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		Intent screen = new Intent(mContext, PurchaseScreen.class).putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// type and continuationToken are ignored: every owned sku comes back in one page with no
		// continuation token, whereas Play lists by type and may page.
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue().toString());
			signatures.add(sign(owned.getValue().toString()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
				mOwned.remove(owned.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			finish();
		}
	}
}
