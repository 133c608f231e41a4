package com.google.android.gms.common.api;

/** Stand-in for the status that Google Play services' calls end with; code 0 is success. */
public class Status {
	final int mStatusCode;
	final String mStatusMessage;

	public Status(int statusCode, String statusMessage) {
		mStatusCode = statusCode;
		mStatusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return mStatusCode == 0;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}
}
