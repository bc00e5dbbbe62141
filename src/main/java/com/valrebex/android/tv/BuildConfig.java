package com.valrebex.android.tv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
