package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games API (not served): the achievements screen's intent, and unlocks
 * logged under the tag "Games".
 */
public final class Games {
	public static final Api API = new Api();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("account", client.getAccountName());
		}

		public void unlock(GoogleApiClient client, String id) {
			Log.i("Games", "unlock " + id + " for " + client.getAccountName());
		}
	}
}
