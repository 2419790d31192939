/*
 * Base splash screen: a subclass sets the protected fields before onCreate and then calls
 * setContentView. setContentView fills in the version text and logo and schedules a one-shot jump
 * to nextActivityClass after duration ms, closing the splash with a fade. The back key is
 * swallowed while the splash waits. A relaunch that only brings the task to the front finishes at
 * once.
 */
package com.velsadex.spinner;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SScreen;

public class SStartupActivityBase extends AppCompatActivity {
    static final String TAG = "SStartupActivityBase";
    static final boolean DEBUG = false;

    private static final int DEFAULT_DURATION = 1000;

    protected boolean fullscreen = false;

    // for override
    protected boolean disableBackKey = false;
    protected Class<?> nextActivityClass = null;
    protected int versionTextViewId = 0;
    protected int textLogoViewId = 0;
    protected int textLogoResId = 0;
    protected int duration = DEFAULT_DURATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fullscreen)
            SScreen.setFullscreen(this);
        super.onCreate(savedInstanceState);

        // A launch that only brings an existing task forward finishes here, and the return leaves
        // disableBackKey false.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        disableBackKey = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (versionTextViewId != 0) {
            ((TextView) findViewById(versionTextViewId)).setText(SAppInfo.getVer(this));
        }
        if ((textLogoViewId != 0) && (textLogoResId != 0)) {
            ((ImageView) findViewById(textLogoViewId)).setImageResource(textLogoResId);
        }
        // A splash that finished in onCreate moves on to nothing.
        if (nextActivityClass != null && !isFinishing()) {
            // A zero or negative duration falls back to one second.
            if (duration <= 0)
                duration = DEFAULT_DURATION;
            new SHandler().postDelayed(() -> {
                this.startActivity(new Intent(this, nextActivityClass));
                // Back handling is released before the splash closes.
                disableBackKey = false;
                this.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
                this.finish();
            }, duration);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming the event, only for back while it is disabled; every other key
        // goes to the default handling.
        return (disableBackKey && (keyCode == KeyEvent.KEYCODE_BACK)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        return SScreen.getDefFontResources(this, super.getResources());
    }
}
