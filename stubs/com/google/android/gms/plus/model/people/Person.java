package com.google.android.gms.plus.model.people;

/** Stand-in for a Google+ profile: only its display name. */
public class Person {
	final String mDisplayName;

	public Person(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
