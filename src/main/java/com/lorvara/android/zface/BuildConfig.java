package com.lorvara.android.zface;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
