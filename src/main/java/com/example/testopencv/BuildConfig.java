package com.example.testopencv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
