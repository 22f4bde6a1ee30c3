package com.welsario.h5sdk.demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
