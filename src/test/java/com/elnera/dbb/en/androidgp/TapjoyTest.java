/*
 * Drives the Tapjoy bridge through sendEvent, then checks the TapjoyCallBack messages sent to
 * Unity and the calls logged under "Tapjoy". Arguments are "|"-separated strings, and all events
 * are posted before a single settle.
 */
package com.elnera.dbb.en.androidgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsanex.common.TapjoyDefine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {

	@Test
	public void awardsCarryTheUidAndEachPlacementFreesTheNext() {
		Host.start();
		// "-1|uid42" sets the user ID, which then appears in every award.
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_TRACK_USERPROPERTIES, "-1|uid42");
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_SHOW_PLACEMENT, "TicketPurchase");
		// "Main Menu" only shows content and sends nothing to Unity. Only the other two placements
		// produce awards, in posting order.
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_SHOW_PLACEMENT, "Main Menu");
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_SHOW_PLACEMENT, "Mission_Complete");
		Host.settle();
		// %s takes the placement name.
		String award = "GameManager.TapjoyCallBack {\"result\":0,\"data\":{\"appname\":\"DragonBlitz\",\"uid\":\"uid42\",\"placement\":\"%s\"}}";
		assertEquals(List.of(String.format(award, "TicketPurchase"), String.format(award, "Mission_Complete")), Host.unity());
		assertTrue(Host.logs("Tapjoy").containsAll(List.of("setUserID uid42", "showContent Main Menu")));
	}

	@Test
	public void purchasesAndUserPropertiesAreTracked() {
		Host.start();
		// "gem_pack|499" is tracked as 4.99 USD. "gem_pack" without a price logs a parameter error
		// and tracks nothing.
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_TRACK_PURCHASE, "gem_pack|499");
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_TRACK_PURCHASE, "gem_pack");
		// "0|12" sets the level, and "3|vip" sets cohort variable 3.
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_TRACK_USERPROPERTIES, "0|12");
		UnityPlayerNativeActivity.sendEvent(TapjoyDefine.EVENT_TRACK_USERPROPERTIES, "3|vip");
		Host.settle();
		List<String> tapjoy = Host.logs("Tapjoy");
		// Only the last three Tapjoy log lines are compared, so log lines from earlier calls do
		// not matter.
		assertEquals(List.of("trackPurchase gem_pack USD 4.99", "setUserLevel 12", "setUserCohortVariable 3 vip"),
				tapjoy.subList(tapjoy.size() - 3, tapjoy.size()));
		assertTrue(Host.logs("tag Tapjoy").contains("trackPurchase params error !"));
	}
}
