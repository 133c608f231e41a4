package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy ad SDK (an ad service that is not rebuilt here): connect succeeds at
 * once, and every other call logs what it got under the tag "Tapjoy".
 */
public final class Tapjoy {
	static final String TAG = "Tapjoy";

	public static void setGcmSender(String senderId) {
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
		listener.onConnectSuccess();
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		Log.i(TAG, "trackPurchase " + productId + " " + currencyCode + " " + price);
	}

	public static void setUserLevel(int level) {
		Log.i(TAG, "setUserLevel " + level);
	}

	public static void setUserID(String userId) {
		Log.i(TAG, "setUserID " + userId);
	}

	public static void setUserCohortVariable(int index, String value) {
		Log.i(TAG, "setUserCohortVariable " + index + " " + value);
	}

	public static void onActivityStart(Activity activity) {
		Log.i(TAG, "onActivityStart");
	}

	public static void onActivityStop(Activity activity) {
		Log.i(TAG, "onActivityStop");
	}
}
