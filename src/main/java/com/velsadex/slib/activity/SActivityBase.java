/*
 * Applies the window options a subclass has chosen when the activity is created: fullscreen
 * through SScreen and the keep-screen-on flag, both set before AppCompatActivity's own onCreate
 * runs.
 */
package com.velsadex.slib.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velsadex.slib.utils.SScreen;

/**
 * Base activity. Subclasses set fullscreen and keepScreenOn before calling super.onCreate.
 */
public class SActivityBase extends AppCompatActivity {
    /**
     * Read only in onCreate, so setting it any later has no effect on the window.
     */
    protected boolean fullscreen = false;
    protected boolean keepScreenOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fullscreen)
            SScreen.setFullscreen(this);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }
}
