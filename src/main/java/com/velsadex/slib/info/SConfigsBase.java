/*
 * Keeps one private preferences file for the whole app in a static field. sSp stays null until
 * init runs, so init has to come before any subclass reads or writes it.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of an app's settings: subclasses read and write sSp, which init opens.
 */
public class SConfigsBase {
    private static final String PREFS_NAME = "configs";

    protected static SharedPreferences sSp;

    public static void init(Context context) {
        sSp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
