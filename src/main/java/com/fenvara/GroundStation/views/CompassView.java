/*
 * Draws a round dial of evenly spaced marks, an optional rim and a filled arrow rotated to the
 * current heading. onSizeChanged fits the largest centred square inside the padding and stores its
 * centre and bounds, and onDraw draws everything relative to them. Each setter stores its value
 * and calls invalidate, so the change appears on the next draw. Angles are in degrees, turn
 * clockwise from the top, and have mZeroAngle added for both the marks and the arrow.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenvara.GroundStation.R;

/**
 * Compass dial with marks and a heading arrow
 */
public class CompassView extends View {
    /**
     * Display density. The defaults in init are in dp and multiplied by it, while
     * setArrowShapeProperties and setMarkSize take raw pixels.
     */
    private float mPixelRatio;
    private int mColor;
    private int mMarkColor;

    private int mArrowWidth;
    private int mArrowPointOffset;          /* amount of pixels between the top of the circle and the arrow point */
    private int mArrowBackPoint;            /* amount of pixels between the center and the arrow back */
    private int mArrowBackMiddlePoint;      /* amount of pixels between the center and the arrow back middle point */

    /**
     * Placeholder values, used until onSizeChanged computes the real diameter and centre.
     */
    private int diameter = 20;
    private int mMarkingSize;               /* number of pixels a marking takes space (length) */

    private float mValue;
    private float mZeroAngle;

    private float mMarkSpacing = 45;

    private Paint mEdgePaint;
    private Paint mArrowPaint;

    private RectF circleRect;
    private RectF rimRect;

    /**
     * Used only when mContinuousMarks is false; these limits bound both the marks and the rim arc.
     */
    private float mMinMark = -180, mMaxMark = 180;      // degree limits for drawing the marks

    private float cx = 10;
    private float cy = 10;

