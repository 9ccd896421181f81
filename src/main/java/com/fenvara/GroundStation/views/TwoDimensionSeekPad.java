/*
 * Draws a pad with corner brackets, a dashed center cross, a primary crosshair point and a
 * secondary cross joined to it by a dashed line, and maps touches on the pad to a pair of values.
 * Both points use axis ranges of -330 to 330. recalculateProjection converts them to pixel offsets
 * from the pad center, and every setter, onSizeChanged and the touch path call it before
 * invalidating. Touching or dragging sets the primary values, clamps them with boxValues and
 * reports them to the listener. The secondary values are set only from code. init scales the sizes
 * by density, and onSizeChanged sets the center and pad box.
 */
package com.fenvara.GroundStation.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The API 21 target matches the drawArc overload with float bounds used in onDraw.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TwoDimensionSeekPad extends View {
    private static final int ACCENT_COLOR = 0xFF59FFB7;
    private static final int MAX_VALUE = 330;

    /**
     * A value at the minimum maps to the left or top edge of the content area, and the maximum
     * maps to the right or bottom edge.
     */
    private float mXMin = -MAX_VALUE;
    private float mXMax = MAX_VALUE;
    private float mYMin = -MAX_VALUE;
    private float mYMax = MAX_VALUE;

    private float mSecXMin = -MAX_VALUE;
    private float mSecXMax = MAX_VALUE;
    private float mSecYMin = -MAX_VALUE;
    private float mSecYMax = MAX_VALUE;

    private float mSecXValue;
    private float mSecYValue;
    private float mXValue;
    private float mYValue;

    /**
     * Pixel offsets of each point from the center (cx, cy); onDraw translates the canvas by them
     * before drawing marks built around the center.
     */
    private float mSecXProjection;
    private float mSecYProjection;
    private float mXProjection;
    private float mYProjection;

    private float mPixelRatio;

    private int mPointRadius = 22;
    private int mPointRadius2 = 14;
    private int mSecPointRadius = 12;

    private Paint mEdgePaint;
    private Paint mCenterPaint;
    private Paint mPointPaint;
    private Paint mSecPointPaint;
    private Paint mLinkPaint;

    private RectF padRect;

    private int mCornerWidth = 30;
    private int diameter = 20;

    private float mStrokeWidth = 2f;
    private int mDashGap;
    private int mDashLength;
    private int mDashGap2;
    private int mDashLength2;
    /**
     * Center of the content area; the initial 10 holds only until onSizeChanged runs.
     */
    private float cx = 10;
    private float cy = 10;

    private OnValuesChangedListener mListener;

    public TwoDimensionSeekPad(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public float getXValue() {
        return mXValue;
    }

    public float getYValue() {
        return mYValue;
    }

    /**
     * Primary setters clamp to the axis ranges and do not notify the listener; only touch input
     * does.
     */
    public void setValues(final float xValue, final float yValue) {
        mXValue = xValue;
        mYValue = yValue;
        boxValues();

        recalculateProjection();
        invalidate();
    }

    public void setXValue(final float value) {
        mXValue = value;
        boxValues();
        recalculateProjection();
        invalidate();
    }

    public void setYValue(final float value) {
        mYValue = value;
        boxValues();
        recalculateProjection();
        invalidate();
    }

    public float getSecondaryXValue() {
        return mSecXValue;
    }

    public float getSecondaryYValue() {
        return mSecYValue;
    }

    /**
     * Secondary values are stored without clamping, so values outside the ranges place the marker
     * beyond the pad edges.
     */
    public void setSecondaryValues(final float x, final float y) {
        mSecXValue = x;
        mSecYValue = y;
        recalculateProjection();
        invalidate();
    }

    public void setSecondaryXValue(final float value) {
        mSecXValue = value;
        recalculateProjection();
        invalidate();
    }

    public void setSecondaryYValue(final float value) {
        mSecYValue = value;
        recalculateProjection();
        invalidate();
    }

    private void init() {
        // Converts dp sizes to pixels with the display density; at density 2 the primary radius
        // becomes 30 px and the stroke Math.round(3.0) = 3 px.
        mPixelRatio = getResources().getDisplayMetrics().density;

        mPointRadius = (int) (15F * mPixelRatio);
        mPointRadius2 = (int) (10F * mPixelRatio);
        mSecPointRadius = (int) (7F * mPixelRatio);
        mCornerWidth = (int) (18F * mPixelRatio);
        diameter = (int) (14F * mPixelRatio);
        mStrokeWidth = Math.round(1.5 * mPixelRatio);
        mDashGap = (int) (15F * mPixelRatio);
        mDashLength = (int) (7F * mPixelRatio);
        mDashGap2 = (int) (3F * mPixelRatio);
        mDashLength2 = (int) (3F * mPixelRatio);

        padRect = new RectF(0, 0, diameter, diameter);

        mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setColor(0xFFFFFFFF);
        mEdgePaint.setStrokeWidth(mStrokeWidth);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setColor(0xFF555555);
        mCenterPaint.setPathEffect(new DashPathEffect(new float[] { mDashLength, mDashGap }, 0));
        mCenterPaint.setStrokeWidth(mStrokeWidth);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setColor(ACCENT_COLOR);
        mPointPaint.setStrokeWidth(mStrokeWidth);

        mSecPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecPointPaint.setStyle(Paint.Style.STROKE);
        mSecPointPaint.setColor(0xFFFFFFFF);
        mSecPointPaint.setStrokeWidth(mStrokeWidth);

        mLinkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinkPaint.setStyle(Paint.Style.STROKE);
        mLinkPaint.setColor(0xFF999999);
        mLinkPaint.setPathEffect(new DashPathEffect(new float[] { mDashLength2, mDashGap2 }, 0));
        mLinkPaint.setStrokeWidth(mStrokeWidth);


        // Runs before layout, while the width and height are still 0; onSizeChanged recomputes the
        // offsets once the real size is known.
        recalculateProjection();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w 300, h 200 and padding 10 on every side give a 280 by 180 content area,
        // diameter 180, center (150, 100) and padRect from 10,10 to 290,190.
        final int xpad = (getPaddingLeft() + getPaddingRight());
        final int ypad = (getPaddingTop() + getPaddingBottom());

        final int ww = w - xpad;
        final int hh = h - ypad;

        diameter = Math.min(ww, hh);
        cx = Math.round(getPaddingLeft() + (ww / 2));
        cy = Math.round(getPaddingTop() + (hh / 2));

        padRect.left = getPaddingLeft();
        padRect.top = getPaddingTop();
        padRect.right = getPaddingLeft() + ww;
        padRect.bottom = getPaddingTop() + hh;

        recalculateProjection();
        invalidate();
    }

    private void recalculateProjection() {
        // The offset equals the content width times the value's fraction of its range, minus the
        // center, plus the left padding. Example with width 200, no padding and cx 100: value 0 is
        // fraction 0.5, giving 100 - 100 = 0 (center); value 330 gives 200 - 100 = 100, the right
        // edge.
        mXProjection = Math.round(((getWidth() - getPaddingLeft() - getPaddingRight()) * ((mXValue - mXMin) / (mXMax - mXMin))) - cx + getPaddingLeft());
        mYProjection = Math.round(((getHeight() - getPaddingTop() - getPaddingBottom()) * ((mYValue - mYMin) / (mYMax - mYMin))) - cy + getPaddingTop());
        mSecXProjection = Math.round(((getWidth() - getPaddingLeft() - getPaddingRight()) * ((mSecXValue - mSecXMin) / (mSecXMax - mSecXMin))) - cx + getPaddingLeft());
        mSecYProjection = Math.round(((getHeight() - getPaddingTop() - getPaddingBottom()) * ((mSecYValue - mSecYMin) / (mSecYMax - mSecYMin))) - cy + getPaddingTop());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // prepare paths
        Path p = new Path();
        // Four L-shaped corner brackets, each leg mCornerWidth long, traced with moveTo between
        // corners so they are not joined.
        p.moveTo(padRect.left, padRect.top + mCornerWidth);
        p.lineTo(padRect.left, padRect.top);
        p.lineTo(padRect.left + mCornerWidth, padRect.top);
        p.moveTo(padRect.right - mCornerWidth, padRect.top);
        p.lineTo(padRect.right, padRect.top);
        p.lineTo(padRect.right, padRect.top + mCornerWidth);
        p.moveTo(padRect.right, padRect.bottom - mCornerWidth);
        p.lineTo(padRect.right, padRect.bottom);
        p.lineTo(padRect.right - mCornerWidth, padRect.bottom);
        p.moveTo(padRect.left + mCornerWidth, padRect.bottom);
        p.lineTo(padRect.left, padRect.bottom);
        p.lineTo(padRect.left, padRect.bottom - mCornerWidth);
        canvas.drawPath(p, mEdgePaint);

        Path ph = new Path();
        ph.moveTo(padRect.centerX(), padRect.top);
        ph.lineTo(padRect.centerX(), padRect.bottom);
        ph.moveTo(padRect.left, padRect.centerY());
        ph.lineTo(padRect.right, padRect.centerY());
        canvas.drawPath(ph, mCenterPaint);

        // Primary crosshair: four ticks from mPointRadius2 out to mPointRadius around the center,
        // built at the center and moved into place by canvas translation.
        Path pointPath = new Path();
        pointPath.moveTo(cx - mPointRadius, cy);
        pointPath.lineTo(cx - mPointRadius2, cy);
        pointPath.moveTo(cx + mPointRadius, cy);
        pointPath.lineTo(cx + mPointRadius2, cy);
        pointPath.moveTo(cx, cy + mPointRadius);
        pointPath.lineTo(cx, cy + mPointRadius2);
        pointPath.moveTo(cx, cy - mPointRadius);
        pointPath.lineTo(cx, cy - mPointRadius2);

        Path secPointPath = new Path();
        secPointPath.moveTo(cx - mSecPointRadius, cy);
        secPointPath.lineTo(cx + mSecPointRadius, cy);
        secPointPath.moveTo(cx, cy + mSecPointRadius);
        secPointPath.lineTo(cx, cy - mSecPointRadius);

        Path linkPath = new Path();
        // The link is drawn before any translation, so it adds the center back to each offset to
        // get absolute coordinates.
        linkPath.moveTo(mSecXProjection + cx, mSecYProjection + cy);
        linkPath.lineTo(mXProjection + cx, mYProjection + cy);
        canvas.drawPath(linkPath, mLinkPaint);

        // draw secondary point;
        canvas.save();
        // save/restore keeps each translation local to its marker, so the primary point is not
        // shifted by the secondary offset.
        canvas.translate(mSecXProjection, mSecYProjection);
        canvas.drawPath(secPointPath, mSecPointPaint);
        canvas.restore();

        // draw primary point
        canvas.save();
        canvas.translate(mXProjection, mYProjection);
        canvas.drawPath(pointPath, mPointPaint);
        // Android measures arc angles clockwise from 3 o'clock, so the sweeps from 125 to 235 and
        // from 305 to 415 degrees form a left and a right arc, leaving gaps at the top and bottom.
        canvas.drawArc(cx - mPointRadius, cy - mPointRadius, cx + mPointRadius, cy + mPointRadius, 125, 110, false, mPointPaint);
        canvas.drawArc(cx - mPointRadius, cy - mPointRadius, cx + mPointRadius, cy + mPointRadius, 305, 110, false, mPointPaint);
        canvas.restore();
    }

    /**
     * Clamps only the primary values, each axis independently.
     */
    private void boxValues() {
        if (mXValue < mXMin) {
            mXValue = mXMin;
        } else if (mXValue > mXMax) {
            mXValue = mXMax;
        }

        if (mYValue < mYMin) {
            mYValue = mYMin;
        } else if (mYValue > mYMax) {
            mYValue = mYMax;
        }
    }

    private void setValuesForTouch(final float xPos, final float yPos) {
        // Inverse of the projection: a touch at the left padding edge gives mXMin and one at width
        // minus right padding gives mXMax. Example with width 200 and no padding: x 50 gives 660 *
        // 0.25 - 330 = -165. Touches outside the content area are clamped by boxValues.
        mXValue = (mXMax - mXMin) * ((xPos - getPaddingLeft()) / (getWidth() - getPaddingRight() - getPaddingLeft())) + mXMin;
        mYValue = (mYMax - mYMin) * ((yPos - getPaddingTop()) / (getHeight() - getPaddingBottom() - getPaddingTop())) + mYMin;
        boxValues();
        // The listener fires with the clamped values before the offsets are recomputed.
        triggerListener(mXValue, mYValue);
        recalculateProjection();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops the parent from intercepting the rest of this gesture, so a scrolling
            // container does not take over a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setValuesForTouch(event.getX(), event.getY());
                break;
        }

        // Returning true for every event while enabled keeps this view receiving the MOVE events
        // of the gesture.
        return true;
    }

    public void setOnValuesChangedListener(final OnValuesChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Called only from touch handling, so programmatic changes never reach the listener.
     */
    private void triggerListener(final float xValue, final float yValue) {
        if (mListener != null) {
            mListener.onValuesChanged(this, xValue, yValue);
        }
    }

    public interface OnValuesChangedListener {
        void onValuesChanged(final TwoDimensionSeekPad view, final float x, final float y);
    }
}
