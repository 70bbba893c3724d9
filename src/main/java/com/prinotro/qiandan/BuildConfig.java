package com.prinotro.qiandan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
