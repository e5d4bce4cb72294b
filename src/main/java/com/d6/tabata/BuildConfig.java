package com.d6.tabata;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
