/*
 * Checks that starting the activity shows a UnityPlayer and links up the bridges, and that its
 * lifecycle reaches Tapjoy and billing. Billing is never put on the device here, so billing setup
 * fails in both tests.
 */
package com.elnera.dbb.en.androidgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.telsanex.common.GoogleLoginDefine;
import com.telsanex.common.IAB;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	@Test
	public void startShowsUnityAndJoinsTheBridges() {
		UnityPlayerActivity activity = Host.start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The UnityPlayer must be the first child of the content view.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);

		UnityPlayerNativeActivity.sendEvent(GoogleLoginDefine.EVENT_LOGOUT, "");
		// The device has no billing service: setup failed
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		// The logout callback arrives before the refused purchase, in the order the two calls were
		// made.
		assertEquals(List.of("GameManager.GooglePlayCallback {\"result\":\"LOGOUT\"}",
				"GameManager.GooglePlayIABOther -1023"), Host.unity());
	}

	@Test
	public void lifecycleIsForwarded() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Host.settle();
		// setup() starts the activity, and that start is passed on to Tapjoy.
		assertTrue(Host.logs("Tapjoy").contains("onActivityStart"));
		controller.pause().stop().destroy();
		assertTrue(Host.logs("Tapjoy").contains("onActivityStop"));
		// The helper was disposed of
		IAB.launchPurchaseFlow("gem|p1");
		Host.settle();
		// After destroy, a purchase gets this single refusal.
		assertEquals(List.of("GameManager.GooglePlayIABOther -1022"), Host.unity());
	}
}
