package com.obrabex.apps.guimiquan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