    private boolean mContinuousMarks = true;  // drawn marks over 360deg
    private boolean mDrawRim = false;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float mValue) {
        this.mValue = mValue;
        invalidate();
    }

    public void setArrowShapeProperties(int arrowWidth, int arrowPointOffset, int arrowBackPoint,
                                        int arrowBackMiddlePoint) {
        // Stored as half the width because the arrow's back corners are drawn this far to each
        // side of the centre line, so 30 becomes 15 px per side.
        mArrowWidth = arrowWidth / 2;
        mArrowPointOffset = arrowPointOffset;
        mArrowBackPoint = arrowBackPoint;
        mArrowBackMiddlePoint = arrowBackMiddlePoint;
        invalidate();
    }

    public float getZeroAngle() {
        return mZeroAngle;
    }

    public void setZeroAngle(float mZeroAngle) {
        this.mZeroAngle = mZeroAngle;
        invalidate();
    }

    public int getMarkSize() {
        return mMarkingSize;
    }

    public void setMarkSize(int markSize) {
        this.mMarkingSize = markSize;
        invalidate();
    }

    public float getMarkSpacing() {
        return mMarkSpacing;
    }

    public void setMarkSpacing(float markSpacing) {
        this.mMarkSpacing = markSpacing;
        invalidate();
    }

    public float getMinMark() {
        return mMinMark;
    }

    public void setMinMark(float minMark) {
        this.mMinMark = minMark;
        invalidate();
    }

    public float getMaxMark() {
        return mMaxMark;
    }

    public void setMaxMark(float maxMark) {
        this.mMaxMark = maxMark;
        invalidate();
    }

    public boolean hasContinuousMarks() {
        return mContinuousMarks;
    }

    public void setContinuousMarks(boolean continuousMarks) {
        this.mContinuousMarks = continuousMarks;
        invalidate();
    }

    public boolean isRimDrawn() {
        return this.mDrawRim;
    }

    public void setRimDrawn(boolean drawRim) {
        this.mDrawRim = drawRim;
        invalidate();
    }

    private static final int DEFAULT_ARROW_WIDTH = 30;
    private static final int DEFAULT_ARROW_POINT_OFFSET = 10;
    private static final int DEFAULT_ARROW_BACK_POINT = 15;
    private static final int DEFAULT_ARROW_BACK_MIDDLE_POINT = 5;
    private static final int DEFAULT_MARKING_SIZE = 5;
    private static final float DEFAULT_MARK_SPACING = 45;

    private void init() {
        mPixelRatio = getResources().getDisplayMetrics().density;

        mColor = ContextCompat.getColor(this.getContext(), R.color.colorAccent);
        mMarkColor = ContextCompat.getColor(this.getContext(), R.color.white);

        circleRect = new RectF(0, 0, diameter, diameter);
        rimRect = new RectF(0, 0, diameter, diameter);

        mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setColor(mMarkColor);
        mEdgePaint.setStrokeWidth(Math.round(1.5 * mPixelRatio));

        mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setColor(mColor);

        mArrowPointOffset = (int) (DEFAULT_ARROW_POINT_OFFSET * mPixelRatio);
        // At density 2 this gives 30 * 2 / 2 = 30 px per side, an arrow 60 px wide.
        mArrowWidth = (int) (DEFAULT_ARROW_WIDTH * mPixelRatio / 2.0f);
        mMarkingSize = (int) (DEFAULT_MARKING_SIZE * mPixelRatio);
        mArrowBackPoint = (int) (DEFAULT_ARROW_BACK_POINT * mPixelRatio);
        mArrowBackMiddlePoint = (int) (DEFAULT_ARROW_BACK_MIDDLE_POINT * mPixelRatio);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int paddingHoriz = getPaddingLeft() + getPaddingRight();
        final int paddingVert = getPaddingTop() + getPaddingBottom();
        final int horizPad = (w - paddingHoriz);
        final int vertPad = (h - paddingVert);

        // For example, w=200, h=120 and no padding give a diameter of 120, left 40 and top 0, so
        // the centre is (100, 60).
        diameter = Math.min(horizPad, vertPad);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (horizPad > vertPad) left += (horizPad - vertPad) / 2;
        else top += (vertPad - horizPad) / 2;

        cx = left + diameter / 2;
        cy = top + diameter / 2;

        circleRect.left = left;
        circleRect.top = top;
        circleRect.right = left + diameter;
        circleRect.bottom = top + diameter;

        // The rim is inset by half of the 1.5 dp stroke width set in init, so a stroke centred on
        // the oval stays inside circleRect.
        rimRect.left = circleRect.left + Math.round(0.75 * mPixelRatio);
        rimRect.right = circleRect.right - Math.round(0.75 * mPixelRatio);
        rimRect.top = circleRect.top + Math.round(0.75 * mPixelRatio);
        rimRect.bottom = circleRect.bottom - Math.round(0.75 * mPixelRatio);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path arrowPath = new Path();
        // The arrow is built pointing up. Its tip sits mArrowPointOffset below the circle's top,
        // its back corners sit mArrowBackPoint below the centre, and a notch lies at
        // mArrowBackMiddlePoint; rotation is applied only when drawing.
        arrowPath.moveTo(cx, cy - diameter / 2 + mArrowPointOffset);
        arrowPath.lineTo(cx - mArrowWidth, cy + mArrowBackPoint);
        arrowPath.lineTo(cx, cy + mArrowBackMiddlePoint);
        arrowPath.lineTo(cx + mArrowWidth, cy + mArrowBackPoint);
        arrowPath.close();

        // Continuous marks stop before 360 because it coincides with 0, while a limited range
        // includes its end. Spacing 45 gives 8 marks over 0 to 360 and 5 over -90 to 90.
        // mMarkSpacing must be positive for the loop to end.
        float start = mMinMark, end = mMaxMark;
        if (mContinuousMarks) {
            // marks go all around the circle -> set start and end to [0deg, 360deg]
            start = 0;
            end = 360;
        }

        // Marks start below the rim's width so they do not overlap it; without a rim they start at
        // the circle's edge.
        int rimWidth = mDrawRim ? (int) Math.round(0.75 * mPixelRatio) : 0;

        /** Draw markers **/
        while ((mContinuousMarks && start < end) || (!mContinuousMarks && start <= end)) {
            Path mark = new Path();
            canvas.save();
            // Canvas.rotate turns clockwise about the centre, so a mark drawn at the top lands at
            // its angle.
            canvas.rotate(start + mZeroAngle, cx, cy);
            // Marks are measured from the circle's top edge, from rimWidth down to mMarkingSize.
            mark.moveTo(cx, circleRect.top + rimWidth);
            mark.lineTo(cx, circleRect.top + mMarkingSize);
            canvas.drawPath(mark, mEdgePaint);
            canvas.restore();

            start += mMarkSpacing;
        }

        /** Draw Rim if needed **/
        if (mDrawRim) {
            // Canvas arcs start at 3 o'clock, so 90 is subtracted to begin at the top like the
            // marks. For example, -90 to 90 with zero angle 0 starts at -180 and sweeps 180
            // degrees, which is the upper half.
            if (mContinuousMarks) {
                canvas.drawOval(rimRect, mEdgePaint);
            } else {
                // only draw a rim segment
                canvas.drawArc(rimRect, (mMinMark - 90) + mZeroAngle, mMaxMark - mMinMark, false,
                        mEdgePaint);
            }
        }

        /** Draw arrow + rotate the canvas for that **/
        canvas.save();
        // With mZeroAngle 0, mValue 90 points the arrow right and 180 points it down.
        canvas.rotate(mValue + mZeroAngle, cx, cy);
        canvas.drawPath(arrowPath, mArrowPaint);
        canvas.restore();
    }
}
