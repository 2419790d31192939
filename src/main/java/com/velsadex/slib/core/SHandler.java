/*
 * Posted runnables run on the main thread, whichever thread builds the handler or posts to it.
 */
package com.velsadex.slib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, so views and activities can post to it from anywhere.
 */
public class SHandler extends Handler {
    public SHandler() {
        super(Looper.getMainLooper());
    }
}
