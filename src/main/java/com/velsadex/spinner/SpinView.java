/*
 * Draws a bitmap rotated by the current angle. A handler loop runs every 5 ms: it advances that
 * angle from the rpm, slows the rpm through Resistance and counts whole turns. setRpm starts a
 * spin, the optional text views show the rpm and the turn count, and the stop listener gets the
 * count when the speed reaches zero. The loop starts in init and keeps rescheduling itself, even
 * when paused or idle, until release removes it.
 */
package com.velsadex.spinner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.core.SHandler;

public class SpinView extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "SpinView";

    public static final int RPM_MAX = 2500;

    private static final int TICK_TIME = 5; // ms

    public interface OnStoppedListener {
        void onStopped(int circle);
    }

    private boolean mPaused;

    private boolean mLayoutPending;
    private int mCircle = 0;
    private int mRpm = 0;
    /**
     * Current drawing angle in degrees.
     */
    private double mDegree = 0;
    /**
     * Angle where the last spin ended; turns are counted from here.
     */
    private double mStartDegree = 0;
    private SHandler mHandler;
    /**
     * Milliseconds since the speed last changed, passed to Resistance so that per-tick losses too
     * small to survive rounding still add up.
     */
    private int mNextRpmTick = TICK_TIME;
    private Bitmap mBitmap;

    private final Rect mRectSrc = new Rect();
    private final RectF mRectDest = new RectF();

    private TextView mTvRpm;
    private TextView mTvCircle;

    private OnStoppedListener mOnStoppedListener;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // While paused, the state is frozen but the loop keeps rescheduling itself.
            if (mPaused) {
                mHandler.postDelayed(mRunnable, TICK_TIME);
                return;
            }

            if (mRpm != 0) {
                // Degrees per tick are rpm*360/60000*5, so 1000 rpm turns 30 degrees every 5 ms.
                mDegree += mRpm * 360.0 / 60 / 1000 * TICK_TIME;
                double delta = mDegree - mStartDegree;
                // Once the angle is more than a full turn from the start, whole turns are counted
                // in either direction and the angle is folded back to within one turn; e.g. a
                // delta of 370 adds one turn and leaves start+10.
                if ((delta > 360.0) || (delta < -360.0)) {
                    mCircle += (int)(Math.abs(delta) / 360.0);
                    mDegree = mStartDegree + (delta % 360.0);
                    if (mTvCircle != null)
                        mTvCircle.setText(String.valueOf(mCircle));
                }
                int nextRpm = Resistance.getNextRpm(mRpm, mNextRpmTick);
                // An unchanged result means the loss rounded away, so the interval grows until a
                // change shows; any change resets it to one tick.
                if (nextRpm == mRpm) {
                    mNextRpmTick += TICK_TIME;
                } else {
                    mRpm = nextRpm;
                    mNextRpmTick = TICK_TIME;
                }
                if (mRpm == 0) {
                    // The resting angle becomes the base for the next spin's count, and the count
                    // is reset after the listener has seen it.
                    mStartDegree = mDegree;
                    if (mOnStoppedListener != null)
                        mOnStoppedListener.onStopped(mCircle);
                    mCircle = 0;
                }
            }
            if (mTvRpm != null)
                mTvRpm.setText(String.valueOf(Math.abs(mRpm)));
            invalidate();

            mHandler.postDelayed(mRunnable, TICK_TIME);
        }
    };

    public SpinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SpinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SpinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SpinView(Context context) {
        this(context, null);
    }

    private void setupViews() {
    }

    /**
     * Starts the tick loop at construction and defers setupViews until the first layout with a
     * nonzero width.
     */
    private void init() {
        mPaused = false;
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnable, TICK_TIME);
        addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            if (mLayoutPending && (getWidth() > 0)) {
                mLayoutPending = false;
                setupViews();
                invalidate();
            }
        });
    }

    /**
     * Removes the pending tick and drops the handler, which ends the loop.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap == null)
            return;

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // The canvas turns by mDegree whether or not it spins, so a stopped spinner rests at the
        // angle where it stopped.
        canvas.rotate((float)mDegree, centerX, centerY);

        mRectSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        // Fits the bitmap inside the view while keeping its aspect ratio: width first, then
        // limited by height if it is too tall; e.g. a 100x200 bitmap in a 300x400 view draws at
        // 200x400.
        float ratio = (float) mBitmap.getHeight() / mBitmap.getWidth();
        float fgDrawWidth = getWidth();
        float fgDrawHeight = fgDrawWidth * ratio;
        if (fgDrawHeight > getHeight()) {
            fgDrawHeight = getHeight();
            fgDrawWidth = fgDrawHeight / ratio;
        }
        float drawLeft = centerX - fgDrawWidth / 2;
        float drawTop = centerY - fgDrawHeight / 2;
        mRectDest.set(drawLeft, drawTop, drawLeft + fgDrawWidth, drawTop + fgDrawHeight);
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDest, null);
    }

    public void setRpmTextView(TextView tvRpm) {
        mTvRpm = tvRpm;
    }

    public void setCircleTextView(TextView tvCircle) {
        mTvCircle = tvCircle;
        if (tvCircle != null)
            tvCircle.setText("0");
    }

    public void setBitmap(Bitmap bmp) {
        mBitmap = bmp;
    }

    public int getRpm() {
        return mRpm;
    }

    public void setRpm(int rpm) {
        // Speeds outside plus or minus RPM_MAX are ignored; the sign gives the direction.
        if ((rpm >= -RPM_MAX) && (rpm <= RPM_MAX)) {
            mRpm = rpm;
            mNextRpmTick = TICK_TIME;
        }
    }

    public int getCircle() {
        return mCircle;
    }

    public void setOnStoppedListener(OnStoppedListener listener) {
        mOnStoppedListener = listener;
    }

    /**
     * Sets the drag ratio that Resistance shares across every view.
     */
    public static void setResRatio(float ratio) {
        Resistance.setRatio(ratio);
    }
}
