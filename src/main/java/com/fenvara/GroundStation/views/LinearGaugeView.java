/*
 * Draws a vertical scale that scrolls under a fixed red line. Small ticks and labelled big ticks
 * are laid out from mMin to mMax and shifted by the current value, so that value sits on the
 * horizontal indicator at the view's vertical centre. init scales the default sizes by screen
 * density and builds the three paints once. onSizeChanged turns padding and offsets into x
 * extents, the centre and the vertical draw limits, and onDraw reads those cached positions on
 * every frame.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LinearGaugeView extends View {

    /**
     * Ticks of both sizes share this white stroke paint, while the indicator gets its own red one,
     * so the centre line stands apart from the scale.
     */
    private Paint mDivisionPaint;
    private Paint mDigitsPaint;
    private Paint mIndicatorPaint;

    // Current value
    private float mValue = 0;

    // Min value
    private float mMin = -60;

    // Max value
    private float mMax = 60;

    // Center
    private float mCenter = 10;

    // X and Y for complicated calculations
    private int mSmallDivisionStart = 0;
    private int mSmallDivisionEnd = 20;

    private int mBigDivisionStart = 5;
    private int mBigDivisionEnd = 20;

    private int mIndicatorStart = 0;
    private int mIndicatorEnd = 20;

    /**
     * The band in which ticks may be drawn is the padded area, set in onSizeChanged; a tick whose
     * y falls outside it is skipped rather than clipped.
     */
    private int mTopDrawLimit = 0;
    private int mBottomDrawLimit = 20;

    // Digits size
    private int mTextSize = 20;

    // Offsets
    private int mSmallDivisionOffset = 80;

    private int mBigDivisionOffset = 60;

    private int mIndicatorOffset = 0;

    // Suffix to be shown after the value of every big division
    private String mSuffix = "°";

    // Reverse the side of the drawing items (small divisions, big ones, indicator)
    private boolean mReverseSide = false;

    // Show numbers as floats (e.g. 25.5),
    // if false they will be just int ones (format 25)
    private boolean mShowAsFloat = false;

    /**
     * Value step between neighbouring small ticks; together with mSmallDivisionSize it sets the
     * scale in pixels per unit, e.g. 8 px / 1 = 8 px per degree at density 1.
     */
    private float mSmallDivisionValue = 1;

    private float mSmallDivisionSize = 8;

    /**
     * Big ticks use the same pixel scale as small ones, so with the defaults each labelled tick
     * spans ten small steps: -60, -50, ... 60.
     */
    private float mBigDivisionValue = 10;

    private static final String TAG = "LinearGaugeView";

    public LinearGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Compound assignment converts back to the field type, so int fields are truncated: at density
     * 1.5, mSmallDivisionOffset 80 becomes 120 and mTextSize 20 becomes 30. This scaling runs
     * once; values passed later to the offset and size setters are stored as given.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;

        mSmallDivisionOffset *= density;
        mBigDivisionOffset *= density;
        mIndicatorOffset *= density;
        mSmallDivisionSize *= density;
        mTextSize *= density;

        mDivisionPaint = new Paint();
        mDivisionPaint.setColor(Color.WHITE);
        mDivisionPaint.setStyle(Paint.Style.STROKE);
        mDivisionPaint.setStrokeCap(Paint.Cap.BUTT);

        mDigitsPaint = new Paint();
        mDigitsPaint.setAntiAlias(true);
        mDigitsPaint.setColor(Color.WHITE);
        mDigitsPaint.setTextSize(mTextSize);

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(Color.RED);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Only a redraw is requested, because a new value just shifts the scale under the fixed
     * indicator and no size changes.
     */
    public void setValue(float value) {
        mValue = value;

        invalidate();
    }

    public float getMin() {
        return mMin;
    }

    public void setMin(float min) {
        mMin = min;

        invalidate();
        requestLayout();
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max;

        invalidate();
        requestLayout();
    }

    public boolean isReverseSide() {
        return mReverseSide;
    }

    public void setIsReverseSide(boolean reverse) {
        mReverseSide = reverse;

        invalidate();
        requestLayout();
    }

    public String getSuffix() {
        return mSuffix;
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;

        invalidate();
        requestLayout();
    }

    public boolean numbersShownAsFloat() {
        return mShowAsFloat;
    }

    public void setShowFloatNumbers(boolean showNumbersAsFloats) {
        mShowAsFloat = showNumbersAsFloats;

        invalidate();
        requestLayout();
    }

    public float getSmallDivisionValue() {
        return mSmallDivisionValue;
    }

    public void setSmallDivisionValue(float value) {
        mSmallDivisionValue = value;

        invalidate();
        requestLayout();
    }

    public float getSmallDivisionSize() {
        return mSmallDivisionSize;
    }

    public void setSmallDivisionSize(float size) {
        mSmallDivisionSize = size;

        invalidate();
        requestLayout();
    }

    public float getBigDivisionValue() {
        return mBigDivisionValue;
    }

    public void setBigDivisionValue(float value) {
        mBigDivisionValue = value;

        invalidate();
        requestLayout();
    }

    public int getSmallDivisionOffset() {
        return mSmallDivisionOffset;
    }

    /**
     * Offsets are read only in onSizeChanged, which turns them into the start and end x of each
     * line.
     */
    public void setSmallDivisionOffset(int offset) {
        mSmallDivisionOffset = offset;
        invalidate();
        requestLayout();
    }

    public int getBigDivisionOffset() {
        return mBigDivisionOffset;
    }

    public void setBigDivisionOffset(int offset) {
        mBigDivisionOffset = offset;
        invalidate();
        requestLayout();
    }

    public int getIndicatorOffset() {
        return mIndicatorOffset;
    }

    public void setIndicatorOffset(int offset) {
        mIndicatorOffset = offset;
        invalidate();
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int ypad = getPaddingTop() + getPaddingBottom();

        int hh = h - ypad;

        // The offset moves to the right when reversed and to the left otherwise. With width 300,
        // no padding and the 60 px big offset, big ticks span 0..240 reversed and 60..300
        // normally.
        if (mReverseSide) {
            mSmallDivisionStart = getPaddingLeft();
            mSmallDivisionEnd = w - getPaddingRight() - mSmallDivisionOffset;

            mBigDivisionStart = getPaddingLeft();
            mBigDivisionEnd = w - getPaddingRight() - mBigDivisionOffset;

        } else {
            mSmallDivisionStart = getPaddingLeft() + mSmallDivisionOffset;
            mSmallDivisionEnd = w - getPaddingRight();

            mBigDivisionStart = getPaddingLeft() + mBigDivisionOffset;
            mBigDivisionEnd = w - getPaddingRight();
        }

        // The indicator ignores mReverseSide and always runs from its offset to the right padding
        // edge.
        mIndicatorStart = getPaddingLeft() + mIndicatorOffset;
        mIndicatorEnd = w - getPaddingRight();

        // Centre of the padded height, e.g. h 200 with 10 px top and bottom padding gives hh 180
        // and a centre of 90 + 10 = 100.
        mCenter = hh / 2.0f + getPaddingTop();

        mTopDrawLimit = getPaddingTop();
        mBottomDrawLimit = h - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Floored once so the indicator and every tick use the same whole-pixel centre.
        int centerIntValue = (int) Math.floor(mCenter);

        // Entire values offset
        float offset = mValue;

        // Value shift in pixels, truncated toward zero: value 12.5 with 8 px per unit gives 100,
        // so the tick for 12 lands 100 - 96 = 4 px below the centre.
        int offsetInt = (int) (offset * mSmallDivisionSize / mSmallDivisionValue);

        // Draw small divisions
        for (float i = mMin; i <= mMax; i += mSmallDivisionValue) {

            // A tick for value i sits at center + offset - i * spacing, so the tick equal to
            // mValue lands on the indicator and larger values sit above it.
            float heightHalf = centerIntValue + offsetInt
                    - (mSmallDivisionSize * i / mSmallDivisionValue);

            if (heightHalf >= mTopDrawLimit && heightHalf <= mBottomDrawLimit) {
                canvas.drawLine(mSmallDivisionStart, heightHalf, mSmallDivisionEnd,
                        heightHalf, mDivisionPaint);
            }
        }

        // Draw big divisions with digital values
        for (float i = mMin; i <= mMax; i += mBigDivisionValue) {

            // Same y formula as the small ticks, so a big tick always coincides with the small
            // tick of equal value.
            float heightHalf = centerIntValue + offsetInt
                    - (mSmallDivisionSize * i / mSmallDivisionValue);

            if (heightHalf >= mTopDrawLimit && heightHalf <= mBottomDrawLimit) {
                canvas.drawLine(mBigDivisionStart, heightHalf, mBigDivisionEnd,
                        heightHalf, mDivisionPaint);

                String num;

                if (mShowAsFloat) {
                    // Float labels print the raw float, e.g. "-60.0°".
                    num = i + mSuffix;
                } else {
                    // The int cast truncates toward zero, so 25.5 is labelled "25°".
                    num = (int) i + mSuffix;
                }

                // Half the text size is added to the y, so the baseline drops below the tick and
                // the digits sit roughly centred on it.
                int textSize = (int) mDigitsPaint.getTextSize() / 2;
                int textWidth = (int) mDigitsPaint.measureText(num);
                // Normally the label is right-aligned to end where the big tick starts; when
                // reversed it begins where the tick ends, in the offset gap on the right.
                int textStart = mReverseSide ? mBigDivisionEnd
                        : (mBigDivisionStart - textWidth);

                canvas.drawText(num, textStart, heightHalf + textSize,
                        mDigitsPaint);
            }
        }

        // Draw indicator
        canvas.drawLine(mIndicatorStart, centerIntValue, mIndicatorEnd,
                centerIntValue, mIndicatorPaint);

    }

}
