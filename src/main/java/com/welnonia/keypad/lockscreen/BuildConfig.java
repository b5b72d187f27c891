package com.welnonia.keypad.lockscreen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
