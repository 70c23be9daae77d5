package com.lanlevan.diana;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
