/*
 * Drives billing through the IAB bridge with BillingServiceStandIn bound as the device's billing
 * service, and checks what reaches Unity. IAB.launchPurchaseFlow takes "sku|payload". Host.settle
 * runs both the main thread and the billing thread before each check. A purchase is paid by
 * handing the Intent from service.pay to onActivityResult. Unity's messages come back through
 * Host.unity as "GameManager.method argument".
 */
package com.elnera.dbb.en.androidgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.BillingServiceStandIn;
import com.telsanex.common.IAB;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	BillingServiceStandIn service;
	UnityPlayerActivity activity;

	/**
	 * Every test starts with billing on the device and then the activity, so billing setup can
	 * find the service.
	 */
	@Before
	public void start() {
		service = Host.putBillingOnDevice();
		activity = Host.start();
	}

	/**
	 * This is null when no purchase screen has been started.
	 */
	ShadowActivity.IntentSenderRequest purchaseScreen() {
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	/**
	 * Strips the method prefix from the message, then compares the JSON's purchaseData and
	 * dataSignature with the paid Intent's extras.
	 */
	static void assertSuccessFor(Intent paid, String unityMessage) throws Exception {
		JSONObject result = new JSONObject(unityMessage.substring("GameManager.GooglePlayIABSuccess ".length()));
		assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), result.getString("purchaseData"));
		assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), result.getString("dataSignature"));
	}

	@Test
	public void paidPurchaseIsConsumed() throws Exception {
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		Intent paid = service.pay("gem", "p1");
		activity.onActivityResult(purchaseScreen().requestCode, Activity.RESULT_OK, paid);
		Host.settle();
		assertEquals(1, Host.unity().size());
		assertSuccessFor(paid, Host.unity().get(0));
		// An empty item list after the success message shows that the paid item was consumed.
		assertTrue(service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void unpaidPurchaseComesBackCancelledAndFreesBilling() {
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		ShadowActivity.IntentSenderRequest first = purchaseScreen();
		// Nobody pays on the screen. A second launch must still open a new screen, and Unity must
		// hear nothing.
		Host.answerPurchaseScreen(activity);
		IAB.launchPurchaseFlow("gem|p2");
		Host.settle();
		assertNotSame(first, purchaseScreen());
		assertEquals(List.of(), Host.unity());
	}

	@Test
	public void payloadMismatchIsRefused() throws Exception {
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		// The payload "forged" does not match "p1", so the purchase must be refused with the
		// single code shown.
		activity.onActivityResult(purchaseScreen().requestCode, Activity.RESULT_OK, service.pay("gem", "forged"));
		Host.settle();
		assertEquals(List.of("GameManager.GooglePlayIABOther -1027"), Host.unity());
	}

	@Test
	public void requestsWhileBusyAreRefused() {
		// A query runs on the billing thread; then a purchase flow is open
		IAB.queryInventory();
		// The second call in each pair is made before settle, while the first is still running or
		// open. Exactly these two refusals must reach Unity, in this order.
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		IAB.launchPurchaseFlow("gem|p1");
		IAB.queryInventory();
		Host.settle();
		assertEquals(List.of("GameManager.GooglePlayIABOther -1024", "GameManager.GooglePlayIABOther -1025"), Host.unity());
	}

	@Test
	public void cheatToolRefusesBilling() {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cc.madkite.freedom";
		// Once this package is installed, both calls get the same refusal and nothing else
		// happens.
		shadowOf(activity.getPackageManager()).installPackage(cheat);
		IAB.launchPurchaseFlow("gem|p1");
		IAB.queryInventory();
		Host.settle();
		assertEquals(List.of("GameManager.GooglePlayIABOther -1021", "GameManager.GooglePlayIABOther -1021"), Host.unity());
	}

	@Test
	public void ownedItemIsConsumedThroughTheQuery() throws Exception {
		Intent owned = service.pay("gem", "earlier");
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		// Owning the item already means no screen opens. Its earlier purchase is reported as a
		// success instead.
		assertNull(purchaseScreen());
		assertEquals(1, Host.unity().size());
		assertSuccessFor(owned, Host.unity().get(0));
	}

	@Test
	public void restoreConsumesEveryOwnedItem() throws Exception {
		Intent gem = service.pay("gem", "a");
		Intent coin = service.pay("coin", "b");
		IAB.queryInventory();
		Host.settle();
		List<String> unity = Host.unity();
		assertEquals(2, unity.size());
		// The order of the two messages is not fixed. If message 0 mentions gem, gem is at index 0
		// and coin at index 1, and otherwise the reverse.
		int gemFirst = unity.get(0).contains("gem") ? 0 : 1;
		assertSuccessFor(gem, unity.get(gemFirst));
		assertSuccessFor(coin, unity.get(1 - gemFirst));
	}

	@Test
	public void restoreWithNothingOwnedLeavesPurchasesPossible() {
		IAB.queryInventory();
		Host.settle();
		// A query that finds nothing owned must leave billing free, so the purchase screen opens.
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		assertEquals(List.of(), Host.unity());
		assertTrue(purchaseScreen() != null);
	}

	@Test
	public void messageWithoutPayloadSendsNothing() {
		// With no "|" payload, no screen opens and nothing is sent.
		IAB.launchPurchaseFlow("gem");
		Host.settle();
		assertEquals(List.of(), Host.unity());
		assertNull(purchaseScreen());
	}
}
