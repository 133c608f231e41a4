package com.tapjoy;

/** Stand-in for Tapjoy's connect callback. */
public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
