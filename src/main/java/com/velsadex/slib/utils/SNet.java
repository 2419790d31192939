/*
 * Sends the user to this app's store listing, using the activity's own package name as the id. It
 * tries a market: link first and falls back to the store's web address.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class SNet {
    /**
     * Opens the app's page in the store app, or on the store's web site where no store app
     * answers.
     */
    public static void visitMarketDetail(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
