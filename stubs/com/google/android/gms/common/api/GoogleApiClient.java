/*
 * The Builder fills in a single client object; connect() posts one account check, which
 * disconnect() cancels if it runs before that check does.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (sign-in is a service that is not rebuilt here).
 * connect() answers on the main thread: connected when the device has an account of type
 * "com.google", else failed with SIGN_IN_REQUIRED.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		/**
		 * The API is ignored, whereas Google Play services' build() rejects a client with no API
		 * added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	final Context mContext;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	ConnectionCallbacks mCallbacks;
	OnConnectionFailedListener mFailedListener;
	boolean mConnecting = false;
	String mAccountName;

	GoogleApiClient(Context context) {
		mContext = context;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public void connect() {
		if (isConnected() || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(() -> {
			if (!mConnecting) {
				return;
			}
			mConnecting = false;
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			if (accounts.length > 0) {
				mAccountName = accounts[0].name;
				mCallbacks.onConnected(null);
			} else {
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mAccountName = null;
	}

	/** The signed-in account's name, or null when not connected. */
	public String getAccountName() {
		return mAccountName;
	}
}
