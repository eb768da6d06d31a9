package com.norvitor.alarmplus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
