/*
 * Drives sign-in and achievements through sendEvent with the sign-in event codes, and checks the
 * GooglePlayCallback messages sent to Unity. It also checks the activities started for the account
 * chooser and the achievements screen. Whether a device account exists is set with
 * Host.addGoogleAccount before or during each test.
 */
package com.elnera.dbb.en.androidgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telsanex.common.GoogleLoginDefine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

	/**
	 * Settling after each event lets its effects land before the next event is sent.
	 */
	static void event(int code, String param) {
		UnityPlayerNativeActivity.sendEvent(code, param);
		Host.settle();
	}

	@Test
	public void signInWithTheDeviceAccount() {
		Host.addGoogleAccount();
		Host.start();
		event(GoogleLoginDefine.EVENT_LOGIN, "");
		// With a device account, sign-in succeeds with no chooser and reports result 0 with the
		// account name.
		assertEquals(List.of("GameManager.GooglePlayCallback {\"result\":0,\"data\":\"player@gmail.com\"}"), Host.unity());
	}

	@Test
	public void signInThroughTheAccountChooser() {
		UnityPlayerActivity activity = Host.start();
		event(GoogleLoginDefine.EVENT_LOGIN, "");
		// With no account, sign-in starts the chooser under request code 1.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);

		// Confirmed with no account: the connection fails again
		event(GoogleLoginDefine.EVENT_LOGIN, "");
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		Host.settle();

		event(GoogleLoginDefine.EVENT_LOGIN, "");
		// The account is added before the chooser is confirmed, so the third attempt succeeds.
		// Exactly three callbacks are expected, in the order shown.
		Host.addGoogleAccount();
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals(List.of("GameManager.GooglePlayCallback {\"result\":13}", "GameManager.GooglePlayCallback {\"result\":4}",
				"GameManager.GooglePlayCallback {\"result\":0,\"data\":\"player@gmail.com\"}"), Host.unity());
	}

	@Test
	public void signOutAndRevokeReconnectForAchievements() {
		Host.addGoogleAccount();
		UnityPlayerActivity activity = Host.start();
		event(GoogleLoginDefine.EVENT_LOGOUT, "");
		event(GoogleLoginDefine.EVENT_CANCEL_ASSOCIATION, "");
		assertTrue(Host.logs("tag GoogleLogin").contains("revokeAccess: Access revoked"));
		event(GoogleLoginDefine.EVENT_SHOW_ACHIEVEMENTS, "");
		event(GoogleLoginDefine.EVENT_UNLOCK_ACHIEVEMENT, "first_win");
		// Only the logout callback and one callback with result 0 reach Unity. Revoking produces
		// no callback.
		assertEquals(List.of("GameManager.GooglePlayCallback {\"result\":\"LOGOUT\"}", "GameManager.GooglePlayCallback {\"result\":0}"), Host.unity());
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		// The achievements screen is started for a result under request code 5001.
		assertEquals(5001, shown.requestCode);
		assertEquals(List.of("unlock first_win for player@gmail.com"), Host.logs("Games"));
	}

	@Test
	public void achievementsNeedSignIn() {
		UnityPlayerActivity activity = Host.start();
		event(GoogleLoginDefine.EVENT_SHOW_ACHIEVEMENTS, "");
		event(GoogleLoginDefine.EVENT_UNLOCK_ACHIEVEMENT, "first_win");
		// Without a signed-in account, neither the screen nor an unlock happens.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(List.of(), Host.logs("Games"));
	}
}
