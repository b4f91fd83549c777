package com.seltatix.filharmonia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
