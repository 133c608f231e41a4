package com.google.android.gms.common.api;

/** Stand-in for the callback that takes a pending result. */
public interface ResultCallback<R> {
	void onResult(R result);
}
