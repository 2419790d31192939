/*
 * Lets the pressed state drive an extra visual effect. With SCALE set, the button shrinks to 90%
 * while pressed and returns to full size on release.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that can show that it is pressed by an effect.
 */
public class SImageButton extends ImageButton {
    private static final float PRESSED_SCALE = 0.9f;

    public enum Effect {
        SCALE
    }

    /**
     * Null until setEffect is called, so by default only the normal pressed drawable state shows.
     */
    private Effect mEffect;

    public SImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mEffect == Effect.SCALE) {
            float scale = pressed ? PRESSED_SCALE : 1.0f;
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
