/*
 * Configures the base splash: full screen, version text, text logo, then MainActivity. The fields
 * are set before super.onCreate, which reads fullscreen, and before setContentView, which reads
 * the rest.
 */
package com.velsadex.spinner;

import android.os.Bundle;

public class StartupActivity extends SStartupActivityBase {
    static final String TAG = "StartupActivity";
    static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        nextActivityClass = MainActivity.class;
        versionTextViewId = R.id.tv_ver;
        textLogoViewId = R.id.iv_txt_logo;
        textLogoResId = R.drawable.txt_logo_en;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
    }
}
