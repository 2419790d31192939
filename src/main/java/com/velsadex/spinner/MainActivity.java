/*
 * Runs the main spinner screen. A touch swipe adds RPM to the spinner view, and a four-stage state
 * machine (INIT, IDLE, SPINNING, SCORE) decides when swipes, the spinner selector and the score
 * window are active. A handler tick every 10 ms drives three animations: the swipe hint blink, the
 * experience bar growth and the upgrade badge blink. When the spinner stops, its circle count is
 * stored through Configs and the score window opens; pressing OK adds the computed score, grows
 * experience and returns to IDLE. Setup that needs the main layout width waits until that width is
 * non-zero.
 */
package com.velsadex.spinner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.activity.ad.SInterstitialAd;
import com.velsadex.slib.ad.strategy.SInterstitialAdStrategy;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBonusView;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.STextButton;

public class MainActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";

    /**
     * A release counts as a swipe, and can start SPINNING, only when the resulting absolute RPM is
     * above this value.
     */
    private static final int MIN_RPM = 30;
    /**
     * allowSpinning blocks more swipes in SPINNING once mSwipeCount reaches this value, and the
     * hint then shows the "great" string.
     */
    private static final int SWIPE_MAX = 6; // no more swiping after swiped such times

    /**
     * Every ANIM_*_CNT constant counts these ticks, so ANIM_UP_CNT_MAX of 200 is about 2 s.
     */
    private static final int TICK_TIME = 10; // ms
    private static final int ANIM_SWIPE_CNT_HIDE = 12; // x TICK_TIME
    private static final int ANIM_SWIPE_CNT_MAX = 22;  // x TICK_TIME
    /**
     * The tick multiplies the hide and max counts by this value in SPINNING; the int
     * multiply-assign truncates, giving 12 to 30 and 22 to 55 ticks.
     */
    private static final float ANIM_SWIPE_SLOW_RATE = 2.5f;
    private static final int ANIM_UP_CNT_ALPHA = 100;  // x TICK_TIME
    private static final int ANIM_UP_CNT_MAX = 200;  // x TICK_TIME
    /**
     * Length of the experience bar animation in ticks, about 300 ms.
     */
    private static final int ANIM_EXP_CNT_MAX = 30;

    /**
     * stageSwitch accepts only these moves: INIT or SCORE to IDLE, IDLE to SPINNING, and SPINNING
     * to SCORE. It ignores any other request.
     */
    private enum Stage {
        INIT,
        IDLE,
        SPINNING,
        SCORE
    }

    /**
     * Static field, reassigned on every onCreate.
     */
    private static Typeface sMainFontFace;

    private RelativeLayout mLayMain, mLayExp, mLayScoreWindow, mLayPowUp, mLayResUp;
    private SBonusView mSbvScore;
    private TextView mTvSwipe, mTvScore, mTvSpinLevel, mTvPowLevel, mTvPowScore, mTvResLevel, mTvResScore;

    private TextView mTvCircleW, mTvBestW, mTvLevelW, mTvScoreW, mTvX2W;

    private SpinnerSelector mSpsSelector;

    private Stage mStage = Stage.INIT;

    private VelocityTracker mVt;

    /**
     * Counted swipes since the last entry into IDLE, which resets the count to 0.
     */
    private int mSwipeCount;
    /**
     * Score computed when the score window opens; it is added to the stored score on return to
     * IDLE and then reset to 0.
     */
    private int mGainScore;

    /**
     * While true, the tick only reschedules itself, so the animations resume where they left off.
     */
    private boolean mPaused = false;
    /**
     * Passed through SInterstitialAdStrategy.tick on every checkAd call; an ad is shown whenever
     * the returned value is 0.
     */
    private int mAdTickCnt = -1;
    private int mAnimSwpCnt = 0, mAnimUpCnt = 0, mAnimExpCnt = 0;
    /**
     * Current and target pixel widths of the experience bar; the tick moves the first toward the
     * second.
     */
    private int mExpWidth = 0, mExpTarget = 0;

    private ValueAnimator mValueAnimator;

    private SpinView mSvSpinner;

    private SHandler mHandler;
    /**
     * Reposts itself every TICK_TIME on both of its paths, so the loop runs until onDestroy
     * removes the callback.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPaused) {
                mHandler.postDelayed(mRunnable, TICK_TIME);
                return;
            }

            // The hint is visible for the first hide-count ticks of a cycle and hidden until the
            // max count, then the cycle restarts. When swipes are not allowed, the hint stays
            // visible.
            if (allowSpinning()) {
                int swpHideCnt = ANIM_SWIPE_CNT_HIDE;
                int maxSwpCnt = ANIM_SWIPE_CNT_MAX;
                if (mStage == Stage.SPINNING) {
                    swpHideCnt *= ANIM_SWIPE_SLOW_RATE;
                    maxSwpCnt *= ANIM_SWIPE_SLOW_RATE;
                }
                mAnimSwpCnt++;
                // The == makes the hide happen once per cycle. In IDLE, ticks 1 to 11 are visible,
                // ticks 12 to 21 hidden, and at 22 the count resets and the hint shows again.
                if (mAnimSwpCnt == swpHideCnt) {
                    mTvSwipe.setVisibility(View.INVISIBLE);
                } else if (mAnimSwpCnt >= maxSwpCnt) {
                    mAnimSwpCnt = 0;
                    mTvSwipe.setVisibility(View.VISIBLE);
                }
            } else {
                mAnimSwpCnt = 0;
                mTvSwipe.setVisibility(View.VISIBLE);
            }

            // mExpWidth stays at the start value until the animation ends, so each step is a
            // fraction of the whole distance, not an accumulated amount. Example: start 100,
            // target 400, tick 15 gives progress 0.5 and w 250.
            if (mExpWidth != mExpTarget) {
                mAnimExpCnt++;
                int w;
                // At 30 ticks the bar snaps to the target and the counter resets, which also ends
                // the animation because the widths become equal.
                if (mAnimExpCnt >= ANIM_EXP_CNT_MAX) {
                    mExpWidth = mExpTarget;
                    w = mExpWidth;
                    mAnimExpCnt = 0;
                } else {
                    float progress = mAnimExpCnt / (float) ANIM_EXP_CNT_MAX;
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 1) {
                        progress = 1;
                    }
                    int max = mLayMain.getWidth();
                    int val = 0;
                    if (mExpWidth < mExpTarget) {
                        val = mExpTarget - mExpWidth;
                    } else {
                        // level up: run to the end of the line, then wrap around
                        val = max - mExpWidth + mExpTarget;
                    }
                    int step = (int) (val * progress);
                    w = mExpWidth + step;
                    // Wrap example: width 1000, start 800, target 200 gives val 400; at progress
                    // 0.75, w is 1100, which wraps to 100.
                    if (w > max) {
                        w = w - max;
                    }
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayExp.getLayoutParams();
                params.width = w;
                mLayExp.setLayoutParams(params);
            }

            // With the increment first, counts 1 to 99 give alpha 1 and 100 to 199 give 0; at 200
            // the count resets to 0 with alpha 1. The result is about 1 s shown and 1 s hidden.
            if (mLayPowUp.getVisibility() == View.VISIBLE || mLayResUp.getVisibility() == View.VISIBLE) {
                // blink: shown for the first part of the cycle, hidden for the rest
                float alpha = 0.0f;
                mAnimUpCnt++;
                if (mAnimUpCnt >= ANIM_UP_CNT_MAX) {
                    mAnimUpCnt = 0;
                    alpha = 1.0f;
                } else if (mAnimUpCnt < ANIM_UP_CNT_ALPHA) {
                    alpha = 1.0f;
                }
                if (mLayPowUp.getVisibility() == View.VISIBLE) {
                    mLayPowUp.setAlpha(alpha);
                }
                if (mLayResUp.getVisibility() == View.VISIBLE) {
                    mLayResUp.setAlpha(alpha);
                }
            }

            mHandler.postDelayed(mRunnable, TICK_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        keepScreenOn = true;
        super.onCreate(savedInstanceState);
        // Must run before any Configs getter below.
        Configs.init(this);
        setContentView(R.layout.activity_main);

        sMainFontFace = Typeface.createFromAsset(getAssets(), "fonts/artifika_regular.ttf");

        mVt = VelocityTracker.obtain();

        // The resistance ratio is set statically on SpinView, so it is reapplied here and after
        // every resistance change.
        SpinView.setResRatio(Configs.getResistanceRatio());

        mStage = Stage.INIT;
        mSwipeCount = 0;
        mGainScore = 0;

        mLayMain = findViewById(R.id.lay_main);
        mTvScore = findViewById(R.id.tv_score);
        mTvScore.setTypeface(sMainFontFace);
        mTvScore.setText(String.valueOf(Configs.getScore()));
        mSbvScore = findViewById(R.id.sbv_score);
        mSbvScore.setPitch(SScreen.dpToPx(16.0f));

        mSpsSelector = findViewById(R.id.sps_selector);

        mTvSwipe = findViewById(R.id.tv_swipe);
        mTvSwipe.setTypeface(sMainFontFace);

        mSvSpinner = findViewById(R.id.sv_spinner);
        // The listener ignores its argument and stores mSvSpinner.getCircle(); openScoreWindow
        // reads the stored value back from Configs.
        mSvSpinner.setOnStoppedListener(circle -> {
            Configs.setScoreWindowCircle(mSvSpinner.getCircle());
            stageSwitch(Stage.SCORE);
        });
        TextView tvRpm = findViewById(R.id.tv_rpm);
        tvRpm.setTypeface(sMainFontFace);
        TextView tvCircle = findViewById(R.id.tv_circle);
        tvCircle.setTypeface(sMainFontFace);

        mSvSpinner.setRpmTextView(tvRpm);
        mSvSpinner.setCircleTextView(tvCircle);

        mSpsSelector.setLevel(Configs.getSpinLevel());
        mSpsSelector.setSelectedIndex(Configs.getSelectedIndex());
        mSvSpinner.setBitmap(mSpsSelector.getCurrentSel());
        // A selection is applied only in IDLE; otherwise neither the spinner bitmap nor the stored
        // index changes.
        mSpsSelector.setOnSelectedListener(index -> {
            if (mStage == Stage.IDLE) {
                mSvSpinner.setBitmap(mSpsSelector.getCurrentSel());
                Configs.setSelectedIndex(index);
            }
        });

        mTvSpinLevel = findViewById(R.id.tv_spin_level);
        mTvSpinLevel.setTypeface(sMainFontFace);

        mTvPowLevel = findViewById(R.id.tv_up_pow);
        mTvPowLevel.setTypeface(sMainFontFace);
        mTvPowLevel.setText(getString(R.string.lv) + " " + Configs.getPowerLevel());
        mTvPowScore = findViewById(R.id.tv_up_pow_score);
        mTvPowScore.setTypeface(sMainFontFace);

        mTvResLevel = findViewById(R.id.tv_up_res);
        mTvResLevel.setTypeface(sMainFontFace);
        mTvResLevel.setText(getString(R.string.lv) + " " + Configs.getResistanceLevel());
        mTvResScore = findViewById(R.id.tv_up_res_score);
        mTvResScore.setTypeface(sMainFontFace);

        mLayPowUp = findViewById(R.id.lay_pow_do_up);
        mLayResUp = findViewById(R.id.lay_res_do_up);

        // The click acts only while the badge is visible, which checkUpdates allows only when the
        // score covers the cost. checkUpdates then refreshes both badges for the lowered score.
        findViewById(R.id.lay_up_pow).setOnClickListener(v -> {
            if (mLayPowUp.getVisibility() == View.VISIBLE) {
                doPowUp();
                checkUpdates();
            }
        });
        findViewById(R.id.lay_up_res).setOnClickListener(v -> {
            if (mLayResUp.getVisibility() == View.VISIBLE) {
                doResUp();
                checkUpdates();
            }
        });

        mLayExp = findViewById(R.id.lay_line_exp);

        setTestViews();
        setScoreWindowViews();

        // The width can still be 0 here before layout. setupViews needs it because setExp scales
        // the bar by it, so setup waits for the first layout with a non-zero width.
        if (mLayMain.getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mLayMain.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mLayoutPending && mLayMain.getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        });
    }

    /**
     * Stays true until setupViews has run once, so the layout listener triggers it only once.
     */
    private boolean mLayoutPending = false;
    /**
     * Starts the tick loop and targets the bar, then restores the stage. If the score window was
     * open when the screen was last left, the stage is forced to SPINNING so the SPINNING-to-SCORE
     * guard passes and the window reopens with the stored circle. Otherwise the stage moves from
     * INIT to IDLE.
     */
    private void setupViews() {
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnable, TICK_TIME);

        // mExpWidth starts at 0, so the bar animates from empty up to the stored experience.
        setExp(Configs.getSpinExp());

        if (Configs.scoreWindowOpened()) {
            mStage = Stage.SPINNING;
            stageSwitch(Stage.SCORE);
        } else {
            stageSwitch(Stage.IDLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        if (mSvSpinner != null) {
            mSvSpinner.setPaused(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        if (mSvSpinner != null) {
            mSvSpinner.setPaused(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is still null if a layout with a non-zero width never happened.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mVt != null) {
            mVt.recycle();
        }
        mSvSpinner.release();
        mSpsSelector.release();
    }

    /**
     * Velocity is collected between down and up, and the release turns the speed into an RPM
     * boost. Returns true on every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowSpinning()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Clearing on down keeps samples from the last gesture out of this one.
                    mVt.clear();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mVt.addMovement(event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Units of 100 means velocities are in pixels per 100 ms.
                    mVt.computeCurrentVelocity(100);
                    float xv = mVt.getXVelocity();
                    float yv = mVt.getYVelocity();
                    float v = (float) Math.hypot(xv, yv);
                    float baseAdd;
                    // Below 1000 the curve is cubic, above it linear: v 500 gives 125, v 1000
                    // gives 1000, v 2000 gives 1100. The two pieces meet at 1000.
                    if (v > 1000) {
                        baseAdd = 1000 + (v - 1000) / 10;
                    } else {
                        baseAdd = (float) Math.pow(v / 100.0, 3.0);
                    }
                    int rpmAdd = (int) (baseAdd * Configs.getPowerRatio());
                    TextView tvStb = findViewById(R.id.stb_add);
                    tvStb.setText(String.valueOf(rpmAdd));

                    // The boost adds to the current magnitude whatever the current direction,
                    // capped at RPM_MAX. Rightward velocity gives negative RPM. Example: RPM -300,
                    // boost 125, leftward swipe gives +425.
                    int value = Math.abs(mSvSpinner.getRpm()) + rpmAdd;
                    if (value > SpinView.RPM_MAX) {
                        value = SpinView.RPM_MAX;
                    }
                    int direction = xv >= 0 ? -1 : 1;
                    mSvSpinner.setRpm(direction * value);
                    // A weak swipe still sets the RPM but is not counted and does not change the
                    // stage. stageSwitch moves to SPINNING only from IDLE.
                    if (value > MIN_RPM) {
                        mSwipeCount++;
                        updateSwipeIns();
                        stageSwitch(Stage.SPINNING);
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Turns experience into a fraction of the main width, clamped to 0..1, and resets the
     * animation counter so the tick animates from the current width. It also refreshes the level
     * label and the selector level.
     */
    private void setExp(float exp) {
        float expPct = Configs.getExpPercent(exp);
        if (expPct < 0) {
            expPct = 0;
        } else if (expPct > 1) {
            expPct = 1;
        }
        mExpTarget = (int) (mLayMain.getWidth() * expPct);
        mAnimExpCnt = 0;

        int level = Configs.getSpinLevel();
        mTvSpinLevel.setText(getString(R.string.lv) + level);
        mSpsSelector.setLevel(level);
    }

    private void stageSwitch(Stage stage) {
        switch (stage) {
            case INIT:
                break;
            case IDLE:
                // Entering IDLE resets the swipe count and hint, hides the score window and adds
                // the pending gain to the stored score. Example: score 500 and gain 120 store 620
                // and show "+120".
                if (mStage == Stage.INIT || mStage == Stage.SCORE) {
                    mStage = stage;
                    mSwipeCount = 0;
                    updateSwipeIns();
                    closeScoreWindow();
                    if (mGainScore > 0) {
                        mSbvScore.setText("+" + mGainScore);
                        int score = Configs.getScore() + mGainScore;
                        Configs.setScore(score);
                        mTvScore.setText(String.valueOf(score));
                        // The value returned by gainExp goes to setExp, which gives the bar a new
                        // target.
                        setExp(Configs.gainExp(mGainScore));
                        mGainScore = 0;
                    }
                    // Runs after any gain is added, so the badges reflect the new score.
                    checkUpdates();
                    mSpsSelector.setEnabled(true);
                }
                break;
            case SPINNING:
                if (mStage == Stage.IDLE) {
                    mStage = stage;
                    mSpsSelector.setEnabled(false);
                }
                break;
            case SCORE:
                if (mStage == Stage.SPINNING) {
                    mStage = stage;
                    mSpsSelector.setEnabled(false);
                    openScoreWindow();
                }
                break;
        }
    }

    /**
     * Swipes are accepted in IDLE, or in SPINNING while fewer than SWIPE_MAX have been counted,
     * and never in INIT or SCORE.
     */
    private boolean allowSpinning() {
        return mStage == Stage.IDLE || (mStage == Stage.SPINNING && mSwipeCount < SWIPE_MAX);
    }

    /**
     * Wires the lay_tests panel. The power and resistance buttons cycle levels through 1 to 32,
     * wrapping from 32 to 1. stb_100 adds 100 to the signed RPM, capped at RPM_MAX. stb_money
     * opens the score window with 1000 circles, and stb_close hides the panel.
     */
    private void setTestViews() {
        STextButton stb = findViewById(R.id.stb_pow);
        stb.setText("POW: " + Configs.getPowerLevel());
        stb.setOnClickListener(v -> {
            int level = Configs.getPowerLevel();
            level++;
            if (level > 32) {
                level = 1;
            }
            Configs.setPowerLevel(level);
            ((STextButton) v).setText("POW: " + level);
        });
        stb = findViewById(R.id.stb_res);
        stb.setText("RES: " + Configs.getResistanceLevel());
        stb.setOnClickListener(v -> {
            int level = Configs.getResistanceLevel();
            level++;
            if (level > 32) {
                level = 1;
            }
            Configs.setResistanceLevel(level);
            Toast.makeText(v.getContext(), "Ratio: " + Configs.getResistanceRatio(), Toast.LENGTH_SHORT).show();
            // The resistance change takes effect on the spinner only through this static call.
            SpinView.setResRatio(Configs.getResistanceRatio());
            ((STextButton) v).setText("RES: " + level);
        });
        stb = findViewById(R.id.stb_100);
        stb.setOnClickListener(v -> {
            int rpm = mSvSpinner.getRpm() + 100;
            if (rpm > SpinView.RPM_MAX) {
                rpm = SpinView.RPM_MAX;
            }
            mSvSpinner.setRpm(rpm);
        });
        View view = findViewById(R.id.stb_money);
        view.setOnClickListener(v -> {
            // Setting the stage directly lets the SPINNING-to-SCORE guard pass from any stage.
            mStage = Stage.SPINNING;
            Configs.setScoreWindowCircle(1000);
            stageSwitch(Stage.SCORE);
        });
        view = findViewById(R.id.stb_close);
        view.setOnClickListener(v -> {
            findViewById(R.id.lay_tests).setVisibility(View.GONE);
        });
    }

    private void setScoreWindowViews() {
        mLayScoreWindow = findViewById(R.id.lay_score_window);
        // Consumes every touch on the window, so touches on it never reach onTouchEvent and cannot
        // swipe.
        mLayScoreWindow.setOnTouchListener((v, event) -> true);
        mTvCircleW = findViewById(R.id.tv_circle_w);
        mTvCircleW.setTypeface(sMainFontFace);
        mTvBestW = findViewById(R.id.tv_best);
        mTvBestW.setTypeface(sMainFontFace);
        mTvLevelW = findViewById(R.id.tv_level);
        mTvLevelW.setTypeface(sMainFontFace);
        TextView tv = findViewById(R.id.tv_reward_w);
        tv.setTypeface(sMainFontFace);
        mTvScoreW = findViewById(R.id.tv_score_w);
        mTvScoreW.setTypeface(sMainFontFace);
        mTvX2W = findViewById(R.id.tv_x2_w);
        mTvX2W.setTypeface(sMainFontFace);
        mTvX2W.setVisibility(View.GONE);
        SImageButton sib = findViewById(R.id.sib_share);
        sib.setEffect(SImageButton.Effect.SCALE);
        sib.setOnClickListener(v -> {
            SShare share = new SShare(MainActivity.this);
            String shareMessage = getString(R.string.share_content) + " https://play.google.com/store/apps/details?id=" + getApplication().getPackageName();
            share.share(getString(R.string.share_to), shareMessage);
        });
        sib = findViewById(R.id.sib_rate);
        sib.setEffect(SImageButton.Effect.SCALE);
        sib.setOnClickListener(v -> {
            SNet.visitMarketDetail(MainActivity.this);
        });
        sib = findViewById(R.id.sib_ok);
        sib.setEffect(SImageButton.Effect.SCALE);
        sib.setOnClickListener(v -> {
            // The persisted flags are cleared before switching, so a restart does not reopen the
            // window. stageSwitch to IDLE then adds mGainScore.
            Configs.setScoreWindowOpened(false);
            Configs.setScoreDoubled(false);
            stageSwitch(Stage.IDLE);
        });
    }

    /**
     * Persists the opened flag, which setupViews checks to reopen the window after a restart. It
     * also records a new best circle when the stored circle beats the old best, and computes the
     * gain that IDLE later adds.
     */
    private void openScoreWindow() {
        Configs.setScoreWindowOpened(true);
        mLayScoreWindow.setVisibility(View.VISIBLE);
        if (Configs.scoreDoubled()) {
            mTvX2W.setVisibility(View.VISIBLE);
        } else {
            mTvX2W.setVisibility(View.GONE);
        }

        int frozenCircle = Configs.getScoreWindowCircle();
        Log.i(TAG, "frozen circle " + frozenCircle);
        mTvCircleW.setText(String.valueOf(frozenCircle));
        int bestCircle = Configs.getBestCircle();
        if (frozenCircle > bestCircle) {
            Configs.setBestCircle(frozenCircle);
            mTvBestW.setText(getString(R.string.new_best));
        } else {
            mTvBestW.setText(getString(R.string.best) + " " + bestCircle);
        }
        mTvLevelW.setText(getString(R.string.level) + " " + Configs.getSpinLevel());
        mGainScore = Configs.calcScore(frozenCircle);
        mTvScoreW.setText(String.valueOf(mGainScore));

        startScoreWindowAnimator();
    }

    /**
     * Scales the window and its background alpha from 0.3 to 1 over 100 ms, with acceleration.
     * Both end and cancel restore full scale and alpha and call checkAd. Each call replaces
     * mValueAnimator, so onDestroy cancels only the latest animator.
     */
    private void startScoreWindowAnimator() {
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(0.3f, 1.0f);
        mValueAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        mValueAnimator.setDuration(100);
        mValueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Background alpha is 0..255; value 0.3 gives 76.
            mLayScoreWindow.getBackground().setAlpha((int) (255 * value));
            mLayScoreWindow.setScaleX(value);
            mLayScoreWindow.setScaleY(value);
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mLayScoreWindow.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLayScoreWindow.getBackground().setAlpha(255);
                mLayScoreWindow.setScaleX(1);
                mLayScoreWindow.setScaleY(1);
                checkAd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mLayScoreWindow.setEnabled(true);
                mLayScoreWindow.setAlpha(1);
                mLayScoreWindow.setScaleX(1);
                mLayScoreWindow.setScaleY(1);
                checkAd();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mValueAnimator.start();
    }

    private void closeScoreWindow() {
        mLayScoreWindow.setVisibility(View.GONE);
    }

    /**
     * In the swipe_nm string, every N becomes the count and every M becomes SWIPE_MAX; a count of
     * 2 gives "2" and "6".
     */
    private void updateSwipeIns() {
        String swipeIns;
        if (mSwipeCount == 0) {
            swipeIns = getString(R.string.swipe);
        } else if (mSwipeCount >= SWIPE_MAX) {
            swipeIns = getString(R.string.great);
        } else {
            swipeIns = getString(R.string.swipe_nm).replace("N", String.valueOf(mSwipeCount)).replace("M", String.valueOf(SWIPE_MAX));
        }
        mTvSwipe.setText(swipeIns);
    }

    /**
     * Each badge is shown only when its cost is positive and the score is at least the cost. The
     * cost text is updated only when the badge is shown.
     */
    private void checkUpdates() {
        int score = Configs.getScore();

        boolean powUpVisible = false;
        {
            int pow = Configs.getPowerLevel();
            int powerUpCost = Configs.getPowUpCost(pow);
            if (powerUpCost > 0 && score >= powerUpCost) {
                powUpVisible = true;
                mTvPowScore.setText(String.valueOf(powerUpCost));
            }
        }
        if (powUpVisible) {
            mLayPowUp.setVisibility(View.VISIBLE);
        } else {
            mLayPowUp.setVisibility(View.GONE);
        }

        boolean resUpVisible = false;
        {
            int res = Configs.getResistanceLevel();
            int resUpCost = Configs.getResUpCost(res);
            if (resUpCost > 0 && score >= resUpCost) {
                resUpVisible = true;
                mTvResScore.setText(String.valueOf(resUpCost));
            }
        }
        if (resUpVisible) {
            mLayResUp.setVisibility(View.VISIBLE);
        } else {
            mLayResUp.setVisibility(View.GONE);
        }
    }

    /**
     * Deducts the cost without checking the score, because the click handler calls it only while
     * the badge is visible. The level is read back from Configs after the set, so the label shows
     * the stored value.
     */
    private void doPowUp() {
        int currPowLevel = Configs.getPowerLevel();
        int powerCost = Configs.getPowUpCost(currPowLevel);
        if (powerCost > 0) {
            mSbvScore.setText("-" + powerCost);

            int score = Configs.getScore();
            score -= powerCost;
            Configs.setScore(score);
            mTvScore.setText(String.valueOf(score));

            currPowLevel++;
            Configs.setPowerLevel(currPowLevel);
            currPowLevel = Configs.getPowerLevel();
            mTvPowLevel.setText(getString(R.string.lv) + " " + currPowLevel);
        }
    }

    /**
     * Same steps as doPowUp, plus pushing the new resistance ratio to SpinView.
     */
    private void doResUp() {
        int currResLevel = Configs.getResistanceLevel();
        int resCost = Configs.getResUpCost(currResLevel);
        if (resCost > 0) {
            mSbvScore.setText("-" + resCost);

            int score = Configs.getScore();
            score -= resCost;
            Configs.setScore(score);
            mTvScore.setText(String.valueOf(score));

            currResLevel++;
            Configs.setResistanceLevel(currResLevel);
            currResLevel = Configs.getResistanceLevel();
            mTvResLevel.setText(getString(R.string.lv) + " " + currResLevel);

            SpinView.setResRatio(Configs.getResistanceRatio());
        }
    }

    /**
     * Runs after each score window animation ends or is cancelled, so an ad can appear only once
     * the window has finished opening.
     */
    private void checkAd() {
        mAdTickCnt = SInterstitialAdStrategy.tick(mAdTickCnt);
        if (mAdTickCnt == 0) {
            SInterstitialAd.getInstance().showAd(MainActivity.this);
        }
    }
}
