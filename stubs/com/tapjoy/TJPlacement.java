package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a Tapjoy placement: its content is available and ready as soon as it is
 * requested, and showing it reports shown, then dismissed (nothing is drawn).
 */
public class TJPlacement {
	final String mName;
	final TJPlacementListener mListener;
	boolean mContentAvailable = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		mName = name;
		mListener = listener;
	}

	public String getName() {
		return mName;
	}

	public boolean isContentAvailable() {
		return mContentAvailable;
	}

	public void requestContent() {
		mContentAvailable = true;
		mListener.onRequestSuccess(this);
		mListener.onContentReady(this);
	}

	public void showContent() {
		Log.i(Tapjoy.TAG, "showContent " + mName);
		mListener.onContentShow(this);
		mListener.onContentDismiss(this);
	}
}
