package com.elnera.dbb.en.androidgp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
