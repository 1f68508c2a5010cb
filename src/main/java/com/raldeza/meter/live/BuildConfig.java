package com.raldeza.meter.live;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
