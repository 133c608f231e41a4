/*
 * Runs the whole flow end to end and prints what Unity received. It covers an unpaid purchase,
 * then a paid one, a query with an owned item, a sign-in and a Tapjoy placement.
 */
package com.elnera.dbb.en.androidgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.BillingServiceStandIn;
import com.telsanex.common.GoogleLoginDefine;
import com.telsanex.common.IAB;
import com.telsanex.common.TapjoyDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: Android starts the activity, then the game's scripts call the bridges. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		// Printing the log to standard output makes each bridge's log lines visible while the
		// example runs.
		ShadowLog.stream = System.out;
		BillingServiceStandIn billing = Host.putBillingOnDevice();
		Host.addGoogleAccount();
		UnityPlayerActivity activity = Host.start();

		IAB.launchPurchaseFlow("gem_pack|order-1");
		Host.settle();
		// Nobody pays on the purchase screen; then the player pays
		Host.answerPurchaseScreen(activity);
		IAB.launchPurchaseFlow("gem_pack|order-2");
		Host.settle();
		// The Intent from pay is handed back under the request code of the screen that was started
		// last.
		activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.pay("gem_pack", "order-2"));
		Host.settle();

		// The coin_pack purchase is made outside the flow, so the query that follows has an owned
		// item to report.
		billing.pay("coin_pack", "earlier");
		IAB.queryInventory();
		Host.settle();

		// Both events are posted before settle, so they run in order on the main thread.
		UnityPlayerNativeActivity.sendEvent(GoogleLoginDefine.EVENT_LOGIN, "");
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_SHOW_PLACEMENT, "Mission_Complete");
		Host.settle();
		System.out.println("\nUnity received:\n" + String.join("\n", Host.unity()));
	}
}
