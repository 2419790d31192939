/*
 * Animates a TextView up and out each time a bonus is set.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a bonus such as "+12": each setText(String) floats the text up by the pitch and fades it
 * out.
 */
public class SBonusView extends TextView {
    private static final int DURATION = 1000; // ms

    private float mPitch = 0;

    public SBonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    /**
     * An overload, not an override: only calls whose argument is typed String run the animation.
     */
    public void setText(String text) {
        super.setText(text);
        // Cancelling and resetting first makes a quick second bonus restart from its rest position
        // at full opacity.
        animate().cancel();
        setTranslationY(0);
        setAlpha(1);
        animate().translationY(-mPitch).alpha(0).setDuration(DURATION).start();
    }
}
