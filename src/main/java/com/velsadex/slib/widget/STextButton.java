/*
 * Adds nothing to Button. It has only the two-argument constructor that layout inflation uses.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows text.
 */
public class STextButton extends Button {
    public STextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
