package com.velsadex.spinner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        idle(20);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    @Test
    public void opensIdleWithDefaultsAfterLayout() {
        start();
        assertEquals("0", text(R.id.tv_score));
        assertEquals("Lv3", text(R.id.tv_spin_level));
        assertEquals(3, ((SpinnerSelector) mActivity.findViewById(R.id.sps_selector)).getLevel());
        assertEquals(mActivity.getString(R.string.swipe), text(R.id.tv_swipe));
        assertEquals(View.GONE, visibility(R.id.lay_score_window));
        assertEquals(View.GONE, visibility(R.id.lay_pow_do_up));
    }
}
