/*
 * Drives a full launch and dumps what each screen shows. start builds the splash from the
 * package's launch intent and idles the main looper for one second so the splash's delayed step
 * runs. It then takes the activity the splash started and builds that in turn. show prints every
 * visible view that has an app id, with its text if it is a TextView, and renders the whole window
 * into a PNG.
 */
package com.velsadex.spinner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app under Robolectric as Android does, from the launcher
 * intent, lets the splash's second pass, and shows each screen as text and as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velsadex.spinner");
        Activity splash = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        show(splash, "splash");
        // One second is past the splash delay, which StartupActivityTest places between 950 and
        // 1050 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This is null if the splash has started nothing, and the getComponent call after it would
        // then throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finishing: " + splash.isFinishing() + ", next: " + next.getComponent());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Half a second of posted work lets the main screen settle before it is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
        print(root);
        // The decor view has to be laid out first, because a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file goes into the target folder under the working
        // directory, and that folder has to exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is invisible or gone ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // App resource ids start with the 0x7f package byte, so framework views such as the
        // decor's own children are left unnamed.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000)
            System.out.println(view.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
