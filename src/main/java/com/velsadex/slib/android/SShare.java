/*
 * Lets code that holds an Activity share plain text. share builds an ACTION_SEND intent with the
 * message as EXTRA_TEXT and starts it inside a chooser that carries the given title.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Intent;

public class SShare {
    private final Activity mActivity;

    public SShare(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the system chooser, titled title, for a plain-text message.
     */
    public void share(String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        mActivity.startActivity(Intent.createChooser(intent, title));
    }
}
