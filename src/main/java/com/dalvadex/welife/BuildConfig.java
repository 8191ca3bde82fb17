package com.dalvadex.welife;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
