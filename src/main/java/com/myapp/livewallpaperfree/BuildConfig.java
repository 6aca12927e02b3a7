package com.myapp.livewallpaperfree;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
