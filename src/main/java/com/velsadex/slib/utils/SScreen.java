/*
 * Static screen helpers: dp to pixels by the system density, hiding the status bar of an
 * activity's window, and pinning a Resources object's font scale to 1.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

public class SScreen {
    /**
     * Uses the system density, so it also serves static initialisers that have no Context.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void setFullscreen(Activity activity) {
        // Using the same flag as both value and mask sets FLAG_FULLSCREEN and leaves every other
        // window flag unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns res with its font scale set back to the default, so text keeps the size the layouts
     * give it whatever the user's font size setting.
     */
    public static Resources getDefFontResources(Context context, Resources res) {
        Configuration config = res.getConfiguration();
        // A scale of 1.3, for example, is copied into a new Configuration set to 1.0 and written
        // back into res itself. At 1.0 nothing is touched.
        if (config.fontScale != 1.0f) {
            Configuration def = new Configuration(config);
            def.fontScale = 1.0f;
            res.updateConfiguration(def, res.getDisplayMetrics());
        }
        return res;
    }
}
