/*
 * Plays the main screen end to end under Robolectric. It builds MainActivity, sends touch events
 * through its window, moves the main looper in small steps so the spinner's timed updates run, and
 * then reads back texts, visibility, saved settings and drawn pixels. The helpers share
 * mController and mActivity: start sets them, and restart replaces them after tearing down the old
 * activity. Because Configs keeps its values across a restart, restarts show what is persisted. A
 * test can set Configs before start to open the screen in a given state. Coordinates assume the
 * 320 px wide window.
 */
package com.velsadex.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final float SPIN_Y = 200; // inside sv_spinner, where nothing takes the touch
    private static final float STRIP_Y = 438; // inside sps_selector, at the bottom

    /**
     * Set by start, so every test calls start before using any helper that reads mActivity.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void openSettings() {
        // Runs before each test, so settings changed ahead of start are written to the store the
        // activity will read.
        Configs.init(RuntimeEnvironment.getApplication());
    }

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // 20 ms lets the first ticks and any posted layout work run before the checks.
        idle(20);
    }

    private void restart() {
        // The old activity goes through its full teardown before a new one is built, so only what
        // is kept outside it carries over.
        mController.pause().stop().destroy();
        start();
    }

    /** Lets ms pass in 5 ms steps, so that each 5 ms tick of the spinner runs. */
    private static void idle(long ms) {
        // ms should be a multiple of 5; otherwise the last step overshoots, e.g. 12 runs three
        // steps, 15 ms.
        for (long t = 0; t < ms; t += 5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // performClick calls the listener directly, without touch events; the 20 ms then runs what
        // the click posted.
        mActivity.findViewById(id).performClick();
        idle(20);
    }

    private SpinView spinner() {
        return mActivity.findViewById(R.id.sv_spinner);
    }

    /** A drag from (x, y) by dx every msPerStep for steps moves, through the activity's window. */
    private void drag(float x, float y, float dx, int steps, long msPerStep) {
        // All events share one down time, so they form a single gesture. Their event times grow by
        // msPerStep, which gives the swipe its speed.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // With steps at 0, only DOWN and UP are sent, both at the same point, which makes a tap.
        for (int i = 1; i <= steps; i++)
            touch(t, t + i * msPerStep, MotionEvent.ACTION_MOVE, x + i * dx, y);
        touch(t, t + steps * msPerStep, MotionEvent.ACTION_UP, x + steps * dx, y);
    }

    private void touch(long down, long time, int action, float x, float y) {
        // The coordinates are window coordinates, since the event goes to the activity's
        // dispatchTouchEvent.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        mActivity.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and is not used again.
        event.recycle();
    }

    /** A fast swipe across the spinner: 100 px each 5 ms, 2000 px per 100 ms. */
    private void swipe(boolean right) {
        // A right swipe starts at x 10 and ends at 310, and a left swipe the reverse, so both
        // cross most of the 320 px width.
        if (right)
            drag(10, SPIN_Y, 100, 3, 5);
        else
            drag(310, SPIN_Y, -100, 3, 5);
    }

    private void tapStrip(float x) {
        drag(x, STRIP_Y, 0, 0, 0);
        idle(20);
    }

    /** Colour at the middle of what the spinner view draws. */
    private int spinnerColor() {
        SpinView view = spinner();
        // Real pixels come only under native graphics, which the strip test turns on through its
        // annotation.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private int imageColor(int resId) {
        return BitmapFactory.decodeResource(mActivity.getResources(), resId).getPixel(128, 128);
    }

    @Test
    public void opensIdleWithDefaultsAfterLayout() {
        start();
        // Lv3 matches the default 70 experience.
        assertEquals("0", text(R.id.tv_score));
        assertEquals("Lv3", text(R.id.tv_spin_level));
        assertEquals(3, ((SpinnerSelector) mActivity.findViewById(R.id.sps_selector)).getLevel());
        assertEquals(mActivity.getString(R.string.swipe), text(R.id.tv_swipe));
        assertEquals(View.GONE, visibility(R.id.lay_score_window));
        assertEquals(View.GONE, visibility(R.id.lay_pow_do_up));
    }

    @Test
    public void swipeSpinsUpToSixTimesAndWeakSwipeDoesNotCount() {
        start();
        // 5 px every 10 ms is 50 px per 100 ms, too weak to count as a swipe.
        drag(10, SPIN_Y, 5, 3, 10);
        assertEquals(mActivity.getString(R.string.swipe), text(R.id.tv_swipe));
        assertEquals(0, spinner().getRpm());

        // 2000 px per 100 ms boosts by 1000 + 1000 / 10 = 1100, times the power ratio 0.515625.
        swipe(true);
        // A rightward swipe gives negative rpm, and 1100 × 0.515625 = 567.2 shows as 567 without a
        // sign.
        assertEquals(-567, spinner().getRpm());
        assertEquals("567", text(R.id.stb_add));
        assertEquals("Swipe 1/6", text(R.id.tv_swipe));
        // The selector is disabled while the spinner turns.
        assertTrue(!mActivity.findViewById(R.id.sps_selector).isEnabled());

        swipe(false);
        // A swipe the other way reverses the spin at 1134, twice 567.
        assertEquals(1134, spinner().getRpm());
        for (int i = 3; i <= 6; i++)
            swipe(true);
        // Four more rightward swipes reach -2500. Once the label reads great, a further swipe
        // leaves the rpm unchanged.
        assertEquals(-2500, spinner().getRpm());
        assertEquals(mActivity.getString(R.string.great), text(R.id.tv_swipe));
        swipe(false);
        assertEquals(-2500, spinner().getRpm());
    }

    @Test
    public void spinSlowsCountsTurnsAndOpensScoreWindowThatSurvivesRestart() {
        start();
        swipe(true);
        // After one second of decay the speed lies between 0 and the swipe's 567, and tv_rpm shows
        // it without a sign.
        idle(1000);
        int rpm = Math.abs(spinner().getRpm());
        assertTrue(rpm > 0 && rpm < 567);
        assertEquals(String.valueOf(rpm), text(R.id.tv_rpm));
        // Eight more seconds bring the spinner to rest, and that opens the score window.
        idle(8000);
        assertEquals(0, spinner().getRpm());
        assertEquals(View.VISIBLE, visibility(R.id.lay_score_window));

        String turns = text(R.id.tv_circle);
        assertTrue(Integer.parseInt(turns) > 10);
        // The expected reward comes from Configs for the same turn count, so the formula is not
        // written out here.
        String reward = String.valueOf(Configs.calcScore(Integer.parseInt(turns)));
        assertEquals(turns, text(R.id.tv_circle_w));
        // This is the first result, so it is a new best. After the restart, the best line shows
        // the turn count.
        assertEquals(mActivity.getString(R.string.new_best), text(R.id.tv_best));
        assertEquals("Level 3", text(R.id.tv_level));
        assertEquals(reward, text(R.id.tv_score_w));
        swipe(true); // no swiping in the score window
        assertEquals(0, spinner().getRpm());

        // The score window and its numbers return after a full teardown, so their state outlives
        // the activity.
        restart();
        assertEquals(View.VISIBLE, visibility(R.id.lay_score_window));
        assertEquals(turns, text(R.id.tv_circle_w));
        assertEquals("Best " + turns, text(R.id.tv_best));
        assertEquals(reward, text(R.id.tv_score_w));
    }

    @Test
    public void okBanksRewardIntoScoreAndExperience() {
        // 100 is still level 3, since level 4 starts at 140.
        Configs.setSpinExp(100);
        start();
        // stb_money opens the score window with 1000 turns, as testPanelButtons shows.
        click(R.id.stb_money);
        idle(200);
        assertEquals("123", text(R.id.tv_score_w)); // 1000 turns at level 3

        click(R.id.sib_ok);
        idle(400);
        assertEquals(View.GONE, visibility(R.id.lay_score_window));
        assertEquals("123", text(R.id.tv_score));
        assertEquals("+123", text(R.id.sbv_score));
        // Experience rises by half the banked score: 100 + 123 / 2 = 161.5, which passes the 140
        // gate to level 4.
        assertEquals(161.5f, Configs.getSpinExp(), 0);
        assertEquals("Lv4", text(R.id.tv_spin_level));
        // (161.5 - 140) / (240 - 140) of the 320 px screen
        assertEquals(68, mActivity.findViewById(R.id.lay_line_exp).getWidth());
        // The upgrade buttons show when the score covers the next cost, here 123 against 30.
        assertEquals(View.VISIBLE, visibility(R.id.lay_pow_do_up));
        assertEquals(View.VISIBLE, visibility(R.id.lay_res_do_up));
    }

    @Test
    public void topLevelPlayerStartsWithFullExperienceBarAndEverySpinner() {
        Configs.setSpinExp(9660);
        start();
        idle(400);
        assertEquals("Lv32", text(R.id.tv_spin_level));
        assertEquals(320, mActivity.findViewById(R.id.lay_line_exp).getWidth());
        // The selector stops at 14, even at spin level 32.
        assertEquals(14, ((SpinnerSelector) mActivity.findViewById(R.id.sps_selector)).getLevel());
    }

    @Test
    public void powerUpgradeIsBoughtOnlyWhenAffordable() {
        // 50 pays the level-1 power cost of 30 once but not the level-2 cost of 52, so the second
        // click buys nothing.
        Configs.setScore(50);
        start();
        assertEquals(View.VISIBLE, visibility(R.id.lay_pow_do_up));
        assertEquals("30", text(R.id.tv_up_pow_score));

        click(R.id.lay_up_pow);
        assertEquals("20", text(R.id.tv_score));
        assertEquals("Lv 2", text(R.id.tv_up_pow));
        assertEquals(View.GONE, visibility(R.id.lay_pow_do_up));

        click(R.id.lay_up_pow);
        assertEquals("20", text(R.id.tv_score));
        assertEquals(2, Configs.getPowerLevel());
    }

    @Test
    public void resistanceUpgradeMakesTheSpinnerSlowDownLess() {
        Configs.setScore(50);
        start();
        // Both runs use the same 1000 rpm and 2000 ms, so only the resistance level differs
        // between them.
        spinner().setRpm(1000);
        idle(2000);
        int before = spinner().getRpm();

        click(R.id.lay_up_res);
        assertEquals("20", text(R.id.tv_score));
        assertEquals("Lv 2", text(R.id.tv_up_res));
        assertEquals(View.GONE, visibility(R.id.lay_res_do_up));
        spinner().setRpm(1000);
        idle(2000);
        assertTrue(spinner().getRpm() > before);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stripSelectsUnlockedSpinnerInIdleOnly() {
        start();
        assertEquals(imageColor(R.drawable.spinner01), spinnerColor());
        // Cells are 68 px wide, so with no scroll x / 68 gives the cell: 104 is cell 1, 172 cell 2
        // and 308 cell 4.
        tapStrip(104); // cell 1
        assertEquals(1, Configs.getSelectedIndex());
        assertEquals(imageColor(R.drawable.spinner02), spinnerColor());
        tapStrip(308); // cell 4, locked at level 3
        assertEquals(1, Configs.getSelectedIndex());

        // The chosen spinner comes back after a restart.
        restart();
        assertEquals(imageColor(R.drawable.spinner02), spinnerColor());
        swipe(true);
        tapStrip(172); // cell 2 while spinning
        assertEquals(1, Configs.getSelectedIndex());
        idle(8000);
        tapStrip(172); // in the score window
        assertEquals(1, Configs.getSelectedIndex());
    }

    @Test
    public void stripScrollsAndSpringsBackPastEitherEnd() {
        Configs.setSpinExp(2100); // level 14: every cell unlocked
        start();
        // Slow drags (50 px per 100 ms) do not fling. 14 cells of 68 px leave 636 px to scroll.
        drag(200, STRIP_Y, -10, 14, 20);
        // After 140 px of scroll, x 8 lies at strip position 148, and 148 / 68 is cell 2.
        tapStrip(8);
        assertEquals(2, Configs.getSelectedIndex());

        // Three 300 px drags push past the right end. The strip springs back to rest 636 px in, so
        // x 20 is at position 656, and 656 / 68 is cell 9.
        for (int i = 0; i < 3; i++)
            drag(310, STRIP_Y, -10, 30, 20);
        idle(400);
        tapStrip(20);
        assertEquals(9, Configs.getSelectedIndex());

        // Four drags the other way overshoot the start. Back at 0, x 76 is cell 1.
        for (int i = 0; i < 4; i++)
            drag(10, STRIP_Y, 10, 30, 20);
        idle(400);
        tapStrip(76);
        assertEquals(1, Configs.getSelectedIndex());
    }

    @Test
    public void shareAndRateOpenChooserAndStorePage() {
        start();
        // Share and rate are pressed in the score window that stb_money opens.
        click(R.id.stb_money);
        click(R.id.sib_share);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.startsWith(mActivity.getString(R.string.share_content)));
        // The message ends with the store link built from the package name.
        assertTrue(message.endsWith("details?id=com.velsadex.spinner"));

        click(R.id.sib_rate);
        Intent rate = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Robolectric by default starts intents that nothing resolves, so the market: link goes
        // through.
        assertEquals("market://details?id=com.velsadex.spinner", rate.getDataString());
    }

    @Test
    public void rateOpensStoreWebPageWhereNoStoreAppAnswers() {
        start();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.velsadex.spinner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link resolves, to a made-up browser.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here startActivity throws ActivityNotFoundException for intents nothing resolves,
        // as on a device with no store app, so the web fallback is taken.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        click(R.id.sib_rate);
        assertEquals(web.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
    }

    @Test
    public void interstitialAdIsDueOnEveryThirdScoreWindow() {
        start();
        // Each OK closes one score window. SInterstitialAd logs one line per ad due, so after
        // window w there are w / 3 lines: 0, 0, 1, 1, 1, 2.
        for (int window = 1; window <= 6; window++) {
            click(R.id.stb_money);
            idle(200);
            click(R.id.sib_ok);
            assertEquals(window / 3, ShadowLog.getLogsForTag("SInterstitialAd").size());
        }
    }

    @Test
    public void testPanelButtons() {
        start();
        click(R.id.stb_pow);
        assertEquals("POW: 2", text(R.id.stb_pow));
        // From 2, 31 more clicks go past 32 and wrap to 1.
        for (int i = 2; i <= 32; i++)
            click(R.id.stb_pow);
        assertEquals("POW: 1", text(R.id.stb_pow));
        assertEquals(1, Configs.getPowerLevel());

        // Resistance is static state, so measuring its decay before and after the click shows that
        // the new level took effect.
        int before = Resistance.getNextRpm(1000, 1000);
        click(R.id.stb_res);
        assertEquals("RES: 2", text(R.id.stb_res));
        assertEquals("Ratio: 0.4375", ShadowToast.getTextOfLatestToast());
        assertTrue(Resistance.getNextRpm(1000, 1000) > before);

        // Each stb_100 click adds 100 rpm. 26 clicks would make 2600, but the rpm stops at 2500.
        mActivity.findViewById(R.id.stb_100).performClick();
        assertEquals(100, spinner().getRpm());
        for (int i = 0; i < 25; i++)
            mActivity.findViewById(R.id.stb_100).performClick();
        assertEquals(2500, spinner().getRpm());
        spinner().setRpm(0);

        click(R.id.stb_money);
        assertEquals(View.VISIBLE, visibility(R.id.lay_score_window));
        // The panel's score window uses a fixed 1000 turns.
        assertEquals("1000", text(R.id.tv_circle_w));

        click(R.id.stb_close);
        assertEquals(View.GONE, visibility(R.id.lay_tests));
    }

    @Test
    public void pauseFreezesTheSpinAndResumeGoesOn() {
        start();
        swipe(true);
        idle(500);
        // While paused, rpm and turns stay frozen through 3 seconds of idling, and tv_rpm keeps
        // showing the frozen speed.
        mController.pause();
        int rpm = spinner().getRpm();
        String turns = text(R.id.tv_circle);
        idle(3000);
        assertEquals(rpm, spinner().getRpm());
        assertEquals(turns, text(R.id.tv_circle));
        assertEquals(String.valueOf(Math.abs(rpm)), text(R.id.tv_rpm));

        // After resume, decay and turn counting carry on from where they stopped.
        mController.resume();
        idle(3000);
        assertTrue(Math.abs(spinner().getRpm()) < Math.abs(rpm));
        assertTrue(Integer.parseInt(text(R.id.tv_circle)) > Integer.parseInt(turns));
    }
}
