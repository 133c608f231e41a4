package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services: the services are always available here. */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
