/*
 * Checks the splash screen started from the launch intent: what it shows, that back is ignored,
 * when it hands off to MainActivity, that its text ignores the font scale, and that it exits early
 * when a launch only brings the task forward. Each test builds the activity with Robolectric and
 * moves the paused main looper by hand to pass the delay.
 */
package com.velsadex.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private static Intent launcher() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velsadex.spinner");
        // Fails early if the manifest gives the package no launcher activity.
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void splashShowsVersionAndLogoSwallowsBackThenOpensMain() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        assertEquals("V1.1.35", ((TextView) activity.findViewById(R.id.tv_ver)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_txt_logo)).getDrawable());

        // A full back press, down then up. The splash must neither finish nor start anything.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Nothing has happened at 950 ms, and the hand-off has come by 1050 ms, so the delay lies
        // between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashTextKeepsItsSizeWhateverTheFontScale() {
        // At double font scale the version text still measures 14 px, so the user's scale is not
        // applied.
        RuntimeEnvironment.setFontScale(2f);
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        assertEquals(14f, ((TextView) activity.findViewById(R.id.tv_ver)).getTextSize(), 0);
    }

    @Test
    public void launchThatBroughtTaskToFrontFinishesAtOnceAndOpensNothing() {
        Intent intent = launcher().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, because the activity is already finishing once create returns. Two
        // seconds later it has still started nothing.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
