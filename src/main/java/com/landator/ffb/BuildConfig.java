package com.landator.ffb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
