package com.dalnovel.self_balancing_xm.util;

import android.content.Context;

/**
 * The app's SharedPreferences, all in one file named "self_balancing_xm". Qkprotocol's
 * constructor hands it the context with init.
 */
public class PrefUtil {

    private static final String PREF_NAME = "self_balancing_xm";
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void putInt(String key, int value) {
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
