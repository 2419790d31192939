/*
 * Horizontal strip of square cells, one per demo image, scrolled by dragging, with rubber-band
 * overscroll, spring-back and fling animations. Cells below mLevel show their demo image and can
 * be tapped to select; locked cells alternate question and smile images. setupViews derives the
 * cell size from the view height and the scroll limit from the total strip width, and it runs
 * again when the layout size changes. A tap selects by index and notifies the listener, and
 * getCurrentSel decodes the full-size spinner bitmap at the same index in the second table.
 */
package com.velsadex.spinner;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class SpinnerSelector extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "SpinnerSelector";

    private static final int DEFAULT_SELECTED_COLOR = 0xFF42B6FB;
    /**
     * A touch that drifts no more than this from where it went down still counts as a tap.
     */
    private static final float CLICK_MOV_TOLERANCE = SScreen.dpToPx(4);
    /**
     * Gap between cells, and also the stroke width of the selection frame.
     */
    private static final float FRAME_SIZE = SScreen.dpToPx(4);
    private static final int[] SPINNER_DEMO_RES_ID = {
            R.drawable.demo01, R.drawable.demo02, R.drawable.demo03,
            R.drawable.demo04, R.drawable.demo05, R.drawable.demo06,
            R.drawable.demo07, R.drawable.demo08, R.drawable.demo09,
            R.drawable.demo10, R.drawable.demo11, R.drawable.demo12,
            R.drawable.demo13, R.drawable.demo14,
    };
    /**
     * Full-size spinner images, matched by index to the demo thumbnails.
     */
    private static final int[] SPINNER_RES_ID = {
            R.drawable.spinner01, R.drawable.spinner02, R.drawable.spinner03,
            R.drawable.spinner04, R.drawable.spinner05, R.drawable.spinner06,
            R.drawable.spinner07, R.drawable.spinner08, R.drawable.spinner09,
            R.drawable.spinner10, R.drawable.spinner11, R.drawable.spinner12,
            R.drawable.spinner13, R.drawable.spinner14,
    };

    /**
     * Images fill at most this share of a cell's side.
     */
    private static final float BITMAP_SIZE_RATIO = 0.7f;

    public interface OnSelectedListener {
        void onSelected(int index);
    }

    /**
     * Number of columns drawn per frame, capped at the image count.
     */
    private float mCellMax = 0;
    private float mCellSize = 0;
    /**
     * Count of unlocked cells, starting from index 0.
     */
    private int mLevel = 1;

    private VelocityTracker mVt;
    private boolean mLayoutPending;
    private List<Bitmap> mBitmapList;
    private Paint mPaint;
    private Paint mPaintSel;
    private Bitmap mBitmapQues, mBitmapSmile;
    /**
     * Touch x and scroll offset at ACTION_DOWN; each move is measured from these.
     */
    private float mX0, mOffset0;

    private boolean mAnimating;
    private ValueAnimator mValueAnimator;

    private final Rect mRectSrc = new Rect();
    private final RectF mRectDest = new RectF();

    private int mCurSelIndex = 0;
    private int mSelColor = DEFAULT_SELECTED_COLOR;

    /**
     * Largest leftward scroll; the offset settles within [-mMaxSpan, 0].
     */
    private float mMaxSpan;
    /**
     * Horizontal canvas shift; negative values scroll the strip left.
     */
    private float mOffset;

    private boolean mMoved = false;
    private OnSelectedListener mOnSelectedListener;

    public SpinnerSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SpinnerSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SpinnerSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SpinnerSelector(Context context) {
        this(context, null);
    }

    private void setupViews() {
        mCellSize = getHeight();
        // Cells that fit across the width, rounded up, plus one: width 1000 and height 300 give
        // 1299/300+1, so 5 columns, which covers the partly hidden cell while scrolling.
        mCellMax = (int)((getWidth() + mCellSize - 1.0f) / mCellSize + 1); // add 1 for safe margin
        if (mCellMax > SPINNER_DEMO_RES_ID.length)
            mCellMax = SPINNER_DEMO_RES_ID.length;
        // Total strip width (a leading gap plus each cell with its gap) minus the view width; e.g.
        // 14 cells of 100 with gaps of 4 in a 500-wide view give 4+14*104-500 = 960.
        mMaxSpan = FRAME_SIZE + SPINNER_DEMO_RES_ID.length * (mCellSize + FRAME_SIZE) - getWidth();
        if (mMaxSpan < 0)
            mMaxSpan = 0;
    }

    private void init() {
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        // The tracker is kept for the view's lifetime and recycled in release.
        mVt = VelocityTracker.obtain();
        mAnimating = false;
        mBitmapList = new ArrayList<>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.STROKE);
        mPaintSel.setStrokeWidth(FRAME_SIZE);
        mPaintSel.setColor(mSelColor);
        mOffset = 0;
        mBitmapQues = BitmapFactory.decodeResource(getResources(), R.drawable.img_question);
        mBitmapSmile = BitmapFactory.decodeResource(getResources(), R.drawable.img_smile);
        // Every demo bitmap is decoded up front, and the list size bounds mLevel.
        for (int id: SPINNER_DEMO_RES_ID) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
            mBitmapList.add(bmp);
        }
        addOnLayoutChangeListener((View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            // Set up on the first layout with a width, and again whenever the size changes.
            if ((mLayoutPending || (right - left != oldRight - oldLeft)
                    || (bottom - top != oldBottom - oldTop)) && (getWidth() > 0)) {
                mLayoutPending = false;
                setupViews();
                invalidate();
            }
        });
    }

    /**
     * Cancels any scroll animation and recycles the velocity tracker.
     */
    public void release() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mVt != null)
            mVt.recycle();
    }

    public void setLevel(int level) {
        // Valid levels start at 1, and a level past the number of demo images unlocks them all.
        // The selection is pulled back to the last unlocked cell.
        if (level >= 1) {
            mLevel = Math.min(level, mBitmapList.size());
            if (mCurSelIndex >= mLevel)
                mCurSelIndex = mLevel - 1;
            invalidate();
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public void setSelColor(int color) {
        mSelColor = color;
        invalidate();
    }

    public int getSelColor() {
        return mSelColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setupViews has sized the cells.
        if ((mCellSize <= 0) || (mCellMax <= 0))
            return;
        mPaint.setColor(0xEEDDDDDD);
        canvas.drawPaint(mPaint);
        canvas.translate(mOffset, 0);

        float iconCellSize = mCellSize + FRAME_SIZE;
        // First cell under the left edge: with offset -250 and cells of 104, drawing starts at
        // index 2.
        int baseIndex = 0;
        if (mOffset < 0)
            baseIndex = (int)(-mOffset / iconCellSize);

        // The frame turns gray when the view is disabled, and taps then select nothing.
        if (isEnabled())
            mPaintSel.setColor(mSelColor);
        else
            mPaintSel.setColor(Color.LTGRAY);

        for (int col = 0; col < mCellMax; col++) {
            int index = col + baseIndex;
            if (index >= SPINNER_DEMO_RES_ID.length)
                break;

            Bitmap bmp;
            if (index < mLevel) {
                bmp = mBitmapList.get(index);
                mPaint.setColor(0xFFF9F9F9);
            } else {
                if ((index % 2 == 0) && (mBitmapQues != null))
                    bmp = mBitmapQues;
                else
                    bmp = mBitmapSmile;
                mPaint.setColor(0xFFFFF8EF);
            }
            // Positions use the absolute index because the canvas is already shifted by mOffset.
            canvas.drawRect(FRAME_SIZE + index * iconCellSize, FRAME_SIZE,
                    FRAME_SIZE + index * iconCellSize + mCellSize,
                    mCellSize - FRAME_SIZE, mPaint);

            if (bmp != null) {
                mRectSrc.set(0, 0, bmp.getWidth(), bmp.getHeight());
                // The image is scaled to fit a square of 70% of the cell, keeping its aspect
                // ratio, and is centred in the cell.
                float ratio = (float) bmp.getHeight() / bmp.getWidth();
                float dstSize0 = mCellSize * BITMAP_SIZE_RATIO;
                float dstWidth = dstSize0;
                float dstHeight = dstWidth * ratio;
                if (dstHeight > dstSize0) {
                    dstHeight = dstSize0;
                    dstWidth = dstHeight / ratio;
                }
                float dstX = FRAME_SIZE + index * iconCellSize + (mCellSize - dstWidth) / 2;
                float dstY = FRAME_SIZE + (mCellSize - dstHeight) / 2;
                mRectDest.set(dstX, dstY, dstX + dstWidth, dstY + dstHeight);
                canvas.drawBitmap(bmp, mRectSrc, mRectDest, null);
            }
            if (index == mCurSelIndex)
                canvas.drawRect(FRAME_SIZE + mCurSelIndex * iconCellSize,
                        FRAME_SIZE,
                        FRAME_SIZE + mCurSelIndex * iconCellSize + mCellSize,
                        mCellSize - FRAME_SIZE, mPaintSel);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                // Touching during an animation jumps it to its end, so the drag starts from a
                // settled offset.
                if (mAnimating)
                    mValueAnimator.end();
                mX0 = x;
                mOffset0 = mOffset;
                mVt.clear();
                break;

            case MotionEvent.ACTION_MOVE:
                float xOff = x - mX0;
                if ((xOff > CLICK_MOV_TOLERANCE) || (xOff < -CLICK_MOV_TOLERANCE))
                    mMoved = true;
                // Beyond the start with the finger still moving right, the offset follows half the
                // drag, but only when that moves it further out; otherwise it follows the full
                // drag; e.g. offset0 10, current 20, xOff 30 gives 25.
                if ((mOffset > 0) && (xOff > 0)) {
                    float newOffset = mOffset0 + xOff / 2;
                    if (newOffset > mOffset)
                        mOffset = newOffset;
                    else
                        mOffset = mOffset0 + xOff;

                } else if ((mOffset < -mMaxSpan) && (xOff < 0)) {
                    // Mirror case past the far end, with the finger moving left.
                    float newOffset = mOffset0 + xOff / 2;
                    if (newOffset < mOffset)
                        mOffset = newOffset;
                    else
                        mOffset = mOffset0 + xOff;
                } else {
                    mOffset = mOffset0 + xOff;
                }
                invalidate();
                mVt.addMovement(event);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A cancelled gesture selects nothing, but still springs back or flings.
                if (isEnabled() && !mMoved && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // The tap is converted to strip coordinates by undoing the scroll and the
                    // leading gap; e.g. offset -200, x 150, gap 4 and cell 100 give
                    // (200+150-4)/104 = index 3.
                    xOff = -mOffset + x - FRAME_SIZE;
                    if (xOff < 0)
                        xOff = 0;
                    int index = (int)(xOff / (mCellSize + FRAME_SIZE));
                    // Only unlocked cells can be selected; a tap on a locked cell changes nothing.
                    if (index < mLevel) {
                        mCurSelIndex = index;
                        invalidate();
                        if (mOnSelectedListener != null)
                            mOnSelectedListener.onSelected(mCurSelIndex);
                    }
                }

                int duration;
                float target;
                // Overscrolled ends spring back in 300 ms.
                if (mOffset > 0) {
                    target = 0;
                    startOffsetAnimator(target, new DecelerateInterpolator(1.0f), 300);
                } else if (mOffset < -mMaxSpan) {
                    target = -mMaxSpan;
                    startOffsetAnimator(target, new DecelerateInterpolator(1.0f), 300);
                } else {
                    // Velocity is measured in pixels per 100 ms.
                    mVt.computeCurrentVelocity(100);
                    float xV = mVt.getXVelocity();
                    // Fling time is the speed rounded down to a multiple of 100 ms per 100 px, and
                    // the travel is xV*time/500; e.g. xV -250 gives 200 ms and -100 px. Below 100
                    // px per 100 ms, no fling starts.
                    int timeBase = (int)(Math.abs(xV) / 100);
                    timeBase *= 100;
                    duration = timeBase;
                    target = mOffset + xV * timeBase / 500;
                    // A fling that would pass an end stops there, with the time cut to match; e.g.
                    // offset -50 and xV 500 would travel 500, so it stops at 0 after 50*500/500 =
                    // 50 ms.
                    if (target > 0) {
                        duration = (int)(-mOffset * 500 / xV);
                        target = 0;
                    } else if (target < -mMaxSpan) {
                        duration = (int)((-mOffset - mMaxSpan) * 500 / xV);
                        target = -mMaxSpan;
                    }
                    if (duration > 0)
                        startOffsetAnimator(target, new DecelerateInterpolator(1.0f), duration);
                }
                mMoved = false;
                break;
        }
        return true;
    }

    /**
     * Animates mOffset from its current value to the target, redrawing on each frame; mAnimating
     * covers the time between start and end or cancel, so the next touch can end the animation.
     */
    private void startOffsetAnimator(float to, TimeInterpolator interpolator, int duration) {
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mOffset, to);
        mValueAnimator.setInterpolator(interpolator);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener((animation) -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.start();
    }

    /**
     * Decodes a new full-size bitmap on each call.
     */
    public Bitmap getCurrentSel() {
        if ((mCurSelIndex >= 0) && (mCurSelIndex < SPINNER_RES_ID.length))
            return BitmapFactory.decodeResource(getResources(), SPINNER_RES_ID[mCurSelIndex]);
        else
            return null;
    }

    /**
     * Clamps the index into the unlocked range [0, mLevel-1] and, unlike a tap, does not notify
     * the listener.
     */
    public void setSelectedIndex(int index) {
        if (index < 0)
            index = 0;
        else if (index >= mLevel)
            index = mLevel - 1;
        mCurSelIndex = index;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }
}
