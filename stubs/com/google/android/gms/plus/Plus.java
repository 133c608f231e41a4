package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the Google+ API (not served): the signed-in account and its profile come from the
 * client's device account.
 */
public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	public static final class Accounts {
		/** The client always signs in with the device's account; there is no other default to clear. */
		public void clearDefaultAccount(GoogleApiClient client) {
		}

		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
			return new PendingResult<Status>(new Status(0, "Access revoked"));
		}
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.getAccountName()) : null;
		}
	}
}
