package com.melsadex.join.homed.mobile.yixing;

/** 
 * Automatically generated file. DO NOT MODIFY 
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
