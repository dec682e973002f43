package com.dorvalix.mlsy.hmhy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
