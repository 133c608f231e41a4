/*
 * Sets up the simulated device for the tests and the example, and reads what Unity received.
 * putBillingOnDevice must run before start, because billing setup runs when the activity starts.
 * settle runs the main looper over and over so that work posted from the billing thread gets run.
 */
package com.elnera.dbb.en.androidgp;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The hosts' part in the tests and the example: the device, and what Unity receives. */
final class Host {

	/**
	 * Makes the bind intent resolve to this service, so IabHelper.startSetup finds a service and
	 * its bindService connects to it.
	 */
	static BillingServiceStandIn putBillingOnDevice() {
		Application app = RuntimeEnvironment.getApplication();
		BillingServiceStandIn service = new BillingServiceStandIn(app);
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(name.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
		// Package manager entries are needed as well, because startSetup first checks
		// queryIntentServices and gives up when the list is empty.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
		return service;
	}

	/**
	 * The account has type "com.google".
	 */
	static void addGoogleAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@gmail.com", "com.google"));
	}

	static UnityPlayerActivity start() {
		// setup() takes the activity through create, start and resume. settle then lets billing
		// setup finish.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the main thread until what it and the billing thread posted has run. */
	static void settle() {
		// 30 rounds of running the main looper, each followed by a 10 ms sleep, give the billing
		// thread about 300 ms to post its answers. Work that takes longer is not seen.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What Unity received, as "object.method message". */
	static List<String> unity() {
		return logs("Unity");
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Runs the purchase screen, where nobody pays, and hands its answer back. */
	static void answerPurchaseScreen(UnityPlayerActivity activity) {
		// Sends the purchase flow's intent sender and builds the PurchaseScreen activity from the
		// Intent it started. The screen's result code and Intent are passed back to the activity
		// under the request's code.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screenIntent).create().get();
		activity.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}
}
